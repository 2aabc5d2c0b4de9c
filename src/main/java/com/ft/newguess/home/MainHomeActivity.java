/*
 * Builds the home screen: a top bar whose right button opens PastNewsActivity and whose left
 * button closes the screen, plus two animated entries that open GuessActivity or
 * JiShiGuessActivity when the application reports a logged-in user, and otherwise show a toast. At
 * the end of onCreate it restores a saved login from the application's preferences. The entry
 * listeners are attached first, but they read app.isLogin() at click time, so they still see the
 * restored login.
 */
package com.ft.newguess.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.ft.newguess.ApplicationForNewGuess;
import com.ft.newguess.R;
import com.ft.newguess.entity.User;
import com.ft.newguess.utils.UIUtil;

public class MainHomeActivity extends Activity {
	/**应用Application*/
	ApplicationForNewGuess app ;
	/**新闻竞猜*/
	private TextView textView ;
	/** 疯狂竞猜 */
	private TextView textView2 ;
	/** 动画效果 */
	Animation animation ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_main);

		/** 动画效果 */
		animation = AnimationUtils.loadAnimation(this, R.anim.start);

		/** 初始化Application */
		app = (ApplicationForNewGuess) getApplication();

		/** 初始化标题栏 */
		UIUtil uiUtil = new UIUtil().setView(new UIUtil.InitView() {

					@Override
					public void Init(View backBtn, View rightBtn) {
						rightBtn.setBackgroundResource(R.drawable.wangqi_bg);//过期新闻竞猜按钮背景
					}

				}).setTopBar(MainHomeActivity.this,"新闻猜猜猜", true,true);
		uiUtil.setOnTopViewClickListener(new UIUtil.OnTopViewClickListener() {

			@Override
			public void onTopRightClick(View view) {
				startActivity(new Intent(MainHomeActivity.this,PastNewsActivity.class));
			}

			@Override
			public void onTopLeftClick() {
				MainHomeActivity.this.finish();
			}
		});

		textView = (TextView) findViewById(R.id.tv_newguess);
		textView.startAnimation(animation);
		textView2 = (TextView) findViewById(R.id.tv_fengkkuang);
		textView2.startAnimation(animation);
		textView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Login is checked on each tap rather than once, so both the auto-login below and
				// any later login take effect.
				if (!app.isLogin()) {
					Toast.makeText(MainHomeActivity.this, "请先登录",
							Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(MainHomeActivity.this,
							GuessActivity.class);
					startActivity(intent);
				}
			}
		});
		textView2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (!app.isLogin()) {
					Toast.makeText(MainHomeActivity.this, "请先登录",
							Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(MainHomeActivity.this,
							JiShiGuessActivity.class);
					startActivity(intent);
				}
			}
		});
		// 自动登录
		if (app.getPref().contains("userId")) {
			User user = new User();
			user.setId(app.getPref().getInt("userId", -1));
			user.setName(app.getPref().getString("userName", ""));
			user.setPoint(app.getPref().getString("userPoint", "-1"));
			app.setUser(user);
			app.setLogin(true);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// When UIUtil.doubleBackIsExit returns true the key is consumed here; otherwise normal key
		// handling applies.
		if (UIUtil.doubleBackIsExit(keyCode, event, this)) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
