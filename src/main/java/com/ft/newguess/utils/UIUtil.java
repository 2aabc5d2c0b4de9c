/*
 * Builds the common top bar of an activity and handles the double-press back key to exit. Callers
 * chain the setters, each returning this, and should set the listener and optional init hook
 * before calling setTopBar, which binds the views and reads both.
 */
package com.ft.newguess.utils;

import android.app.Activity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ft.newguess.R;

public class UIUtil {
	
	private ImageView top_left;
	private TextView top_center,top_right;
	/**
	 * Must be non-null before a visible left or right corner is clicked, since the click handlers
	 * call it directly.
	 */
	private OnTopViewClickListener listener;
	private InitView view;
	public interface OnTopViewClickListener{
		void onTopLeftClick();
		void onTopRightClick(View arg0);
	}
	public interface InitView{
		/**
		 * 
		 * @param top_left ImageView
		 * @param top_right TextView
		 */
		void Init(View top_left, View top_right);
	}
	public UIUtil setOnTopViewClickListener(OnTopViewClickListener listener ){
		this.listener = listener;
		return this;
	}
	public UIUtil setView(InitView view ){
		this.view = view;
		return this;
	}
	/**
	 * 
	 * @param act
	 * @param center_text
	 * @param isFinish 是否隐藏左上角
	 * @param isGone 是否隐藏右上角
	 * return UIUtil
	 */
	public UIUtil setTopBar(Activity act, String center_text, boolean isFinish, boolean isGone) {
		
		// The activity's content view must already contain these ids, or the later calls on these
		// views fail.
		top_center = (TextView) act.findViewById(R.id.top_center);
		top_left = (ImageView) act.findViewById(R.id.top_left);
		top_right = (TextView) act.findViewById(R.id.top_right);

		// Null or empty text keeps whatever text the layout already has.
		if(center_text!=null && !center_text.equals(""))
			top_center.setText(center_text);
		
		if(view!=null){
			Log.i("info", view.toString());
			// Runs after the lookup but before the hide flags, so a hidden corner stays invisible
			// whatever the hook sets.
			view.Init(top_left, top_right);
		}
			
		if(isFinish){
			top_left.setClickable(false);
			// INVISIBLE rather than GONE keeps the corner's space, so the center text stays in
			// place.
			top_left.setVisibility(View.INVISIBLE);
			top_left.setBackgroundColor(0x00ffffff);
		}else
			//左上角点击交给监听器处理
			top_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					listener.onTopLeftClick();
				}
			});
		
		if(isGone){
			top_right.setClickable(false);
			top_right.setVisibility(View.INVISIBLE);
			top_right.setBackgroundColor(0x00ffffff);
		}else
			top_right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onTopRightClick(v);
				}
			});
		return this;
	}


	/**
	 * Static, so shared by every activity; starting at 0 makes the first press always show the
	 * toast.
	 */
	private static long exitTime;

	public static boolean doubleBackIsExit(int keyCode, KeyEvent event,
			Activity ac) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				// Example: a press at 10000 ms shows the toast; the next at 11500 ms (gap 1500,
				// not over 2000) exits; at 12500 ms it would toast again.
				if ((System.currentTimeMillis() - exitTime) > 2000) {
					Toast.makeText(ac, "再次按返回键退出", Toast.LENGTH_SHORT)
							.show();
					exitTime = System.currentTimeMillis();
				} else {
					ac.finish();
					System.exit(0);
					android.os.Process.killProcess(android.os.Process.myPid());
				}
				// Only back-key ACTION_DOWN is consumed; other keys and actions return false.
				return true;
			}
		}
		return false;
	}
}
