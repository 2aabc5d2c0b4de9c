/*
 * Shows the current user's past guesses in two swipeable tabs: questions whose correct answer is
 * published and questions still pending. Each tab has its own XListView, adapter, backing list,
 * page counter and end-of-data flag, and the shared field flag picks which set onRefresh,
 * onLoadMore and onLoad act on. Loads run as LoadAnsweredNewsThread tasks on the application's
 * pool; each task requests one page, parses the JSON array into News objects and posts a Message
 * to handler. On the main thread, handler replaces or extends the matching list and notifies its
 * adapter. The first tab loads in onCreate and the second loads on the first page change.
 */
package com.ft.newguess.percenter;

import android.annotation.SuppressLint;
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
import com.ft.newguess.home.NewsCommentsActivity;
import com.ft.newguess.utils.ConstantS;
import com.ft.newguess.utils.HttpUtil;
import com.ft.newguess.utils.UIUtil;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Both XListViews report pull-to-refresh and load-more to this one listener, so the callbacks
 * cannot tell which list fired and rely on flag instead.
 */
public class ShowAnsweredNewsActivity extends Activity implements XListView.IXListViewListener{
	private ViewPager viewPager;
	private PagerTabStrip pagerTabStrip;
	private View view1,view2;
	private List<View> viewList;
	private List<String> titleList;
	private XListView xlvWithAnswer,xlvWithoutAnswer;
	private ShowAnsweredNewsAdapter adapterWithAnswer,adapterWithoutAnswer;
	private ArrayList<News> listWithAnswer,listWithoutAnswer;	//服务器传来的数据
	private ApplicationForNewGuess app;
	/**
	 * Page counters start at 1. onLoadMore raises them before a request, onRefresh resets them,
	 * and handler lowers them after a failed load-more.
	 */
	private int pageWithAnswer = 1;
	private int pageWithoutAnswer = 1;
	private int flag;							//0代表是点击已择正确答案的新闻列表，1代表未择正确答案的新闻列表，便于page的切换
	/**
	 * These two values are also used as Message.what and Message.arg2 between the worker and
	 * handler.
	 */
	private static final int RESULTE_YES = 0;	//对应flag，判断yes还是no
	private static final int RESULTE_NO = 1;	
	
