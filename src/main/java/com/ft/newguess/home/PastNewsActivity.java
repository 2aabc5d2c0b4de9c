/*
 * Shows past quiz items in two swipeable tabs: one for items whose answer is out and one for items
 * still without an answer. Each tab is a list with pull-to-refresh and load-more. The int flag
 * names the tab in view; it is flipped on each page change and decides which list, page counter
 * and end marker the refresh and load-more callbacks use. Each load runs a LoadPastNewsThread on
 * the app's pool, which fetches one page of five items, parses the JSON array into News objects
 * and posts them to the handler. The handler fills the matching list and redraws it. Tapping a row
 * opens NewsCommentsActivity for that item.
 */
package com.ft.newguess.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ft.newguess.ApplicationForNewGuess;
import com.ft.newguess.R;
import com.ft.newguess.customview.XListView;
import com.ft.newguess.entity.News;
import com.ft.newguess.utils.ConstantS;
import com.ft.newguess.utils.HttpUtil;
import com.ft.newguess.utils.UIUtil;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 往期竞猜页面
 */
public class PastNewsActivity extends Activity implements XListView.IXListViewListener {

	private PagerTabStrip pagerTabStrip;
	private ViewPager viewPager;
	private List<View> viewList;
	private List<String> titleList;
	private View view1, view2;
	private XListView xlvWithAnswer, xlvWithoutAnswer;
	private ApplicationForNewGuess app;
	private ArrayList<News> listWithAnswer, listWithoutAnswer;
	private PastNewsAdapter adapterWithAnswer, adapterWithoutAnswer;
	/**
	 * pageWithAnswer and pageWithoutAnswer hold the last page asked for in each tab. flag holds
	 * RESULTE_YES or RESULTE_NO for the tab in view.
	 */
	private int pageWithAnswer = 1, pageWithoutAnswer = 1, flag;
	/**
	 * The isMax flags stop load-more for a tab once a reply has held fewer than five items.
	 * isFirstLoadNewsWithoutAnswer holds back the unanswered tab's first load until that tab is
	 * first shown.
	 */
	private boolean isMaxWithAnswer = false, isMaxWithoutAnswer = false,
			isFirstLoadNewsWithoutAnswer = true;

