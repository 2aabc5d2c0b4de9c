/*
 * Shows the current user's points as an expandable list of months, each month holding its point
 * records, loaded from two server endpoints. Background threads rebuild the shared params list,
 * post it with Util.doPost, parse the JSON arrays and pass the results to mHandler, which updates
 * the list on the main thread. Opening the screen or pulling down loads the first months, each
 * with a first page of records. Pulling up either requests one more month or, when a month is
 * expanded, a larger first page of that month's records. The expand and collapse listeners keep
 * flag set to the expanded group, so load-more knows which of these to do.
 */
package com.ft.newguess.percenter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.ft.newguess.ApplicationForNewGuess;
import com.ft.newguess.R;
import com.ft.newguess.customview.EXListView;
import com.ft.newguess.entity.MonthPointInfo;
import com.ft.newguess.entity.UsedPointInfo;
import com.ft.newguess.utils.ConstantS;
import com.ft.newguess.utils.UIUtil;
import com.ft.newguess.utils.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements IXListViewListener so that pulling the list down calls onRefresh and pulling it up
 * calls onLoadMore.
 */
public class UserPointInfoActivity extends Activity implements EXListView.IXListViewListener{
	private ApplicationForNewGuess app;

	private  ArrayList<UsedPointInfo> usedPointInfos;
	private String url=ConstantS.SERVER_HOST+"interface/useroperate/showMonthPointInfo.do";
	private String urlUser=ConstantS.SERVER_HOST+"interface/useroperate/showUsedPointInfo.do";
	/**
	 * Shared by every request: each loader clears and refills it just before its doPost, so a
	 * month query and a record query never send each other's fields.
	 */
	private ArrayList<NameValuePair> params=new ArrayList<NameValuePair>();
	private ArrayList<MonthPointInfo> monthPointInfos=new ArrayList<MonthPointInfo>();
	private EXListView mListView;
	MonthUserPointAdapter monthUserPointAdapter;
	private String useId;
	/**
	 * Number of months asked for. It starts at 6, grows by one on each month load-more, and is
	 * stepped back when no new month arrives or the request fails.
	 */
	private int MaxRowMoth=6;
	/**
	 * Records per page. More tells a full page from a short last page by testing for a multiple of
	 * this value.
	 */
	private int MaxRowPage=5;
	/**
	 * Never changed, so every record request asks for page 1 and grows MaxRow instead.
	 */
	private int currentPage=1;
	/**
	 * Index of the expanded group, or -1 when none is open.
	 */
	private int flag=-1;
	private int count=1;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (ApplicationForNewGuess) getApplication();
		setContentView(R.layout.percenter_pointinfo);
		new UIUtil().setTopBar(this, "我的积分", false, true).setOnTopViewClickListener(new UIUtil.OnTopViewClickListener() {
			@Override
			public void onTopRightClick(View v) {
			}
			public void onTopLeftClick() {
				finish();
			}
		});
		// Turns the numeric id into the string sent as the userId parameter.
		useId=app.getCurrentUser().getId()+"";
		System.out.println("获取"+useId);
		initItem();
		mListView = (EXListView) findViewById(R.id.xListView);
		// Removes the default expand arrow from the group rows.
		mListView.setGroupIndicator(null);
		// Enables pull-up, which is what triggers onLoadMore.
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		mListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {// 监听ExpandableListView折叠

					@Override
					public void onGroupCollapse(int groupPosition) {
						// Resetting flag here makes the next load-more add a month rather than
						// records.
						flag = -1;
					}
				});

		mListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {// 监听ExpandableListView展开

					@Override
					public void onGroupExpand(int groupPosition) {
						// 判断用户是否为同一个项目展开
						if (flag == groupPosition) {
							// 用户为同一个项目不在展开
							flag = -1;
						} else {
							if (flag != groupPosition) {
								// 用户为不同项目展开折叠其他项目
								mListView.collapseGroup(flag);
								flag = -1;
							}
							flag = groupPosition;
						}
					}
				});
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session tracking needs onResume and onPause paired in every activity that is
		// counted.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Months query: userId plus how many months to return.
	 */
	public void changeMonthPointInfoParams(String userId,String MaxRow) {
		params.clear();
		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("MaxRow", MaxRow));
	}
	
	/**
	 * Records query for one month, identified by its time string, returning MaxRow records of the
	 * given page.
	 */
	public void changeUsedPointInfoParams(String userId,String MaxRow,String currentPage,String time) {
		params.clear();
		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("MaxRow", MaxRow));
		params.add(new BasicNameValuePair("currentPage", currentPage));
		params.add(new BasicNameValuePair("time", time));
	}
	
	
	/**
	 * Fetches MaxRowMoth months, then one request per month for its first MaxRowPage records. It
	 * posts message 0 with the months only if every request parses, and -1 otherwise.
	 */
	private void initItem(){
		new Thread(){
			public void run() {
				try{
					// Filled here, and put in place of the months shown on the main thread.
					ArrayList<MonthPointInfo> infos=new ArrayList<MonthPointInfo>();
					changeMonthPointInfoParams(useId, MaxRowMoth+"");
					String Json=Util.doPost(params, url);
					JSONArray array=new JSONArray(Json);
					// Each month costs one more request, so the default six months take seven
					// posts in all.
					for(int i=0;i<array.length();i++){
						MonthPointInfo monthPointInfo=new MonthPointInfo();
						JSONObject jsonObject=array.getJSONObject(i);
						monthPointInfo.setTime(jsonObject.getString("time"));
						monthPointInfo.setIncome(jsonObject.getInt("income"));
						monthPointInfo.setPay(jsonObject.getInt("pay"));
						// A fresh list for each month, so months never share their records.
						usedPointInfos=new ArrayList<UsedPointInfo>();
						changeUsedPointInfoParams(useId, MaxRowPage+"", currentPage+"",jsonObject.getString("time"));
						String  JsonUser=Util.doPost(params, urlUser);
						JSONArray  arrayUser=new JSONArray(JsonUser);
						System.out.println(arrayUser.toString());
						for(int j=0;j<arrayUser.length();j++){
							UsedPointInfo usedPointInfo=new UsedPointInfo();
							JSONObject jsonUser=arrayUser.getJSONObject(j);
							usedPointInfo.setUsername(jsonUser.getString("username"));
							usedPointInfo.setPoint(jsonUser.getInt("point"));
							usedPointInfo.setTime(jsonUser.getString("time"));
							usedPointInfo.setType(getType(jsonUser.getString("type")));
							usedPointInfo.setTotal(jsonUser.optInt("totalpoint",-1));
							usedPointInfos.add(usedPointInfo);
						}
						monthPointInfo.setUsedPointInfos(usedPointInfos);
						infos.add(monthPointInfo);
					}
					mHandler.sendMessage(mHandler.obtainMessage(0, infos));
				}catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(-1);
				}
				
			};
		}.start();
	}

	/**
	 * Ends both the pull-down and pull-up indicators and sets the refresh-time label.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	/**
	 * Message 0 puts the months in place and creates the adapter, and message 1 adds the month it
	 * carries, if any, and refreshes it, so message 1 assumes initItem has already finished. The
	 * months change only here, on the main thread. Message 2 means there is no more data, and -1
	 * a failed request.
	 */
	Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (msg.obj != null) {
					monthPointInfos.add((MonthPointInfo) msg.obj);
				}
                monthUserPointAdapter.notifyDataSetChanged();
			} else if(msg.what==0){
				monthPointInfos.clear();
				monthPointInfos.addAll((ArrayList<MonthPointInfo>) msg.obj);
				monthUserPointAdapter = new MonthUserPointAdapter(UserPointInfoActivity.this, monthPointInfos);
				mListView.setAdapter(monthUserPointAdapter);
			} else if (msg.what == 2) {
				Toast.makeText(getApplicationContext(), "没有更多数据", Toast.LENGTH_LONG).show();
			} else if (msg.what == -1) {
				Toast.makeText(UserPointInfoActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
			}
		};
	};

	@Override
	public void onRefresh() {
		// Posting through mHandler runs this on the main thread after 200 ms, while the loading
		// itself happens on initItem's own thread.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Resets month paging to the initial six months before reloading; the months
				// shown are replaced when the reload arrives.
				MaxRowMoth=6;
				initItem();
				// Runs straight away, so the indicator stops before the reload has finished.
				onLoad();
			}
		}, 200);
	}

	@Override
	public void onLoadMore() {
		// The 2000 ms delay keeps the load-more indicator visible before More runs on the main
		// thread.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
     			More();
			}
		}, 2000);
	}

	
	/**
	 * Asks for MaxRowMoth months and appends only the last one, e.g. after 6 becomes 7 the seventh
	 * month is added. When fewer months come back there is no further month, and MaxRowMoth goes
	 * back, as it does when the request fails.
	 */
	public void PageMaxRowMoth() {

		new Thread() {
			public void run() {
				try {
					changeMonthPointInfoParams(useId, MaxRowMoth+"");
					String Json = Util.doPost(params, url);
					JSONArray array = new JSONArray(Json);
					// A local count, separate from the field, holding the index of the last month
					// returned.
					int count=array.length()-1;
					if (array.length() == MaxRowMoth) {
						MonthPointInfo monthPointInfo = new MonthPointInfo();
						JSONObject jsonObject = array.getJSONObject(count);
						monthPointInfo.setTime(jsonObject.getString("time"));
						monthPointInfo.setIncome(jsonObject.getInt("income"));
						monthPointInfo.setPay(jsonObject.getInt("pay"));
						usedPointInfos = new ArrayList<UsedPointInfo>();
						changeUsedPointInfoParams(useId, MaxRowPage+"", currentPage+"",jsonObject.getString("time"));
						String JsonUser = Util.doPost(params, urlUser);
						JSONArray arrayUser = new JSONArray(JsonUser);
						for (int j = 0; j < arrayUser.length(); j++) {
							UsedPointInfo usedPointInfo = new UsedPointInfo();
							JSONObject jsonUser = arrayUser.getJSONObject(j);
							usedPointInfo.setUsername(jsonUser.getString("username"));
							usedPointInfo.setPoint(jsonUser.getInt("point"));
							usedPointInfo.setTime(jsonUser.getString("time"));
							usedPointInfo.setType(getType(jsonUser.getString("type")));
							usedPointInfo.setTotal(jsonUser.optInt("totalpoint",-1));
							usedPointInfos.add(usedPointInfo);
						}
						monthPointInfo.setUsedPointInfos(usedPointInfos);
						mHandler.sendMessage(mHandler.obtainMessage(1, monthPointInfo));
					} else {
						MaxRowMoth--;
						mHandler.sendEmptyMessage(2);
					}
				} catch (Exception e) {
					e.printStackTrace();
					MaxRowMoth--;
					mHandler.sendEmptyMessage(-1);
				}
			};
		}.start();
	}

	public void More() {
		// With no group expanded, load-more adds a month; otherwise it adds records to the
		// expanded month.
		if(flag==-1){
			MaxRowMoth++;
			PageMaxRowMoth();
			System.out.println("我进来了1");
		}else{
		new Thread(){
			public void run() {
				MonthPointInfo monthPointInfo = monthPointInfos.get(flag);
				// A size that is a multiple of MaxRowPage means the last page came back full. For
				// example, 5 records give count 2 and a request for 10, while 7 records mean the
				// last page was short and message 2 is sent. Zero records give count 1 and a
				// request for 5.
				if (monthPointInfo.getUsedPointInfos().size()%MaxRowPage==0) {
					count=(monthPointInfo.getUsedPointInfos().size()/MaxRowPage)+1;
					ArrayList<UsedPointInfo> arrayList = new ArrayList<UsedPointInfo>();
					// Asks for all count*MaxRowPage records as page 1, so the result replaces the
					// month's list rather than being appended.
					changeUsedPointInfoParams(useId, count*MaxRowPage+"", currentPage+"",
							monthPointInfo.getTime());
					// Obtained with no obj, so message 1 from here only makes the handler refresh
					// the adapter.
					Message message = mHandler.obtainMessage();
					try {
						String JsonUser = Util.doPost(params, urlUser);
						JSONArray arrayUser = new JSONArray(JsonUser);
						// Getting back the same number of records means the server has no more; the
						// main thread says so.
						if(monthPointInfo.getUsedPointInfos().size()==arrayUser.length()){
							mHandler.sendEmptyMessage(2);
							return;
						}
						for (int j = 0; j < arrayUser.length(); j++) {
							UsedPointInfo usedPointInfo = new UsedPointInfo();
							JSONObject jsonUser = arrayUser.getJSONObject(j);
							usedPointInfo.setUsername(jsonUser
									.getString("username"));
							usedPointInfo.setPoint(jsonUser.getInt("point"));
							usedPointInfo.setTime(jsonUser.getString("time"));
							usedPointInfo.setType(getType(jsonUser
									.getString("type")));
							// totalpoint may be absent; -1 is stored then, as the other loaders do.
							usedPointInfo.setTotal(jsonUser
									.optInt("totalpoint",-1));
							arrayList.add(usedPointInfo);
						}
						// The expanded month now holds the larger list, which the adapter shows
						// after notifyDataSetChanged.
						monthPointInfo.setUsedPointInfos(arrayList);
						message.what=1;
					}catch (Exception e) {
						message.what=-1;
						e.printStackTrace();
					}
					mHandler.sendMessage(message);
				}else{
					mHandler.sendEmptyMessage(2);
				}
				
			}
		}.start();
		}
		// Called as soon as the request starts, without waiting for its result.
		onLoad();
	}
	
	/**
	 * Maps each known server code, compared after trimming, to its display label. Any other code
	 * is returned exactly as it was received, untrimmed.
	 */
	public String getType(String type){
		if(type.trim().equals("getpoint")){
		   type="登陆领取积分";
		}else if(type.trim().equals("sharesoftware")){
		   type="分享软件";
		}else if(type.trim().equals("order")){
			type="兑换商品";
		}else if(type.trim().equals("buypoint")){
			type="购买积分";
		}else if(type.trim().equals("answernews")){
			type="回答问题(公布)";
		}else if(type.trim().equals("answernewsNoResult")){
			type="回答问题(未公布)";
		}else if(type.trim().equals("answerTimelynews")){
			type="及时问题";
		}
		return type;
	}

}