	/**
	 * initView must run before the first load, because handler writes into listWithAnswer and
	 * adapterWithAnswer, which initView creates.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.percenter_showjoinedperiod);
		new UIUtil().setTopBar(this, "参与过的竞猜", false, true).setOnTopViewClickListener(new UIUtil.OnTopViewClickListener() {
			
			public void onTopRightClick(View v) {
			}
			
			public void onTopLeftClick() {
				ShowAnsweredNewsActivity.this.finish();
			}
		});
		app = (ApplicationForNewGuess) getApplication();
		initView();
		
		flag = RESULTE_YES;
		// flag is set before the task is built because the task copies the value at construction.
		app.getPool().execute(app.getThreadFactory().newThread(new LoadAnsweredNewsThread(pageWithAnswer,flag)));
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Umeng analytics session tracking needs onResume and onPause to be called in pairs.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initView(){
		viewPager = (ViewPager)findViewById(R.id.percenter_vpUserJoinedNews);
		pagerTabStrip = (PagerTabStrip)findViewById(R.id.percenter_pagertab);
		pagerTabStrip.setTabIndicatorColor(Color.RED);
		pagerTabStrip.setDrawFullUnderline(false);
		pagerTabStrip.setBackgroundColor(Color.GRAY);
		pagerTabStrip.setTextSpacing(50);
		LayoutInflater lf = LayoutInflater.from(this);
		// The pages are inflated without a parent; the pager attaches them itself in
		// instantiateItem.
		view1 = lf.inflate(R.layout.percenter_usernewswithanswer, null);
		view2 = lf.inflate(R.layout.percenter_usernewswithoutanswer, null);
		
		xlvWithAnswer = (XListView) view1.findViewById(R.id.percenter_xlvUserJoinedNewsWithAnswer);
		xlvWithoutAnswer = (XListView) view2.findViewById(R.id.percenter_xlvUserJoinedNewsWithoutAnswer);
		
		//设置适配器、监听器，对于点击了已选择择正确答案的新闻列表
		listWithAnswer = new ArrayList<News>();
		adapterWithAnswer = new ShowAnsweredNewsAdapter(this,listWithAnswer);
		xlvWithAnswer.setAdapter(adapterWithAnswer);
		xlvWithAnswer.setPullLoadEnable(true);
		// The same listener object serves both lists; see the class comment for why flag is
		// needed.
		xlvWithAnswer.setXListViewListener(this);
		
		//设置适配器、监听器，对于点击了未择正确答案的新闻列表
		listWithoutAnswer = new ArrayList<News>();
		adapterWithoutAnswer = new ShowAnsweredNewsAdapter(this,listWithoutAnswer);
		xlvWithoutAnswer.setAdapter(adapterWithoutAnswer);
		xlvWithoutAnswer.setPullLoadEnable(true);
		xlvWithoutAnswer.setXListViewListener(this);
		
		//将两个view
		viewList = new ArrayList<View>();
		viewList.add(view1);
		viewList.add(view2);
		
		titleList = new ArrayList<String>();
		titleList.add("答案已公布");
		titleList.add("答案未公布");
		
		// The pager works over the fixed viewList. instantiateItem adds the stored view and
		// returns that view as the page key, so isViewFromObject can compare by identity.
		PagerAdapter pagerAdapter = new PagerAdapter() {
			
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
			
			public int getCount() {
				return viewList.size();
			}
			
			// The removed view stays in viewList, so its list contents survive and are shown again
			// when the page is reinstantiated.
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView(viewList.get(position));
			}
			
			@Override
			public int getItemPosition(Object object) {
				// The default here reports POSITION_UNCHANGED, which suits a page set that never
				// changes.
				return super.getItemPosition(object);
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return titleList.get(position);
			}
			
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(viewList.get(position));
				return viewList.get(position);
			}
			
		};
		viewPager.setAdapter(pagerAdapter);
		
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			// Only two pages exist, so each selection flips flag to the other tab's value instead
			// of reading position.
			public void onPageSelected(int position) {
				if(flag == RESULTE_YES){
					flag = RESULTE_NO;
				}else if(flag == RESULTE_NO){
					flag = RESULTE_YES;
				}
				
				// Guards the lazy first load of the pending tab so later swipes do not reload it.
				// On the first swipe from tab 0, flag has just become RESULTE_NO, so page 1 of the
				// "no" list is requested.
				if(isFirstLoadNewsWithoutAnswer){
					isFirstLoadNewsWithoutAnswer = false;
					app.getPool().execute(app.getThreadFactory().newThread(new LoadAnsweredNewsThread(pageWithoutAnswer,flag)));
				}
			}
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			public void onPageScrollStateChanged(int state) {}
		});
	}
	/**
	 * Reloads page 1 of the visible tab. handler clears the list when it sees arg1 == 1, so stale
	 * rows are replaced rather than duplicated.
	 */
	public void onRefresh() {
		switch (flag) {
		case RESULTE_YES:
			// Refresh starts again at page 1 and lets load-more run again.
			pageWithAnswer = 1;
			isMaxWithAnswer = false;
			app.getPool().execute(app.getThreadFactory().newThread(new LoadAnsweredNewsThread(pageWithAnswer,flag)));
			break;
			
		case RESULTE_NO:
			pageWithoutAnswer = 1;
			isMaxWithoutAnswer = false;
			app.getPool().execute(app.getThreadFactory().newThread(new LoadAnsweredNewsThread(pageWithoutAnswer,flag)));
			break;
			
		default:
			break;
		}
		// onLoad runs right after the task is queued, so the header stops before the data arrives,
		// and the refresh time shown is the request time.
		onLoad();		
	}
	/**
	 * The page is raised before it is passed on, so from page 1 the request is for page 2. When
	 * the tab is at its end, nothing is requested, but onLoad still stops the footer.
	 */
	public void onLoadMore() {
		switch (flag) {
		case RESULTE_YES:
			if(!isMaxWithAnswer){
				app.getPool().execute(app.getThreadFactory().newThread(new LoadAnsweredNewsThread(++pageWithAnswer,flag)));
			}
			break;

		case RESULTE_NO:
			if(!isMaxWithoutAnswer){
				app.getPool().execute(app.getThreadFactory().newThread(new LoadAnsweredNewsThread(++pageWithoutAnswer,flag)));
			}
			break;
			
		default:
			break;
		}
		onLoad();		
	}
	/**
	 * Ends the header and footer animations on whichever list flag selects and stamps it with the
	 * current time.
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
			
		default:
			break;
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	private String getTime() {
		Date date = new Date(System.currentTimeMillis());   
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");      
		return sdf.format(date);
	}

	/**
	 * The handler is created while the activity is constructed on the main thread, so
	 * handleMessage runs there. This is the only place the lists and adapters are changed after a
	 * load.
	 */
	private Handler handler = new Handler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Message.obtain starts with what 0. A null entity or a "noperiod" reply therefore
			// arrives as RESULTE_YES with obj null, and the obj null check ignores it.
			switch (msg.what) {
			case RESULTE_YES:
				if(msg.obj != null){
					// Page 1 (arg1) replaces the list contents; a later page is appended to them.
					if(msg.arg1 == 1){
						listWithAnswer.clear();
					}
					listWithAnswer.addAll((Collection<? extends News>) msg.obj);
					adapterWithAnswer.notifyDataSetChanged();
				}
				break;

			case RESULTE_NO:
				if(msg.obj != null){
					if(msg.arg1 == 1){
						listWithoutAnswer.clear();
					}
					listWithoutAnswer.addAll((Collection<? extends News>) msg.obj);
					adapterWithoutAnswer.notifyDataSetChanged();
				}
				break;

			case -1:
				// The page that failed (arg1, of list arg2) is asked for again by the next load-more.
				if(msg.arg2 == RESULTE_YES && msg.arg1 == pageWithAnswer && pageWithAnswer > 1){
					pageWithAnswer--;
				}else if(msg.arg2 == RESULTE_NO && msg.arg1 == pageWithoutAnswer && pageWithoutAnswer > 1){
					pageWithoutAnswer--;
				}
				Toast.makeText(ShowAnsweredNewsActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
				break;
				
			default:
				break;
			}
		}
	};
	
	/**
	 * A plain Runnable that the application's thread factory wraps. Its own flag and page fields
	 * shadow the activity's, so a tab swipe during the request does not change which list it
	 * fills.
	 */
	private class LoadAnsweredNewsThread implements Runnable{

		private int flag;
		private int page;
		public LoadAnsweredNewsThread(int page,int flag) {
			this.flag = flag;  
			this.page = page;
		}
		
		public void run() {
			// arg1 and arg2 are set before the try so that a failure message still says which page
			// and list failed.
			Message msg = Message.obtain();
			msg.arg1 = page;
			msg.arg2 = flag;
			try {
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userId",""+app.getCurrentUser().getId()));
				// Five rows per page; the check against 5 below depends on this number.
				params.add(new BasicNameValuePair("MaxRow","5"));
				params.add(new BasicNameValuePair("currentPage",page+""));
				
				switch (flag) {
				case RESULTE_YES:
					params.add(new BasicNameValuePair("result","yes"));
					break;
					
				case RESULTE_NO:
					params.add(new BasicNameValuePair("result","no"));
					break;
				default:
					
					break;
				}
				// A null entity skips parsing and still sends the message, with obj null.
				HttpEntity entity = HttpUtil.getEntity(ConstantS.SERVER_HOST+"interface/useroperate/showJoinedPeriod.do", params, 2);
				 if(entity != null){
					String info = EntityUtils.toString(entity);
					Log.i("info",info);
					// "noperiod" means the server has no rows. No list is attached and the
					// end-of-data flags are left unchanged.
					if(!info.equals("noperiod")){
						ArrayList<News> list = new ArrayList<News>();	//需要一个局部变量
						JSONArray array = new JSONArray(info);
						for(int i=0;i<array.length();i++){
							JSONObject obj = array.getJSONObject(i);
							JSONObject newsObj = obj.getJSONObject("news");
							News news = new News();
							news.setId(newsObj.getInt("id"));
							news.setTitle(newsObj.getString("title"));
							news.setPoint(newsObj.getInt("point"));
							news.setResulta(newsObj.getString("resulta"));
							news.setResultb(newsObj.getString("resultb"));
							news.setResultc(newsObj.getString("resultc"));
							news.setResultd(newsObj.getString("resultd"));
							news.setViewcount((float)newsObj.getDouble("viewcount"));
							// endtime is read from the outer object, not from the nested news
							// object, and falls back to "***" when absent.
							news.setEndtime(obj.optString("endtime","***"));
							// The correct answer is read only for the published tab. Pending rows
							// keep whatever News holds by default, which the adapter treats as
							// unanswered.
							if(flag == RESULTE_YES){
								news.setCorrectresult(newsObj.getString("correctresult"));
							}
							news.setUserresult(obj.getString("userresult"));
							list.add(news);
						}
						switch (flag) {
						case RESULTE_YES:
							// A short page marks the end, for example 3 rows give isMaxWithAnswer
							// = true. Load-more then does nothing until onRefresh clears the flag.
							if(array.length() < 5){
								isMaxWithAnswer = true;
							}
							msg.what = RESULTE_YES;
							break;
							
						case RESULTE_NO:
							if(array.length() < 5){
								isMaxWithoutAnswer = true;
							}
							msg.what = RESULTE_NO;
							break;
							
						default:
							break;
						}
						// obj is attached only after every element has parsed. An exception
						// partway through sends what = -1 with no partial list.
						msg.obj = list;
					}
				} 
			} catch (Exception e) {
				// A failed request or bad JSON sends what = -1, so both lists keep their contents
				// and the user is told.
				msg.what = -1;
				e.printStackTrace();
			}
			// Each run sends exactly one message, whether it succeeded, was empty or failed.
			handler.sendMessage(msg);
		}
		
	}
	
	/**
	 * Holds the activity's list by reference, so the rows that handler adds appear after
	 * notifyDataSetChanged without being passed in again.
	 */
	private class ShowAnsweredNewsAdapter extends BaseAdapter{
		private ArrayList<News> list;
		private Context context;

		public ShowAnsweredNewsAdapter(Context context,ArrayList<News> list) {
			super();
			this.list = list;
			this.context = context;
		}

		public int getCount() {
			return list.size();
		}

		public News getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			// The row id is the news id from the server.
			return list.get(position).getId();
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// New rows are inflated once and their TextViews cached in a ViewHolder tag. Recycled
			// rows reuse that holder, so every styling branch below resets all four options it
			// covers.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.home_pastnews_item, null);
				holder.tvTitle = (TextView) convertView.findViewById(R.id.home_tvPastNewsTitle);
				holder.tvEndtime = (TextView) convertView.findViewById(R.id.home_tvPastNewsEndtime);
				holder.tvResulta = (TextView) convertView.findViewById(R.id.home_tvPastNewsResulta);
				holder.tvResultb = (TextView) convertView.findViewById(R.id.home_tvPastNewsResultb);
				holder.tvResultc = (TextView) convertView.findViewById(R.id.home_tvPastNewsResultc);
				holder.tvResultd = (TextView) convertView.findViewById(R.id.home_tvPastNewsResultd);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// final so the click listener below can capture this row's News.
			final News news = list.get(position);
			holder.tvTitle.setText(news.getTitle());
			holder.tvEndtime.setText(news.getEndtime());
			holder.tvResulta.setText("A."+news.getResulta());
			holder.tvResultb.setText("B."+news.getResultb());
			holder.tvResultc.setText("C."+news.getResultc());
			holder.tvResultd.setText("D."+news.getResultd());
			
			//设置正确答案和用户答案
			Drawable correct = context.getResources().getDrawable(R.drawable.icon_correct_answer); 
			// setCompoundDrawables draws using the bounds already set on the drawable, so each
			// icon gets its intrinsic size first.
			correct.setBounds(0, 0, correct.getIntrinsicWidth(), correct.getIntrinsicHeight());  
			Drawable normal = context.getResources().getDrawable(R.drawable.icon_normal_answer); 
			normal.setBounds(0, 0, normal.getIntrinsicWidth(), normal.getIntrinsicHeight()); 
			Drawable wrong = context.getResources().getDrawable(R.drawable.icon_wrong_answer); 
			wrong.setBounds(0, 0, wrong.getIntrinsicWidth(), wrong.getIntrinsicHeight());
			//该参与过的竞猜未公布结果时的情景
			Drawable wrongno = context.getResources().getDrawable(R.drawable.select_yes); 
			// The pending-pick icon is sized with the wrong icon's dimensions, so both display at
			// the same size.
			wrongno.setBounds(0, 0, wrong.getIntrinsicWidth(), wrong.getIntrinsicHeight()); 
			
			// A null answer is turned into "", so the checks below only have to handle the empty
			// string.
			String correctResult = news.getCorrectresult();
			if(correctResult == null||"".equals(correctResult)){
				correctResult = "";
			}
			// With a published answer, that option turns blue with the correct icon and the other
			// three turn black with the normal icon. Letters are compared case-insensitively.
			if("A".equalsIgnoreCase(correctResult)){
				holder.tvResulta.setTextColor(Color.BLUE);
				holder.tvResultb.setTextColor(Color.BLACK);
				holder.tvResultc.setTextColor(Color.BLACK);
				holder.tvResultd.setTextColor(Color.BLACK);
				holder.tvResulta.setCompoundDrawables(correct, null, null, null); 
				holder.tvResultb.setCompoundDrawables(normal, null, null, null);  
				holder.tvResultc.setCompoundDrawables(normal, null, null, null); 
				holder.tvResultd.setCompoundDrawables(normal, null, null, null); 
			}else if("B".equalsIgnoreCase(correctResult)){
				holder.tvResulta.setTextColor(Color.BLACK);
				holder.tvResultb.setTextColor(Color.BLUE);
				holder.tvResultc.setTextColor(Color.BLACK);
				holder.tvResultd.setTextColor(Color.BLACK);
				holder.tvResulta.setCompoundDrawables(normal, null, null, null); 
				holder.tvResultb.setCompoundDrawables(correct, null, null, null);  
				holder.tvResultc.setCompoundDrawables(normal, null, null, null); 
				holder.tvResultd.setCompoundDrawables(normal, null, null, null); 
			}else if("C".equalsIgnoreCase(correctResult)){
				holder.tvResulta.setTextColor(Color.BLACK);
				holder.tvResultb.setTextColor(Color.BLACK);
				holder.tvResultc.setTextColor(Color.BLUE);
				holder.tvResultd.setTextColor(Color.BLACK);
				holder.tvResulta.setCompoundDrawables(normal, null, null, null); 
				holder.tvResultb.setCompoundDrawables(normal, null, null, null);  
				holder.tvResultc.setCompoundDrawables(correct, null, null, null); 
				holder.tvResultd.setCompoundDrawables(normal, null, null, null); 
			}else if("D".equalsIgnoreCase(correctResult)){
				holder.tvResulta.setTextColor(Color.BLACK);
				holder.tvResultb.setTextColor(Color.BLACK);
				holder.tvResultc.setTextColor(Color.BLACK);
				holder.tvResultd.setTextColor(Color.BLUE);
				holder.tvResulta.setCompoundDrawables(normal, null, null, null); 
				holder.tvResultb.setCompoundDrawables(normal, null, null, null);  
				holder.tvResultc.setCompoundDrawables(normal, null, null, null); 
				holder.tvResultd.setCompoundDrawables(correct, null, null, null); 
			}
			
			String userResult = news.getUserresult();
			// This runs after the block above and overrides it. Example: correct "B" and user "a"
			// leave B blue with the correct icon and make A red with the wrong icon. A matching
			// pick changes nothing.
			if(!(correctResult == null) && !"".equals(correctResult)){
				if(!correctResult.equalsIgnoreCase(userResult)){
					if("A".equalsIgnoreCase(userResult)){
						holder.tvResulta.setTextColor(Color.RED);
						holder.tvResulta.setCompoundDrawables(wrong, null, null, null);
					}else if("B".equalsIgnoreCase(userResult)){
						holder.tvResultb.setTextColor(Color.RED);
						holder.tvResultb.setCompoundDrawables(wrong, null, null, null);
					}else if("C".equalsIgnoreCase(userResult)){
						holder.tvResultc.setTextColor(Color.RED);
						holder.tvResultc.setCompoundDrawables(wrong, null, null, null);
					}else if("D".equalsIgnoreCase(userResult)){
						holder.tvResultd.setTextColor(Color.RED);
						holder.tvResultd.setCompoundDrawables(wrong, null, null, null);
					}	
				}
			}
			//该参与过的竞猜未公布结果时的情景
			if(correctResult == null||"".equals(correctResult)){
				if("A".equalsIgnoreCase(userResult)){
					holder.tvResulta.setTextColor(Color.BLUE);
					holder.tvResultb.setTextColor(Color.BLACK);
					holder.tvResultc.setTextColor(Color.BLACK);
					holder.tvResultd.setTextColor(Color.BLACK);
					holder.tvResulta.setCompoundDrawables(wrongno, null, null, null); 
					holder.tvResultb.setCompoundDrawables(normal, null, null, null);  
					holder.tvResultc.setCompoundDrawables(normal, null, null, null); 
					holder.tvResultd.setCompoundDrawables(normal, null, null, null); 
				}else if("B".equalsIgnoreCase(userResult)){
					holder.tvResulta.setTextColor(Color.BLACK);
					holder.tvResultb.setTextColor(Color.BLUE);
					holder.tvResultc.setTextColor(Color.BLACK);
					holder.tvResultd.setTextColor(Color.BLACK);
					holder.tvResulta.setCompoundDrawables(normal, null, null, null); 
					holder.tvResultb.setCompoundDrawables(wrongno, null, null, null);  
					holder.tvResultc.setCompoundDrawables(normal, null, null, null); 
					holder.tvResultd.setCompoundDrawables(normal, null, null, null); 
				}else if("C".equalsIgnoreCase(userResult)){
					holder.tvResulta.setTextColor(Color.BLACK);
					holder.tvResultb.setTextColor(Color.BLACK);
					holder.tvResultc.setTextColor(Color.BLUE);
					holder.tvResultd.setTextColor(Color.BLACK);
					holder.tvResulta.setCompoundDrawables(normal, null, null, null); 
					holder.tvResultb.setCompoundDrawables(normal, null, null, null);  
					holder.tvResultc.setCompoundDrawables(wrongno, null, null, null); 
					holder.tvResultd.setCompoundDrawables(normal, null, null, null); 
				}else if("D".equalsIgnoreCase(userResult)){
					holder.tvResulta.setTextColor(Color.BLACK);
					holder.tvResultb.setTextColor(Color.BLACK);
					holder.tvResultc.setTextColor(Color.BLACK);
					holder.tvResultd.setTextColor(Color.BLUE);
					holder.tvResulta.setCompoundDrawables(normal, null, null, null); 
					holder.tvResultb.setCompoundDrawables(normal, null, null, null);  
					holder.tvResultc.setCompoundDrawables(normal, null, null, null); 
					holder.tvResultd.setCompoundDrawables(wrongno, null, null, null); 
				}
			}
				
			// A new listener is set on each bind so that a recycled row opens its current News.
			// The News goes to NewsCommentsActivity as the extra "news".
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ShowAnsweredNewsActivity.this,NewsCommentsActivity.class);
					intent.putExtra("news", news);
					startActivity(intent);
				}
			});
			return convertView;
		}
		/**
		 * Caches the six TextViews of a row so getView skips findViewById on recycled rows.
		 */
		private class ViewHolder{
			private TextView tvTitle;
			private TextView tvEndtime;
			private TextView tvResulta;
			private TextView tvResultb;
			private TextView tvResultc;
			private TextView tvResultd;
		} 
	}
	/**
	 * Set to false on the first page change so the pending tab is fetched once. The two
	 * end-of-data flags are set by the worker after a short page and cleared by onRefresh.
	 */
	private boolean isFirstLoadNewsWithoutAnswer = true;
	private boolean isMaxWithAnswer = false;
	private boolean isMaxWithoutAnswer = false;
}
