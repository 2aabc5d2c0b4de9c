/*
 * Main screen: a TabHost with four tabs, each hosting its own activity, switched through a custom
 * bar of four icon and label pairs. Each tab's tag and indicator text come from the same constant.
 * Each icon's click handler first calls reset to return every icon and label to its normal
 * drawable and white text. It then shows its own highlighted drawable and blue label and switches
 * the TabHost by tag. Analytics are reported on resume and pause.
 */
package com.ft.newguess;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ft.newguess.home.MainHomeActivity;
import com.ft.newguess.percenter.PercenterActivity;
import com.ft.newguess.present.PresentActivity;
import com.ft.newguess.setting.SettingActivity;
import com.umeng.analytics.MobclickAgent;

public class MainFiveActivity extends TabActivity {

	/**
	 * Holds this activity's TabHost; it is set in onCreate and read by the click handlers.
	 */
	public TabHost mth;

	public static final String TAB_HOME = "新闻竞猜";
	public static final String TAB_MSG = "活动礼品";
	public static final String TAB_PESION = "个人中心";
	public static final String TAB_SETTING = "设置";

	private ImageView imageView;
	private ImageView imageView1;
	private ImageView imageView2;
	private ImageView imageView3;

	private TextView textView;
	private TextView textView1;
	private TextView textView2;
	private TextView textView3;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mainfive);
		mth = this.getTabHost();
		// The tag given to newTabSpec is what setCurrentTabByTag looks up later, so changing a
		// constant changes the label and the lookup together.
		TabHost.TabSpec m1 = mth.newTabSpec(TAB_HOME).setIndicator(TAB_HOME);
		m1.setContent(new Intent(this, MainHomeActivity.class));
		mth.addTab(m1);

		TabHost.TabSpec m2 = mth.newTabSpec(TAB_MSG).setIndicator(TAB_MSG);
		m2.setContent(new Intent(this, PresentActivity.class));
		mth.addTab(m2);

		TabHost.TabSpec m3 = mth.newTabSpec(TAB_PESION).setIndicator(TAB_PESION);
		m3.setContent(new Intent(this, PercenterActivity.class));
		mth.addTab(m3);

		TabHost.TabSpec m4 = mth.newTabSpec(TAB_SETTING).setIndicator(TAB_SETTING);
		m4.setContent(new Intent(this, SettingActivity.class));
		mth.addTab(m4);

		// Looked up after setContentView, which must come first or findViewById returns null.
		imageView = (ImageView) findViewById(R.id.imageview_news);
		imageView1 = (ImageView) findViewById(R.id.imageview_gift);
		imageView2 = (ImageView) findViewById(R.id.imageview_person);
		imageView3 = (ImageView) findViewById(R.id.imageview_setting);

		textView = (TextView) findViewById(R.id.textView);
		textView1 = (TextView) findViewById(R.id.textView1);
		textView2 = (TextView) findViewById(R.id.textView2);
		textView3 = (TextView) findViewById(R.id.textView3);

		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// reset runs before the highlight so that only the clicked icon stays highlighted;
				// without it, the previous tab's icon and blue text would remain.
				reset();
				imageView.setImageResource(R.drawable.newsguess_out);
				// The same highlight color is repeated in each of the four handlers, so changing
				// it means editing all of them.
				textView.setTextColor(Color.rgb(104, 204, 230));
				mth.setCurrentTabByTag(TAB_HOME);
			}
		});

		imageView1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				reset();
				imageView1.setImageResource(R.drawable.giftui_out);
				textView1.setTextColor(Color.rgb(104, 204, 230));
				mth.setCurrentTabByTag(TAB_MSG);
			}
		});

		imageView2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				reset();
				imageView2.setImageResource(R.drawable.personone_out);
				textView2.setTextColor(Color.rgb(104, 204, 230));
				mth.setCurrentTabByTag(TAB_PESION);
			}
		});

		imageView3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				reset();
				imageView3.setImageResource(R.drawable.settingui_out);
				textView3.setTextColor(Color.rgb(104, 204, 230));
				mth.setCurrentTabByTag(TAB_SETTING);
			}
		});
	}

	/**
	 * Touches only the eight bar views, so it depends on onCreate having found them; called
	 * earlier, it would throw a NullPointerException.
	 */
	public void reset() {
		imageView.setImageResource(R.drawable.newsguess);
		imageView1.setImageResource(R.drawable.giftui);
		imageView2.setImageResource(R.drawable.personone);
		imageView3.setImageResource(R.drawable.settingui);

		textView.setTextColor(Color.rgb(255, 255, 255));
		textView1.setTextColor(Color.rgb(255, 255, 255));
		textView2.setTextColor(Color.rgb(255, 255, 255));
		textView3.setTextColor(Color.rgb(255, 255, 255));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
