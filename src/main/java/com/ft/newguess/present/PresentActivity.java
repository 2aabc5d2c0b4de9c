/*
 * Shows a six-cell gift-category grid and a paging ad banner with dot indicators. onCreate builds
 * the grid rows from the two parallel arrays, then submits LoadAdofGiftThread to the application's
 * pool. That worker fetches a JSON ad list and posts it to handlerForAd, which builds one page
 * view per ad, sets the pager adapter and adds the dots. The fields ads and pageViews stay null
 * until the handler's case 0 has run, and the page listener, updateDot and PresentAdsAdapter all
 * read them after that point.
 */
package com.ft.newguess.present;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.ft.newguess.ApplicationForNewGuess;
import com.ft.newguess.R;
import com.ft.newguess.entity.AdForGift;
import com.ft.newguess.utils.BitmapUtil;
import com.ft.newguess.utils.ConstantS;
import com.ft.newguess.utils.HttpUtil;
import com.ft.newguess.utils.UIUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/* 活动礼品 */
public class PresentActivity extends Activity {
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	/**
	 * Paired index by index with text; the array order is also the grid position order that the
	 * click switch relies on.
	 */
	private int[] img = new int[] { R.drawable.shiwu_bg, R.drawable.xuyi_bg,
			R.drawable.jifen_bg, R.drawable.zhijie_bg, R.drawable.yuyue_bg,
			R.drawable.jifenchoujiang_bg };
	private String[] text = new String[] { "实物礼品", "虚拟礼品", "金币抢礼", "直接兑换",
			"礼品预约", "金币抽奖" };
	private GridView gridview;
	private ApplicationForNewGuess app;

