/*
 * Shows a one-time, four-page image guide before the main tabbed screen. onCreate reads the isf
 * flag from the "isfrist" preferences. If the flag is set, it goes straight to MainFiveActivity;
 * otherwise setupView builds one ImageView per drawable and hands them to a ViewPager. Once the
 * last page has been reached, the next scroll event starts MainFiveActivity, finishes this
 * activity and sets isf so that later launches skip the guide.
 */
package com.ft.newguess;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class GuideActivity extends Activity {

	private ViewPager vp; // ViewPager
	private ArrayList<ImageView> pageViews;// view集合
	private int[] imgIds = { R.drawable.guid1, R.drawable.guid2, R.drawable.guid3, R.drawable.guid4 };// 图片ID集合
	SharedPreferences sp;// 轻量级存储类
	View view;
	/**
	 * Page index from the previous onPageScrolled call; it starts at 0.
	 */
	private int cureent;
	private boolean mainStarted = false;// 标识

	/**
	 * 初始化组件
	 */
	private void setupView() {
		vp = (ViewPager) findViewById(R.id.guid);
		pageViews = new ArrayList<ImageView>();
		// All four bitmaps are decoded up front and kept for the activity's life, since the
		// adapter reuses these same views.
		for (int i : imgIds) {
			// 创建图片
			ImageView iv = new ImageView(this);
			// 将图片装化为位图
			Bitmap bm = BitmapFactory.decodeResource(getResources(), i);
			// 将位图加入到drawable中
			@SuppressWarnings("deprecation")
			Drawable bd = new BitmapDrawable(bm);
			// 图片加入到iv
			iv.setBackground(bd);
			// 将iv加入到view集合
			pageViews.add(iv);
			if (i == imgIds.length) {
				Log.i("info", "last image click!");

			}
		}
		vp.setAdapter(new GuidePageAdapter());
		// 滑动监听
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// 页面改变，监听
			public void onPageSelected(int position) {

			}

			/**
			 * position:当前视图显示的 positionOffset:偏移的百分比。
			 */
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// cureent holds the position from the previous callback, so this fires on the
				// first scroll event after the last page was reached, and only once.
				if (!mainStarted && cureent == pageViews.size() - 1) {
					// With four pages the target index is 3, so entering here needs cureent == 3
					// stored by an earlier callback.
					mainStarted = true;
					Intent i = new Intent(GuideActivity.this,
							MainFiveActivity.class);
					startActivity(i);
					finish();
					// finish() only schedules the close, so this commit still runs, and it is what
					// lets onCreate skip the guide next time.
					SharedPreferences.Editor editor = sp.edit();
					editor.putBoolean("isf", true);
					editor.commit();
				}
				cureent = position;

			}

			/**
			 * 滑动状态改变
			 */
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_guide);
		view = View.inflate(this.getApplicationContext(), R.layout.view, null);
		sp = getSharedPreferences("isfrist", MODE_PRIVATE);// 轻量级存储实例化
		boolean guideSeen = sp.getBoolean("isf", false);// 设置默认值
		if (guideSeen) {
			Intent i = new Intent(GuideActivity.this, MainFiveActivity.class);
			startActivity(i);
			finish();
		} else {
			setupView();
		}

	}

	/**
	 * 继承PagerAdapter,实现4个方法
	 * 
	 * 
	 */
	private class GuidePageAdapter extends PagerAdapter {

		@Override
		public int getCount() {

			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View v, Object object) {

			return v == object;
		}

		/**
		 * Pages are the prebuilt views themselves, so the view is detached here and can be
		 * attached again by instantiateItem; a view can have only one parent.
		 */
		@Override
		public void destroyItem(View v, int position, Object object) {

			((ViewPager) v).removeView(pageViews.get(position));
		}

		/**
		 * Returns the view itself as the page key, which isViewFromObject matches by identity.
		 */
		@Override
		public Object instantiateItem(View v, int position) {

			((ViewPager) v).addView(pageViews.get(position));
			return pageViews.get(position);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports resume to MobclickAgent; onPause reports the matching pause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