	/**
	 * These tab codes also serve as Message.what values and, in the request thread, choose which
	 * endpoint to call.
	 */
	private static final int RESULTE_YES = 0;
	private static final int RESULTE_NO = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_pastnews);

		app = (ApplicationForNewGuess) this.getApplication();
		new UIUtil().setTopBar(this, "往期竞猜", false, true)
				.setOnTopViewClickListener(new UIUtil.OnTopViewClickListener() {

					@Override
					public void onTopRightClick(View v) {
					}

					@Override
					public void onTopLeftClick() {
						finish();
					}
				});
		setupView();

		// The answered tab is page 0 and is shown first, so only its first page loads here.
		flag = RESULTE_YES;
		app.getPool().execute(
				app.getThreadFactory().newThread(
						new LoadPastNewsThread(pageWithAnswer, flag)));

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

	/*
	 * 初始化界面
	 */
	private void setupView() {
		viewPager = (ViewPager) findViewById(R.id.home_vpPastNews);
		pagerTabStrip = (PagerTabStrip) findViewById(R.id.home_pagertab);
		pagerTabStrip.setTabIndicatorColor(Color.GREEN);
		pagerTabStrip.setDrawFullUnderline(false);
		pagerTabStrip.setBackgroundColor(Color.GRAY);
		pagerTabStrip.setTextSpacing(50);

		LayoutInflater lf = LayoutInflater.from(this);
		view1 = lf.inflate(R.layout.percenter_usernewswithanswer, null);
		view2 = lf.inflate(R.layout.percenter_usernewswithoutanswer, null);
		xlvWithAnswer = (XListView) view1
				.findViewById(R.id.percenter_xlvUserJoinedNewsWithAnswer);
		xlvWithoutAnswer = (XListView) view2
				.findViewById(R.id.percenter_xlvUserJoinedNewsWithoutAnswer);

		listWithAnswer = new ArrayList<News>();
		// The adapter keeps this same list object, so the handler changes the list and then calls
		// notifyDataSetChanged to redraw.
		adapterWithAnswer = new PastNewsAdapter(this, listWithAnswer);
		xlvWithAnswer.setAdapter(adapterWithAnswer);
		xlvWithAnswer.setPullLoadEnable(true);
		// Both lists share this activity as their listener, so onRefresh and onLoadMore can tell
		// them apart only by flag.
		xlvWithAnswer.setXListViewListener(this);

		listWithoutAnswer = new ArrayList<News>();
		adapterWithoutAnswer = new PastNewsAdapter(this, listWithoutAnswer);
		xlvWithoutAnswer.setAdapter(adapterWithoutAnswer);
		xlvWithoutAnswer.setPullLoadEnable(true);
		xlvWithoutAnswer.setXListViewListener(this);

		viewList = new ArrayList<View>();
		viewList.add(view1);
		viewList.add(view2);

		titleList = new ArrayList<String>();
		titleList.add("答案已公布");
		titleList.add("答案未公布");

		// The pages are the two views built above and are kept for the activity's lifetime.
		// instantiateItem adds the stored view and returns it as its key, isViewFromObject matches
		// by identity, and destroyItem only detaches the view. Loaded rows therefore survive
		// swipes between tabs.
		PagerAdapter pagerAdapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getCount() {
				return viewList.size();
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView(viewList.get(position));
			}

			@Override
			public int getItemPosition(Object object) {
				return super.getItemPosition(object);
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return titleList.get(position);
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(viewList.get(position));
				return viewList.get(position);
			}

		};
		viewPager.setAdapter(pagerAdapter);
		viewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						// This flips flag instead of reading position. That matches the page shown
						// as long as each call means a move to the other of the two pages; for
						// example, the first swipe to page 1 sets RESULTE_NO.
						if (flag == RESULTE_YES) {
							flag = RESULTE_NO;
						} else if (flag == RESULTE_NO) {
							flag = RESULTE_YES;
						}
						// Runs once, on the first page change. By then flag has already flipped to
						// RESULTE_NO, so this loads page 1 of the unanswered tab.
						if (isFirstLoadNewsWithoutAnswer) {
							isFirstLoadNewsWithoutAnswer = false;
							app.getPool().execute(
									app.getThreadFactory()
											.newThread(
													new LoadPastNewsThread(
															pageWithoutAnswer,
															flag)));
						}
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					@Override
					public void onPageScrollStateChanged(int arg0) {
					}
				});

	}

	@Override
	public void onRefresh() {
		switch (flag) {
		case RESULTE_YES:
			// Refresh restarts paging at 1, and lets load-more run again, for the current tab
			// only. The other tab keeps its page counter.
			pageWithAnswer = 1;
			isMaxWithAnswer = false;
			app.getPool().execute(
					app.getThreadFactory().newThread(
							new LoadPastNewsThread(pageWithAnswer,

							flag)));
			break;
		case RESULTE_NO:
			pageWithoutAnswer = 1;
			isMaxWithoutAnswer = false;
			app.getPool().execute(
					app.getThreadFactory().newThread(
							new LoadPastNewsThread(pageWithoutAnswer,

							flag)));
			break;
		}
		// onLoad runs right after the thread is queued, so the refresh indicator stops before the
		// reply arrives. The handler fills the list later.
		onLoad();

	}

	@Override
	public void onLoadMore() {
		switch (flag) {
		case RESULTE_YES:
			// Once a short page has marked the tab as ended, nothing more is requested, but onLoad
			// below still stops the footer.
			if (!isMaxWithAnswer) {
				app.getPool().execute(
						app.getThreadFactory().newThread(
								new LoadPastNewsThread(++pageWithAnswer, flag)));
			}
			break;
		case RESULTE_NO:
			if (!isMaxWithoutAnswer) {
				app.getPool().execute(
						app.getThreadFactory().newThread(
								new LoadPastNewsThread(++pageWithoutAnswer,
										flag)));
			}
			break;
		}
		onLoad();
	}

	/**
	 * Stops both the refresh and the load-more indicators of the current tab's list, and stamps it
	 * with the current time.
	 */
	private void onLoad() {
		switch (flag) {
		case RESULTE_YES:
			xlvWithAnswer.stopRefresh();
			xlvWithAnswer.stopLoadMore();
			xlvWithAnswer.setRefreshTime(getTime());
			break;
		case RESULTE_NO:
			xlvWithoutAnswer.stopRefresh();
			xlvWithoutAnswer.stopLoadMore();
			xlvWithoutAnswer.setRefreshTime(getTime());
			break;
		}

	}

	private String getTime() {
		Date date = new Date(System.currentTimeMillis());
		// Hours and minutes only, in 24-hour form, for example 14:05.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		return sdf.format(date);
	}

	/**
	 * what 0 and 1 match RESULTE_YES and RESULTE_NO, and arg1 is the page asked for. A failed
	 * request sends -1, with the tab in arg2. A null entity or a "noperiod" reply leaves the
	 * obtained message at what 0 with obj null, which the null check ignores.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RESULTE_YES:
				if (msg.obj != null) {
					// Page 1 replaces the rows shown; a later page is added after them.
					if (msg.arg1 == 1) {
						listWithAnswer.clear();
					}
					listWithAnswer
							.addAll((ArrayList<News>) msg.obj);
					adapterWithAnswer.notifyDataSetChanged();
				}
				break;
			case RESULTE_NO:
				if (msg.obj != null) {
					if (msg.arg1 == 1) {
						listWithoutAnswer.clear();
					}
					listWithoutAnswer.addAll((ArrayList<News>) msg.obj);
					adapterWithoutAnswer.notifyDataSetChanged();
				}
				break;
			case -1:
				// The page that failed is asked for again by the next load-more.
				if (msg.arg2 == RESULTE_YES && msg.arg1 == pageWithAnswer && pageWithAnswer > 1) {
					// For example, load-more raised pageWithAnswer to 3 and page 3 failed. arg1 is
					// 3 and equals the counter, so the counter drops to 2. If a later request has
					// already moved the counter past 3, it is left as it is.
					pageWithAnswer--;
				} else if (msg.arg2 == RESULTE_NO && msg.arg1 == pageWithoutAnswer && pageWithoutAnswer > 1) {
					pageWithoutAnswer--;
				}
				Toast.makeText(PastNewsActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	/*
	 * 往期竞猜下载数据网络线程
	 */
	private class LoadPastNewsThread implements Runnable {

		/**
		 * This flag shadows the activity's field and holds the tab in view when the thread was
		 * made. A tab switch during the request still routes the reply to the right list.
		 */
		private int flag, page;

		public LoadPastNewsThread(int page, int flag) {
			super();
			this.flag = flag;
			this.page = page;

		}

		@Override
		public void run() {
			// arg1 and arg2 are filled before the try, so a failed request still tells the handler
			// which page and tab it was for.
			Message msg = Message.obtain();
			msg.arg1 = page;
			msg.arg2 = flag;
			try {
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				// MaxRow 5 is the page size. The end test below compares the reply's length
				// against the same 5.
				params.add(new BasicNameValuePair("MaxRow", "5"));
				params.add(new BasicNameValuePair("currentPage", page + ""));
				HttpEntity entity = null;
				switch (flag) {
				case RESULTE_YES:
					entity = HttpUtil
							.getEntity(
									ConstantS.SERVER_HOST
											+ "interface/news/showBeforeListNews.do",
									params, 1);
					break;
				case RESULTE_NO:
					entity = HttpUtil
							.getEntity(
									ConstantS.SERVER_HOST
											+ "interface/news/showNoResultListNews.do",
									params, 1);
					break;
				}

				if (entity != null) {
					String responseText = EntityUtils.toString(entity);
					Log.i("info", "responseText = " + responseText);
					if (!"noperiod".equals(responseText)) {
						News news;
						ArrayList<News> list = new ArrayList<News>();

						// If the reply is not a JSON array, or an item lacks id, title, point, a
						// result field or viewcount, parsing throws and the message becomes -1.
						JSONArray array = new JSONArray(responseText);
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							news = new News();
							news.setId(obj.getInt("id"));
							news.setTitle(obj.getString("title"));
							news.setPoint(obj.getInt("point"));
							news.setResulta(obj.getString("resulta"));
							news.setResultb(obj.getString("resultb"));
							news.setResultc(obj.getString("resultc"));
							news.setResultd(obj.getString("resultd"));
							news.setViewcount((float) obj.getDouble("viewcount"));
							// endtime is optional and shows as *** when it is absent.
							String time = obj.optString("endtime", "***");
							news.setEndtime(time);

							// correctresult is read only for the answered tab; a missing one there
							// throws like the other required fields.
							if (flag == RESULTE_YES) {
								news.setCorrectresult(obj
										.getString("correctresult"));
							}

							list.add(news);
						}

						switch (flag) {
						case RESULTE_YES:
							// A short page marks the end. For example, 3 items sets
							// isMaxWithAnswer and load-more stops. Exactly 5 leaves it open, so
							// the next request may come back as an empty array, which adds
							// nothing.
							if (array.length() < 5) {
								isMaxWithAnswer = true;
							}
							msg.what = RESULTE_YES;
							break;
						case RESULTE_NO:
							if (array.length() < 5) {
								isMaxWithoutAnswer = true;
							}
							msg.what = RESULTE_NO;
							break;
						}
						msg.obj = list;
					}
				}
			} catch (Exception e) {
				msg.what = -1;
				e.printStackTrace();
			}

			// Reached after success and after any caught Exception, so the handler gets one
			// message per request.
			handler.sendMessage(msg);
		}
	}

	/*
	 * 往期竞猜页面适配器
	 */
	private class PastNewsAdapter extends BaseAdapter {

		private Context context;
		private ArrayList<News> list;

		public PastNewsAdapter(Context context, ArrayList<News> list) {
			super();
			this.list = list;
			this.context = context;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public News getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses the server id rather than the position.
			return list.get(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.home_pastnews_item, null);
				holder.tvTitle = (TextView) convertView
						.findViewById(R.id.home_tvPastNewsTitle);
				holder.tvEndtime = (TextView) convertView
						.findViewById(R.id.home_tvPastNewsEndtime);
				holder.tvResulta = (TextView) convertView
						.findViewById(R.id.home_tvPastNewsResulta);
				holder.tvResultb = (TextView) convertView
						.findViewById(R.id.home_tvPastNewsResultb);
				holder.tvResultc = (TextView) convertView
						.findViewById(R.id.home_tvPastNewsResultc);
				holder.tvResultd = (TextView) convertView
						.findViewById(R.id.home_tvPastNewsResultd);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final News news = list.get(position);
			holder.tvTitle.setText(news.getTitle());
			holder.tvEndtime.setText(news.getEndtime());
			holder.tvResulta.setText("A." + news.getResulta());
			holder.tvResultb.setText("B." + news.getResultb());
			holder.tvResultc.setText("C." + news.getResultc());
			holder.tvResultd.setText("D." + news.getResultd());

			// Both icons are loaded on every bind. Their bounds are set to the intrinsic size
			// because setCompoundDrawables draws a drawable with the bounds it already has.
			Drawable correct = context.getResources().getDrawable(
					R.drawable.icon_correct_answer);
			correct.setBounds(0, 0, correct.getIntrinsicWidth(),
					correct.getIntrinsicHeight());
			Drawable normal = context.getResources().getDrawable(
					R.drawable.icon_normal_answer);
			normal.setBounds(0, 0, normal.getIntrinsicWidth(),
					normal.getIntrinsicHeight());

			String correctResult = news.getCorrectresult();
			// A null or empty correctresult, as on the unanswered tab, shows all four options in
			// black with the normal icon.
			if (correctResult == null || "".equals(correctResult)) {
				holder.tvResulta.setTextColor(Color.BLACK);
				holder.tvResultb.setTextColor(Color.BLACK);
				holder.tvResultc.setTextColor(Color.BLACK);
				holder.tvResultd.setTextColor(Color.BLACK);
				holder.tvResulta.setCompoundDrawables(normal, null, null, null);
				holder.tvResultb.setCompoundDrawables(normal, null, null, null);
				holder.tvResultc.setCompoundDrawables(normal, null, null, null);
				holder.tvResultd.setCompoundDrawables(normal, null, null, null);
			}
			// The letter is matched ignoring case, so "b" also marks option B green with the
			// correct icon. Each branch resets the other three options, which a recycled row
			// needs.
			if ("A".equalsIgnoreCase(correctResult)) {
				holder.tvResulta.setTextColor(Color.GREEN);
				holder.tvResultb.setTextColor(Color.BLACK);
				holder.tvResultc.setTextColor(Color.BLACK);
				holder.tvResultd.setTextColor(Color.BLACK);
				holder.tvResulta
						.setCompoundDrawables(correct, null, null, null);
				holder.tvResultb.setCompoundDrawables(normal, null, null, null);
				holder.tvResultc.setCompoundDrawables(normal, null, null, null);
				holder.tvResultd.setCompoundDrawables(normal, null, null, null);
			} else if ("B".equalsIgnoreCase(correctResult)) {
				holder.tvResulta.setTextColor(Color.BLACK);
				holder.tvResultb.setTextColor(Color.GREEN);
				holder.tvResultc.setTextColor(Color.BLACK);
				holder.tvResultd.setTextColor(Color.BLACK);
				holder.tvResulta.setCompoundDrawables(normal, null, null, null);
				holder.tvResultb
						.setCompoundDrawables(correct, null, null, null);
				holder.tvResultc.setCompoundDrawables(normal, null, null, null);
				holder.tvResultd.setCompoundDrawables(normal, null, null, null);
			} else if ("C".equalsIgnoreCase(correctResult)) {
				holder.tvResulta.setTextColor(Color.BLACK);
				holder.tvResultb.setTextColor(Color.BLACK);
				holder.tvResultc.setTextColor(Color.GREEN);
				holder.tvResultd.setTextColor(Color.BLACK);
				holder.tvResulta.setCompoundDrawables(normal, null, null, null);
				holder.tvResultb.setCompoundDrawables(normal, null, null, null);
				holder.tvResultc
						.setCompoundDrawables(correct, null, null, null);
				holder.tvResultd.setCompoundDrawables(normal, null, null, null);
			} else if ("D".equalsIgnoreCase(correctResult)) {
				holder.tvResulta.setTextColor(Color.BLACK);
				holder.tvResultb.setTextColor(Color.BLACK);
				holder.tvResultc.setTextColor(Color.BLACK);
				holder.tvResultd.setTextColor(Color.GREEN);
				holder.tvResulta.setCompoundDrawables(normal, null, null, null);
				holder.tvResultb.setCompoundDrawables(normal, null, null, null);
				holder.tvResultc.setCompoundDrawables(normal, null, null, null);
				holder.tvResultd
						.setCompoundDrawables(correct, null, null, null);
			}

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(PastNewsActivity.this,
							NewsCommentsActivity.class);
					// The News object goes into the Intent as an extra, so it has to be
					// Serializable or Parcelable for this call to compile.
					intent.putExtra("news", news);
					startActivity(intent);
				}
			});

			return convertView;
		}

		private class ViewHolder {
			TextView tvTitle, tvEndtime, tvResulta, tvResultb, tvResultc,
					tvResultd;
		}
	}

}