	/**
	 * Assigned only in handlerForAd, and only when the message code is 0.
	 */
	private ArrayList<AdForGift> ads;
	private ViewPager pager;
	private LinearLayout dotGroup;
	/**
	 * Banner pages, one per ad or a single placeholder page; the pager adapter serves these exact
	 * view objects.
	 */
	private ArrayList<ImageView> pageViews;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_present);

		app = (ApplicationForNewGuess) getApplication();
		UIUtil uiUtil = new UIUtil();
		uiUtil.setTopBar(this, "活动礼品", true, true);

		initView();

		addData();
		PresentAdapter adapter = new PresentAdapter(this, list);
		gridview.setAdapter(adapter);

		app.getPool().execute(
				app.getThreadFactory().newThread(new LoadAdofGiftThread()));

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

	/**
	 * Each dot is tagged with its Integer index so updateDot can find it again, and dot 0 starts
	 * selected. With no ads, one untagged selected dot matches the single placeholder page.
	 */
	private void addRoundBitmap() {
		if (ads.isEmpty()) {
			ImageView image = new ImageView(this);
			image.setImageBitmap(BitmapFactory.decodeResource(getResources(),
					R.drawable.umeng_xp_point_selected));
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			dotGroup.addView(image, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		} else
			for (int i = 0; i < ads.size(); i++) {
				ImageView image = new ImageView(this);
				if (i == 0) {
					image.setImageBitmap(BitmapFactory.decodeResource(
							getResources(),
							R.drawable.umeng_xp_point_selected));
				} else {
					image.setImageBitmap(BitmapFactory.decodeResource(
							getResources(), R.drawable.umeng_xp_point_normal));
				}
				image.setTag(i);
				image.setScaleType(ImageView.ScaleType.FIT_XY);
				dotGroup.addView(image, ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
			}
	}

	/**
	 * findViewWithTag(i) autoboxes i, and Integer equality matches the tags set in addRoundBitmap.
	 * For example, with 3 ads and position 1, dot 1 turns selected while dots 0 and 2 turn normal.
	 */
	private void updateDot(int position) {
		for (int i = 0; i < ads.size(); i++) {
			ImageView iv = (ImageView) dotGroup.findViewWithTag(i);
			if (i == position) {
				iv.setImageBitmap(BitmapFactory.decodeResource(getResources(),
						R.drawable.umeng_xp_point_selected));
			} else {
				iv.setImageBitmap(BitmapFactory.decodeResource(getResources(),
						R.drawable.umeng_xp_point_normal));
			}
		}
	}

	private void initView() {
		pager = (ViewPager) findViewById(R.id.present_vpAd);
		dotGroup = (LinearLayout) findViewById(R.id.present_llDotGroup);
		ViewGroup.LayoutParams params = pager.getLayoutParams();
		// Banner height is two fifths of the screen width, multiplied before the integer division;
		// a width of 1080 gives 432 pixels.
		params.height = (getWindowManager().getDefaultDisplay().getWidth() * 2) / 5;
		pager.setLayoutParams(params);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				if (!ads.isEmpty()) {
					// The pager count equals ads.size() when ads exist, so the modulo leaves the
					// position unchanged; for example, page 2 of 3 gives 2.
					int i = position % ads.size();
					updateDot(i);
					ImageLoader loader = BitmapUtil
							.getImageLoader(PresentActivity.this);
					// Images load when a page is selected, so the first page's image is requested
					// in the handler instead.
					loader.get(ads.get(i).getImageUrl(),
							ImageLoader.getImageListener(
									pageViews.get(i),
									R.drawable.ic_launcher,
									R.drawable.ic_launcher));
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		gridview = (GridView) findViewById(R.id.gridview);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(PresentActivity.this,
						ShowGiftActivity.class);
				// Cases follow the img/text order. Cases 0 to 3 open ShowGiftActivity, differing
				// only in the flag stored under the "startFalg" key, which must match the key the
				// receiving screen reads.
				switch (position) {
				case 0:
					intent.putExtra("startFalg", ConstantS.PRESENT_STARTFLAG_REAL);
					startActivity(intent);
					break;
				case 1:
					intent.putExtra("startFalg", ConstantS.PRESENT_STARTFLAG_UNREAL);
					startActivity(intent);
					break;
				case 2:
					intent.putExtra("startFalg", ConstantS.PRESENT_STARTFLAG_PROMOTION);
					startActivity(intent);
					break;
				case 3: {
					// Exchange requires a logged-in user; otherwise a toast is shown and no screen
					// opens.
					if (!app.isLogin()) {
						Toast.makeText(PresentActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
						break;
					}
					intent.putExtra("startFalg", ConstantS.PRESENT_STARTFLAG_EXCHANGE);
					startActivity(intent);
					break;
				}
				// Positions 4 and 5 only show a toast.
				case 4:
					Toast.makeText(PresentActivity.this, "敬请期待", Toast.LENGTH_SHORT).show();
					break;
				case 5:
					Toast.makeText(PresentActivity.this, "敬请期待", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		});
	}

	private void addData() {
		// Rows are built only when both arrays have the same length; otherwise list stays empty
		// and the grid shows no cells.
		if (img.length == text.length) {
			for (int i = 0; i < img.length; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("img", img[i]);
				map.put("text", text[i]);
				list.add(map);
			}
		} else {
			return;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The event is consumed when doubleBackIsExit returns true; otherwise default key handling
		// applies.
		return UIUtil.doubleBackIsExit(keyCode, event, this) ? true : super
				.onKeyDown(keyCode, event);
	}

	private class LoadAdofGiftThread implements Runnable {

		@Override
		public void run() {
			// A fresh Message has what set to 0 and obj null, so a null entity reaches the handler
			// as a successful but empty ad list.
			Message msg = Message.obtain();
			try {
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				// Sends an empty parameter list to the advertise endpoint on the configured server
				// host.
				HttpEntity httpEntity = HttpUtil.getEntity(
						ConstantS.SERVER_HOST + "interface/advertise/showAdvertise.do",
						params, 1);
				if (httpEntity != null) {
					String responseText = EntityUtils.toString(httpEntity);

					Log.i("info", responseText);

					// Built off the UI thread and handed over through msg.obj; ads itself is not
					// touched here.
					ArrayList<AdForGift> list = new ArrayList<AdForGift>();
					JSONArray jsonArray = new JSONArray(responseText);
					JSONObject jsonObject;
					for (int i = 0; i < jsonArray.length(); i++) {
						jsonObject = jsonArray.getJSONObject(i);
						AdForGift adForGift = new AdForGift();
						// Missing keys fall back to gift id -1 and an empty image URL.
						adForGift.setGiftId(jsonObject.optInt("giftid", -1));
						adForGift
								.setImageUrl(jsonObject.optString("imageurl", ""));
						list.add(adForGift);
					}
					msg.what = 0;
					msg.obj = list;
				}
			} catch (Exception e) {
				// The handler has no case for -1, so after a failure the banner gets no adapter
				// and no dots.
				msg.what = -1;
				e.printStackTrace();
			}
			// Sent from the worker thread; processing happens on the handler's thread.
			handlerForAd.sendMessage(msg);
		}

	}

	/**
	 * Created during field initialisation with no Looper argument, so it binds to the thread
	 * constructing the activity, the main thread, where views may be changed.
	 */
	private Handler handlerForAd = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ads = new ArrayList<AdForGift>();
				pageViews = new ArrayList<ImageView>();

				if (msg.obj != null) {
					// Raw cast of the list built in LoadAdofGiftThread.
					ads.addAll((Collection) msg.obj);
				}

				for (int i = 0; i < ads.size(); i++) {
					final AdForGift currentAd = ads.get(i);
					ImageView iv = new ImageView(PresentActivity.this);
					ViewGroup.LayoutParams viewLp = new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT);
					iv.setLayoutParams(viewLp);
					// The ad travels on the view tag, so the click listener reads the tapped
					// page's own ad rather than the loop variable.
					iv.setTag(currentAd);
					iv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							AdForGift ad = (AdForGift) v.getTag();
							Intent intent = new Intent(PresentActivity.this,
									GiftDetailActivity.class);
							intent.putExtra("giftId", ad.getGiftId());
							intent.putExtra("imgUrl", ad.getImageUrl());
							startActivity(intent);
						}
					});
					pageViews.add(iv);
				}
				// With no ads, one placeholder page showing the launcher icon keeps the pager
				// non-empty.
				if (ads.isEmpty()) {
					ImageView iv = new ImageView(PresentActivity.this);
					ViewGroup.LayoutParams viewLp = new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT);
					iv.setLayoutParams(viewLp);
					pageViews.add(iv);
					pageViews.get(0).setImageBitmap(BitmapFactory.decodeResource(
							getResources(), R.drawable.ic_launcher));
				} else {
					ImageLoader loader = BitmapUtil
							.getImageLoader(PresentActivity.this);
					loader.get(ads.get(0).getImageUrl(),
							ImageLoader.getImageListener(pageViews.get(0),
									R.drawable.ic_launcher, R.drawable.ic_launcher));
				}
				pager.setAdapter(new PresentAdsAdapter());
				addRoundBitmap();

				break;
			}
		}
	};

	/**
	 * Serves the prebuilt pageViews. instantiateItem adds the same view it returns, and
	 * isViewFromObject compares by identity, so each page object is its view.
	 */
	class PresentAdsAdapter extends PagerAdapter {

		@Override
		public void destroyItem(View container, int position,
				Object object) {
			((ViewPager) container).removeView(pageViews.get(position));
		}

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageViews.get(position));
			return pageViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
