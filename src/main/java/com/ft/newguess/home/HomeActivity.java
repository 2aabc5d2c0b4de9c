/*
 * Shows the home screen: a pull-to-refresh XListView of news quiz items and a rotating ad image,
 * both filled from the server on the app's thread pool. LoadNewsThread and the ad-fetch runnable
 * report back only by sending Messages to mHandler. mHandler edits the static newsLists on the
 * main thread and notifies NewsListAdapter. Paging follows the page field: loadNewsList resets it
 * to 1, geneItems raises it, and the handler lowers it when that page fails. The adapter calls
 * back through DoNewsthings to guess, comment or share to Weibo, and guessing is gated on
 * app.isLogin().
 */
package com.ft.newguess.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.ft.newguess.ApplicationForNewGuess;
import com.ft.newguess.R;
import com.ft.newguess.customview.XListView;
import com.ft.newguess.entity.AdForOthers;
import com.ft.newguess.entity.News;
import com.ft.newguess.entity.User;
import com.ft.newguess.utils.BitmapUtil;
import com.ft.newguess.utils.ConstantS;
import com.ft.newguess.utils.HttpUtil;
import com.ft.newguess.utils.UIUtil;
import com.sina.weibo.sdk.WeiboSDK;
import com.sina.weibo.sdk.api.IWeiboAPI;
import com.sina.weibo.sdk.api.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.umeng.analytics.MobclickAgent;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.sso.SsoHandler;
import com.weibo.sdk.android.util.AccessTokenKeeper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class HomeActivity extends Activity implements XListView.IXListViewListener,NewsListAdapter.DoNewsthings{
	/**
	 * Static, so the list outlives this activity. In the shown code it is changed only inside
	 * mHandler on the main thread, and the adapter reads it directly, so each change is followed
	 * by notifyDataSetChanged.
	 */
	public static  ArrayList<News> newsLists = new ArrayList<News>();
	private XListView mListView;
	private NewsListAdapter mAdapter;
	/**
	 * Created on the main thread, so handleMessage runs there; what is 0 for a loaded page, -1 for
	 * an exception, 2 for an error or noperiod status and 100 for ads, and arg1 carries the
	 * requested page.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0://获取新闻列表成功
				// Page 1 replaces the list and later pages append to it; arg1 is the page the
				// request asked for. Clearing flag means the blank News header is inserted again
				// after a clear.
				if(msg.arg1==1){
					newsLists.clear();
					mAdapter.flag=false;
				}
				if(msg.obj!=null) newsLists.addAll((ArrayList<News>)msg.obj);
				// An empty News is put at index 0 as a header row on page 1 while the adapter's flag
				// is false.
				if(msg.arg1==1&&mAdapter!=null&&!mAdapter.flag) newsLists.add(0, new News());
				mListView.setVisibility(View.VISIBLE);
				loading.setVisibility(View.GONE);
				mAdapter.notifyDataSetChanged();
				break;
			case -1://访问不到服务器
				// A page that failed to load is asked for again by the next load-more.
				if(msg.arg1==page&&page>1) page--;
				mListView.setVisibility(View.VISIBLE);
				loading.setVisibility(View.GONE);
				mAdapter.notifyDataSetChanged();
				Toast.makeText(HomeActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
				break;
			case 2://访问到服务器获取本期新闻失败
				mListView.setVisibility(View.VISIBLE);
				loading.setVisibility(View.GONE);
				Toast.makeText(HomeActivity.this, "新闻读取失败，请稍后重试", Toast.LENGTH_SHORT).show();
				break;  
			case 3://访问到服务器获取到本期新闻
				// Always a full replace: unlike case 0, it ignores arg1 and clears first.
				newsLists.clear();
				mAdapter.flag=false;
				if(msg.obj!=null) newsLists.addAll((ArrayList<News>)msg.obj);
				if(mAdapter!=null&&! mAdapter.flag) newsLists.add(0, new News());
				mListView.setVisibility(View.VISIBLE);
				loading.setVisibility(View.GONE);
				mAdapter.notifyDataSetChanged();
				break;
			case 100:
				// Ads are appended, not replaced; the first rotation step comes 3 seconds later,
				// and adRunnable then re-posts itself.
				adList.addAll((ArrayList<AdForOthers>)msg.obj);
				postDelayed(adRunnable, 3000);
				break;
				
			default:
				break;
			}
		}
	};
	
	private boolean adRunningFlag=false;
	/**
	 * Moves currentPosition one step around adList and loads that ad's image into ivAdShow through
	 * Volley's ImageLoader, with ic_launcher as both placeholder and error image. Example: with 3
	 * ads and currentPosition 2, the next step shows (2+1)%3 = 0.
	 */
	Runnable adRunnable=new Runnable() {
		@Override
		public void run() {
			adRunningFlag=true;
			if(adList.size()!=0){
				currentPosition = (currentPosition+1)%adList.size();
				ImageLoader mImageLoader=BitmapUtil.getImageLoader(HomeActivity.this);
				ImageLoader.ImageListener listener=ImageLoader.getImageListener(ivAdShow, R.drawable.ic_launcher, R.drawable.ic_launcher);	
				mImageLoader.get(adList.get(currentPosition).getImageUrl(), listener);
				// The loop is posted on mHandler, so the removeCallbacks in onPause stops it; it
				// re-posts only while adList is non-empty.
				mHandler.postDelayed(this, 3000);
			}	
		}
	};
	
	
	private Handler handler;
	private ApplicationForNewGuess app;
	private SsoHandler ssoHandler;
	private Oauth2AccessToken accessToken;//新浪微博的对象
	
	private LinearLayout loading; //加载动画
	private boolean isFirstLoadData=true;
	private boolean shouldCheckLogin=true;
	private ImageView ivAdShow; // 广告显示
	private ArrayList<AdForOthers> adList;
	/**
	 * Index of the ad on screen and of the one a click opens; the modulo in adRunnable keeps it
	 * below adList.size().
	 */
	private int currentPosition; // 记录当前显示的位置
	
	/**
	 * The page last requested. It is raised before a load-more is sent and lowered again if that
	 * page fails, so it runs ahead of the shown data while a request is pending.
	 */
	private int page = 1;//表示当前新闻的页码
	/**
	 * Set on a pool thread by LoadNewsThread when a page comes back short, read on the main thread
	 * by geneItems, and reset only by loadNewsList.
	 */
	private boolean isNewsCountMax = false;//判断是否已经是最后一页
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_home);
		app=(ApplicationForNewGuess) getApplication();
		
		//从Preference中初始化已登录的用户
		if (app.getPref().contains("userId")) {
			// The userId key alone counts as logged in; a missing name or point falls back to ""
			// or "-1".
			User user = new User();
			user.setId(app.getPref().getInt("userId", -1));
			user.setName(app.getPref().getString("userName", ""));
			user.setPoint(app.getPref().getString("userPoint", "-1"));
			app.setUser(user);
			app.setLogin(true);
		}
		
		// Sets up the title bar: its right view gets the past-news background and opens
		// PastNewsActivity, and a left click finishes this activity.
		new UIUtil()
		.setView(new UIUtil.InitView() {
			@Override
			public void Init(View left, View right) {
				right.setBackgroundResource(R.drawable.wangqi_bg);
			}
		})
		.setTopBar(this, "新闻竞猜",true, false)
		.setOnTopViewClickListener(
				new UIUtil.OnTopViewClickListener() {

					@Override
					public void onTopRightClick(View v) {
						startActivity(new Intent(HomeActivity.this,PastNewsActivity.class));
						
					}
					
					@Override
					public void onTopLeftClick() {
						finish();
					}
				});
		// Starts the page-1 request before setupView creates mAdapter and mListView. This works
		// because the reply is handled on the main thread only after onCreate returns.
		loadNewsList();
		setupView();
		// Used only by onRefresh to delay the reload.
		handler = new Handler();
	}
	
	//初始化控件上面的界面信息
	private void setupView(){
		adList=new ArrayList<AdForOthers>();
		mListView = (XListView)findViewById(R.id.home_xlv);
		mListView.setPullLoadEnable(false);
		mAdapter = new NewsListAdapter(this, newsLists);
		mAdapter.setDoInterface(this); // 回调接口
		mListView.setAdapter(mAdapter);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		mListView.setSelection(0);
		// The list stays hidden behind the loading view until mHandler gets a news result of type
		// 0, -1, 2 or 3.
		mListView.setVisibility(View.INVISIBLE);
		loading = (LinearLayout)findViewById(R.id.home_loading);
		loading.setVisibility(View.VISIBLE);
		
		ivAdShow=(ImageView) findViewById(R.id.home_ivAdShow);
		ivAdShow.setScaleType(ImageView.ScaleType.FIT_XY);
		ivAdShow.setOnClickListener(new View.OnClickListener() {//点击广告进行页面跳转
			
			@Override
			public void onClick(View v) {
				// 广告还没有加载出来
				if(adList.isEmpty()) return;
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");   
				Uri content_url = null;
				AdForOthers ad = adList.get(currentPosition);
				if(ad.getPageUrl()!=null&&!"".equals(ad.getPageUrl())&&!"***".equals(ad.getPageUrl())){
					content_url = Uri.parse(adList.get(currentPosition).getPageUrl());
				}else{
					// This fallback is used when pageUrl is null, empty or "***", which the parser
					// stores for a missing pageurl.
					content_url = Uri.parse("http://www.baidu.com");
				}
				intent.setData(content_url);
				// This targets the stock browser activity by its class name, or any browser when
				// the device has no stock browser.
				intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");     
				try {
					startActivity(intent);    
				} catch (ActivityNotFoundException e) {
					startActivity(intent.setComponent(null));
				}
				System.out.println("这里是我的广告");
			}
		});
		// Runs the ad request on the app's pool. A null entity, a failed request or a response
		// that is not a JSON array sends no message, so adList stays empty and the rotation never
		// starts.
		app.getPool().execute(app.getThreadFactory().newThread(new Runnable() {//网络请求广告等信息
					
					@Override
					public void run() {
						try {
							String URL=ConstantS.SERVER_HOST+"interface/advertise/showIndexAdvertise.do";
							ArrayList<NameValuePair> params=new ArrayList<NameValuePair>();
							HttpEntity entity=HttpUtil.getEntity(URL,params , 1);
							if(entity!=null){
								String responseText=EntityUtils.toString(entity);
								Log.i("info", "广告:"+responseText);
								JSONArray array = new JSONArray(responseText);
								ArrayList<AdForOthers> list=new ArrayList<AdForOthers>();
								for(int i=0;i<array.length();i++){
									JSONObject obj=array.getJSONObject(i);
									AdForOthers ad = new AdForOthers();
									// A missing imageurl also becomes "***", and that string goes
									// to the image loader as is.
									ad.setImageUrl(obj.optString("imageurl", "***"));
									ad.setPageUrl(obj.optString("pageurl", "***"));
									list.add(ad);
								}
								Message msg=Message.obtain();
								msg.what=100;
								msg.obj=list;
								mHandler.sendMessage(msg);
							}
						} catch (Exception e) {
						}
					}
			}));
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The rotation stopped in onPause starts again once ads are there.
		if(!adList.isEmpty()){
			// Removing first keeps a single rotation loop pending, even if adRunnable was still
			// queued.
			mHandler.removeCallbacks(adRunnable);
			mHandler.postDelayed(adRunnable, 3000);
		}
		if((newsLists.isEmpty() && !isFirstLoadData) || (app.isClickLogin()&&shouldCheckLogin)){
			shouldCheckLogin=false;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		adRunningFlag=false;
		mHandler.removeCallbacks(adRunnable);
		isFirstLoadData=false;
	}
	
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After this, a LoadNewsThread that finishes sends nothing, because it checks this field
		// before sending.
		mHandler=null;
		System.gc();
	}
	

	/**
	 * 上拉加载更多
	 */
	private void geneItems() {
		// Once a short page has arrived, further pull-ups only show a toast until loadNewsList
		// clears the flag.
		if(isNewsCountMax){
			Toast.makeText(this, "最后一页了", Toast.LENGTH_SHORT).show();
		}else{
			// Example: with pages 1 and 2 shown, this sets page to 3 and asks for 5 items of page
			// 3. If that request throws, case -1 sees arg1 3 equal to page and sets page back to
			// 2.
			++page;
			app.getPool().execute(app.getThreadFactory().newThread(new LoadNewsThread(5, page))); 
		}
	}
	/**
	 * 下拉更新最新新闻
	 */
	private void loadNewsList(){
		// A refresh always restarts at page 1 with 5 items, and case 0 clears the list because
		// arg1 is 1.
		isNewsCountMax = false;
		page = 1;
		app.getPool().execute(app.getThreadFactory().newThread(new LoadNewsThread(5, 1)));
	}
	
	private void onLoad() {
		// Ends both the refresh and the load-more indicators and stamps the header with the
		// current time. It does not wait for the network reply.
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(getTime());
	}
	@SuppressLint("SimpleDateFormat")
	private String getTime() {
		Date date=new Date(System.currentTimeMillis());
		// Uses a 24-hour clock in the default time zone, for example 14:05.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		return sdf.format(date);
	}
	
	@Override
	public void onRefresh() {
		// The reload starts 2 seconds after onRefresh, and the refresh indicator stops at the
		// moment the request starts, not when it ends.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadNewsList();//加载最新新闻
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		geneItems();
		// This notify runs before the new page arrives; the handler notifies again once it does.
		mAdapter.notifyDataSetChanged();//数据
		onLoad();
	}

	/**
	 * 查看新闻内容，转到竞猜
	 */
	@Override
	public void doLookContent(News news, int postion) {
		// Opening an item's content goes straight to the guess screen, with the same login check.
		doGuess(news,postion);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// SSO 授权回调
        if (ssoHandler != null) {
            // Passes the activity result on, so the SSO flow started in doLookHelp can finish its
            // authorization.
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
	}
	
	/**
	 * 求助活动
	 */
	@SuppressWarnings("static-access")
	@Override
	public void doLookHelp(News news) {
		if(!app.isLogin()){
			Toast.makeText(HomeActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
			return;
		}
		// With a valid stored token, the title and the four options are shared as a text post.
		// Otherwise SSO authorization runs and a valid token is saved, but nothing is posted in
		// that call, so the user must tap again.
		accessToken = AccessTokenKeeper.readAccessToken(this);
		IWeiboAPI weiboAPI = WeiboSDK.createWeiboAPI(this,"YOUR_WEIBO_APP_KEY");
		weiboAPI.registerApp();
		if(accessToken.isSessionValid()){	
			TextObject textObject = new TextObject();
			textObject.text = "求答案，急！！！\n"+news.getTitle()+"\nA:"+news.getResulta()+"\nB:"+news.getResultb()+"\nC:"+news.getResultc()+"\nD:"+news.getResultd()+"\n选哪个啊？？？";
			WeiboMessage weiboMessage = new WeiboMessage();
			weiboMessage.mediaObject = textObject;
			SendMessageToWeiboRequest req = new SendMessageToWeiboRequest();
			// The current time in milliseconds serves as the request's transaction id.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = weiboMessage;
			weiboAPI.sendRequest(this, req);
		}else{
			Weibo weibo = Weibo.getInstance("YOUR_WEIBO_APP_KEY", "http://redirect.example/", ConstantS.SINA_WEIBO_SCOPE);
			ssoHandler = new SsoHandler(this, weibo);
			ssoHandler.authorize(new WeiboAuthListener() {
			        @Override
			        public void onWeiboException(WeiboException e) {
			            Toast.makeText(getApplicationContext(), 
			                    "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();            
			        }
			        
			        @Override
			        public void onError(WeiboDialogError e) {
			            Toast.makeText(getApplicationContext(), 
			                    "Auth error : " + e.getMessage(), Toast.LENGTH_LONG).show();
			        }
			        
			        @Override
			        public void onComplete(Bundle bundle) {
			            String token = bundle.getString("access_token");
			            String expires_in = bundle.getString("expires_in");
			            // expires_in is kept as the bundle's string, and only a token the SDK
			            // reports as valid is saved.
			            accessToken = new Oauth2AccessToken(token, expires_in);
			            if(accessToken.isSessionValid()){
			                AccessTokenKeeper.keepAccessToken(HomeActivity.this, accessToken);
			            }
			        }
			        
			        @Override
			        public void onCancel() {
			            Toast.makeText(getApplicationContext(), 
			                   "Auth cancel", Toast.LENGTH_LONG).show();            
			        }
			    }, null);
		}
	}

	@Override
	public void doPingLun(News news) {
		Intent intent = new Intent(this,NewsCommentsActivity.class);
		// Passing News as an extra requires it to be Serializable or Parcelable.
		intent.putExtra("news", news);
		startActivity(intent);
		
	}

	@Override
	public void doGuess(News news, int position) {
		if(!app.isLogin()){
			Toast.makeText(HomeActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(this,NewsGuessActivity.class);
		intent.putExtra("news", news);
		startActivity(intent);
		
	}
	
	/**
	 * 重写掉KeyDown事件，如果连续点击两次返回键，那么退出程序
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// If UIUtil reports the event as handled, it is consumed here; otherwise normal back
		// handling applies.
		if(UIUtil.doubleBackIsExit(keyCode, event, this)){
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * 加载新闻列表的线程类
	 */
	private class LoadNewsThread implements Runnable{
		private int handernum;
		private int count;
		private int page;
		
		/**
		 * count goes out as MaxRow and page as currentPage. This page is the request's own copy,
		 * not the activity's field, and it comes back in msg.arg1.
		 */
		public LoadNewsThread(int count, int page){
			super();
			this.count = count;
			this.page = page;
		}
		@Override
		public void run() {
			// Locking on the activity lets only one request run at a time; replies are sent in the
			// order the requests get the lock.
			synchronized(HomeActivity.this){
				String URL = ConstantS.SERVER_HOST+"interface/news/showListNews.do";
				Message msg =  new Message();
				msg.arg1 = page;
				// This local list shadows the static newsLists, so the worker never touches the
				// shown list; it is handed over as msg.obj.
				ArrayList<News> newsLists = new ArrayList<News>();
				try {
					ArrayList<NameValuePair> params=new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("MaxRow", count+""));
					params.add(new BasicNameValuePair("currentPage", page+""));
					if(app.isLogin()){
						// When logged in, the userId is sent, and each item's userresult is read
						// below with an empty default.
						params.add(new BasicNameValuePair("userId", app.getCurrentUser().getId()+""));
					}					
					HttpEntity entity = HttpUtil.getEntity(URL, params, 1);
					if(entity!=null){
						String responseText = EntityUtils.toString(entity);
						Log.i("info","responseText = "+responseText);
						JSONObject jb = new JSONObject(responseText);
						String status=jb.getString("status");
						// "error" and "noperiod" send 2, a failure to read the news. For a null
						// entity msg.what stays 0 and obj stays null. The handler then takes this
						// as an empty success, and on page 1 the list is cleared down to the header.
						if("error".equals(status)){
							msg.what = 2;

						}else if("noperiod".equals(status)){
							msg.what = 2;

						}else if("success".equals(status)){
							JSONArray array =  jb.getJSONArray("newsInfo");
							System.out.println(array.toString());
							for(int i=0;i<array.length();i++){
								JSONObject obj = (JSONObject) array.get(i);
								// An item with any of these seven keys missing or null is skipped,
								// so a page can hold fewer News than the server sent.
								if(!obj.isNull("id")&&!obj.isNull("title")&&!obj.isNull("resulta")
										&&!obj.isNull("resultb")&&!obj.isNull("resultc")&&!obj.isNull("resultd")&&!obj.isNull("point")){
									News news = new News();
									news.setId(obj.getInt("id"));
									news.setTitle(obj.getString("title"));
									news.setResulta(obj.getString("resulta"));
									news.setResultb(obj.getString("resultb"));
									news.setResultc(obj.getString("resultc"));
									news.setResultd(obj.getString("resultd"));
									news.setPoint((float)obj.getDouble("point"));
									
									if(app.isLogin()){
										news.setUserresult(obj.optString("userresult", ""));
									}
									
									newsLists.add(news);
								}
							}
							// Compares the raw array length, not the kept items. With count 5, a
							// page of 5 entries with one skipped still leaves more pages open,
							// while 4 entries mark the last page.
							if(array.length()<count){
								isNewsCountMax = true;
							}
							msg.what = 0;
							msg.obj = newsLists;
						}
					}					
				} catch (Exception e) {
					// Any throw, whether from HTTP, JSON parsing or a missing status key, becomes
					// -1. arg1 is kept, so the handler can roll page back.
					msg.what = -1;
					e.printStackTrace();
				}
				// Exactly one message is sent on every run, unless the activity is destroyed.
				Handler target = mHandler;
				if(target!=null) target.sendMessage(msg);
			}
		}
	}
}
