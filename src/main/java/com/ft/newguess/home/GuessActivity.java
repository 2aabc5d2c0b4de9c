/*
 * Runs a news quiz screen. LoadNewsThread fetches up to five news items, each with four choices,
 * on the application's pool and posts them to mHandler on the main thread. The screen then shows
 * one item at a time, indexed by currentPostion into newsLists. Tapping a choice records it
 * locally and, if the item was unanswered, sends it through submit and GuessNewsThread;
 * submitHandler then updates the user's points or clears the answer. After aimn finishes, the
 * screen moves to the next item, and once the position passes the list end, setContent fetches
 * another batch through geneItems. A help button slides two icons up that share a fixed text to
 * WeChat Moments or Weibo.
 */
package com.ft.newguess.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ft.newguess.ApplicationForNewGuess;
import com.ft.newguess.R;
import com.ft.newguess.entity.News;
import com.ft.newguess.utils.ConstantS;
import com.ft.newguess.utils.HttpUtil;
import com.ft.newguess.utils.UIUtil;
import com.sina.weibo.sdk.WeiboSDK;
import com.sina.weibo.sdk.api.IWeiboAPI;
import com.sina.weibo.sdk.api.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.umeng.analytics.MobclickAgent;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.sso.SsoHandler;
import com.weibo.sdk.android.util.AccessTokenKeeper;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every view callback and both handlers run on the main thread, but isNewsCountMax is also written
 * from a pool thread by LoadNewsThread.
 */
public class GuessActivity extends Activity {
	/**
	 * Index of the item on screen. The end of aimn can raise it to newsLists.size(), and
	 * setContent treats that as the signal to fetch the next batch.
	 */
	private int currentPostion=0;// 记录新闻的位置
	private ImageView ivnext;// 下次的图片
	private ImageView ivprevious;// 上一次的图片
	private TextView textViewTitle;// 标题
	private TextView textViewa;// a
	private TextView textViewb;// b
	private TextView textViewc;// c
	private TextView textViewd;// d
	private ProgressBar pb;// 加载进度条
	private ImageView ivlogo;// logo图片
	private ImageView ivpinglun;// 评论
	private Animation aimn;//动画
	private LinearLayout linearLayout;// 主页面布局
	ApplicationForNewGuess app;//自定义类
	/**
	 * Reset to false by loadNewsList and set to true by LoadNewsThread when a reply holds fewer
	 * entries than requested; geneItems checks it before fetching again.
	 */
	private boolean isNewsCountMax = false;//是否已加载完所有新闻
	private ImageView ivhelp;///帮助
	private ImageView ivhelp2 ; //分享到微信
	WindowManager wm;
	int width;
	/**
	 * True while the two share icons are raised above the help button; set only in the slide
	 * animations' end callbacks.
	 */
	private boolean shareMenuOpen=false;
	/**
	 * Number of answered items in the current batch, filled by countAnswered and used by
	 * setContent to pull currentPostion back.
	 */
	private int answeredCount;
	/**
	 * Makes the pre-draw listener place the share icons only on its first pass.
	 */
	private boolean hasMeasured;
	private ImageView iv_help3;//分享到微博
	private IWXAPI wxapi;//微信分享
	private IWeiboAPI weiboAPI;//微博分享
	
	/**
	 * Read from AccessTokenKeeper in onCreate and replaced when Weibo SSO authorization completes;
	 * its session validity decides whether the Weibo icon shares or asks for authorization.
	 */
	private  Oauth2AccessToken  accessToken;
	// 加载出来的新闻的集合
	public ArrayList<News> newsLists = new ArrayList<News>();
	// 用来判断是否到管理员发的新闻的最后一条新闻
	private boolean isLast = false;
	/**
	 * web层传过来的新闻，显示新闻
	 */
	private News news;

	// 加载数据分页
	private int page;
	TranslateAnimation translateAnimation;//动画
	TranslateAnimation translateAnimation1;
	TranslateAnimation translateAnimation2;
	TranslateAnimation translateAnimation3;
	
	/**
	 * Created in a field initializer on the main thread, so it runs there. It receives
	 * LoadNewsThread's result: what 0 with a list, -1 after an exception, or 1 with a message text
	 * and a toast length in arg1.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 如果成功请求数据
				// Only a message carrying a list changes the UI. A what of 0 left without obj when
				// status matched no branch is skipped.
				if (msg.obj!=null) {
					// 恢复可以点击状态
					setNoEnable(true);
					// 清空新闻集合
					newsLists.clear();
					// answeredCount is reset only here, when a new batch arrives; countAnswered adds to it
					// without clearing, so it must start at zero before each batch is counted.
					answeredCount=0;
					
					// 加载从web次过来的数据另外赋给新闻集合
					newsLists.addAll((ArrayList<News>) msg.obj);
					// Every entry of the batch may have been left out; then there is nothing to show.
					if (newsLists.isEmpty()) {
						Toast.makeText(GuessActivity.this, "亲,你已经没有题咯！", Toast.LENGTH_LONG).show();
						GuessActivity.this.finish();
						break;
					}
					// A batch shorter than the position carried over from the last one shows its
					// last item.
					if (currentPostion >= newsLists.size()) {
						currentPostion = newsLists.size() - 1;
					}
					// 显示新闻找个
					setContent();
					// 显示新闻的主页面布局
					linearLayout.setVisibility(View.VISIBLE);
					// 在请求数据是显示请求数据动画
					pb.setVisibility(View.GONE);
					// 从web层获取新闻并让用户选择过后的新闻
					news = newsLists.get(currentPostion);
					// Highlights any saved answer and enables the four choices only when the item
					// is still unanswered.
					userIsSelect(news);
					// 将翻页按钮恢复可用状态
					setNoNext(true);
				}
				break;
			// Sets the text and falls through to case 1. arg1 is still 0 here, which is
			// Toast.LENGTH_SHORT; the "error" and "noperiod" replies also leave it at 0.
			case -1:// 请求失败
				msg.obj="服务器异常";
			case 1:// 没有题：提示后关闭界面
				Toast.makeText(GuessActivity.this, (String) msg.obj, msg.arg1).show();
				GuessActivity.this.finish();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_newsguess);
		
		accessToken=AccessTokenKeeper.readAccessToken(this);
		
		weiboAPI=WeiboSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		weiboAPI.registerApp();//微博分享
		
		
		wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		wxapi.registerApp("YOUR_WECHAT_APP_ID");//微信分享
		currentPostion=0;
		
		wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);   
    width =  wm.getDefaultDisplay().getWidth()/4;       

		
		
		// 将自定义的全局ApplicationForNewGuess赋值
		app = (ApplicationForNewGuess) getApplication();
		// 设置标题
		new UIUtil().setView(new UIUtil.InitView() {
			@Override
			public void Init(View left, View right) {
				right.setBackgroundResource(R.drawable.wangqi_bg);
			}
		}).setTopBar(this, "新闻竞猜", false, false).setOnTopViewClickListener(new UIUtil.OnTopViewClickListener() {
			
			@Override
			public void onTopRightClick(View v) {
				Intent intent = new Intent(GuessActivity.this,PastNewsActivity.class);
				startActivity(intent);
			}
			
			@Override
			public void onTopLeftClick() {
				GuessActivity.this.finish();
			}
		});
		init();// 初始化组件
		loadNewsList();// 加载新闻集合
	}

	/**
	 * 创建线程加载新闻
	 */
	private void loadNewsList() {
		isNewsCountMax = false;
		page = 1;
		app.getPool().execute(app.getThreadFactory().newThread(
				new LoadNewsThread(5, 1)));
	}

	/**
	 * 设置新闻控件可用不可用
	 * 
	 * @param flag
	 */
	public void setNoEnable(boolean flag) {
		textViewa.setEnabled(flag);
		textViewb.setEnabled(flag);
		textViewc.setEnabled(flag);
		textViewd.setEnabled(flag);
	}

	/**
	 * 设置上一次和下一次可用和不可用
	 * 
	 * @param flag
	 */
	public void setNoNext(boolean flag) {
		ivnext.setEnabled(flag);
		ivprevious.setEnabled(flag);
		ivhelp.setEnabled(flag);
		ivpinglun.setEnabled(flag);
	}

	/**
	 * 初始化View控件
	 */
	public void init() {
		ivlogo = (ImageView) findViewById(R.id.iv_logo);
		textViewTitle = (TextView) findViewById(R.id.tv_titile);
		textViewa = (TextView) findViewById(R.id.tv_a);
		textViewb = (TextView) findViewById(R.id.tv_b);
		textViewc = (TextView) findViewById(R.id.tv_c);
		textViewd = (TextView) findViewById(R.id.tv_d);
		ivhelp2=(ImageView) findViewById(R.id.iv_help2);
		setNoEnable(false);// 设置选择按钮不能点击

		ivprevious = (ImageView) findViewById(R.id.iv_previous);
		ivnext = (ImageView) findViewById(R.id.iv_next);
		ivhelp=(ImageView) findViewById(R.id.iv_help);
		ivpinglun=(ImageView) findViewById(R.id.iv_pinglun);
		iv_help3=(ImageView) findViewById(R.id.iv_help3);
		setNoNext(false);// 设置翻页按钮不能点击
		
		linearLayout = (LinearLayout) findViewById(R.id.line);
		linearLayout.setVisibility(View.GONE);// 设置主页面布局为隐藏的

		pb = (ProgressBar) findViewById(R.id.pb_logo);
		pb.setVisibility(View.VISIBLE);
		

		ViewTreeObserver vto = ivhelp.getViewTreeObserver();
		// Before the first frame, sets both share icons' left margins to the help button's x
		// position in the window, so they rise straight above it. This relies on the icons having
		// FrameLayout parameters. Returning true lets drawing go ahead.
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				if (!hasMeasured) {
					int[] po = new int[2];
					ivhelp.getLocationInWindow(po);
					FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) ivhelp2
							.getLayoutParams();
					layoutParams.leftMargin = po[0];
					ivhelp2.setLayoutParams(layoutParams);
					FrameLayout.LayoutParams layoutParam = (FrameLayout.LayoutParams) iv_help3
							.getLayoutParams();
					layoutParam.leftMargin = po[0];
					iv_help3.setLayoutParams(layoutParam);
					hasMeasured = true;
				}
				return true;
			}
		});
		/**
		 * 分享到微信
		 */
		ivhelp2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				   // Sends ConstantS.SHARING as a plain text message to the WeChat Moments
				   // timeline; buildTransaction("text") gives each request its own id.
				   WXTextObject textObj = new WXTextObject();  
			        textObj.text =ConstantS.SHARING;  
			      
			      
			        WXMediaMessage msg = new WXMediaMessage();    
			        msg.mediaObject = textObj;  
			      
			      
			        msg.description = "新闻猜猜猜";  
			      
			      
			        SendMessageToWX.Req req = new SendMessageToWX.Req();  
			        req.transaction = buildTransaction("text");  
			        req.message = msg;  
			        req.scene = SendMessageToWX.Req.WXSceneTimeline;  
			      
			      
			        wxapi.sendReq(req);  
			}
		});
		
		/**
		 * 分享到微博
		 */
		iv_help3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With a valid token, this shares the same text to Weibo. Without one, it starts
				// SSO authorization instead, and onComplete only stores the new token, so the user
				// must tap again to share. The error and cancel callbacks do nothing.
				if (accessToken.isSessionValid()) {
					 // 1. 创建微博分享消息对象
			        TextObject textObject = new TextObject();
			        textObject.text =ConstantS.SHARING; 
			         
			        WeiboMessage weiboMessage = new WeiboMessage();
			        weiboMessage.mediaObject = textObject;
			       
			        
			        // 2. 初始化从第三方到微博的消息请求
			        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
			        // 用transaction唯一标识一个请求
			        request.transaction = String.valueOf(System.currentTimeMillis());
			        request.message = weiboMessage;
			       
			        weiboAPI.sendRequest(GuessActivity.this, request);
					
				
				}else {
					Toast.makeText(GuessActivity.this, "请先授权", Toast.LENGTH_SHORT).show();
					Weibo weibo = Weibo.getInstance("YOUR_WEIBO_APP_KEY", "http://redirect.example/", ConstantS.SINA_WEIBO_SCOPE);
					SsoHandler ssoHandler = new SsoHandler(GuessActivity.this, weibo);
					ssoHandler.authorize(new    WeiboAuthListener()  {  
					  
					    @Override  
					    public  void  onComplete(Bundle values)  {  
					        // 从 Bundle 中解析 Token  
					       String token =  values.getString( "access_token" ); 
					        String expires_in = values.getString("expires_in");  
					      accessToken=new Oauth2AccessToken(token, expires_in);
					       AccessTokenKeeper.keepAccessToken(GuessActivity.this, accessToken); 
					    }  
					    @Override  
					    public  void  onWeiboException(WeiboException  e) {  
					    }  
					  
					    @Override  
					    public  void  onError(WeiboDialogError  e)  {  
					    }  
					  
					    @Override  
					    public  void  onCancel()  {  
					    }  
					} , null);
					
					
				}
			}
		});
		
		// Plays on the answer badge after each choice; its end callback is what moves the quiz to
		// the next item.
		aimn = AnimationUtils.loadAnimation(this, R.anim.submit);
		aimn.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Increments the position and takes the new item only while it is inside the list.
				// Example: with 5 items and index 4 answered, the position becomes 5 and news
				// stays on item 4. setContent then finds 5 out of range and fetches a new batch.
				ivlogo.setVisibility(View.GONE);
				currentPostion++;
				if (newsLists.size()>currentPostion) {
					news = newsLists.get(currentPostion);
				}
				userIsSelect(news);
				setContent();
				if (news.getUserresult()!=null&&!"".equals(news.getUserresult())) {
					setNoEnable(false);
				}else {
					setNoEnable(true);
				}
				
			}
		});
		// Choices are disabled first so a second tap cannot fire during the animation. The answer
		// is sent to the server only when the item had none. It is stored on the News object
		// before the reply, and submitHandler clears it again if the submission fails.
		textViewa.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setNoEnable(false);
				news = newsLists.get(currentPostion);
				// 如果还没有答过该题目
				if (news.getUserresult() == null
						|| news.getUserresult().equals("")) {
					submit("a");// 提交给web层
				}
				news.setUserresult("a");
				ivlogo.setImageResource(R.drawable.a);
				ivlogo.setVisibility(View.VISIBLE);
				ivlogo.startAnimation(aimn);
			}
		});
		// Same steps as choice a, with answer "b".
		textViewb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setNoEnable(false);
				news = newsLists.get(currentPostion);
				// 如果还没有答过该题目
				if (news.getUserresult() == null
						|| news.getUserresult().equals("")) {
					submit("b");// 提交给web层
				}
				news.setUserresult("b");
				ivlogo.setImageResource(R.drawable.b);
				ivlogo.setVisibility(View.VISIBLE);
				ivlogo.startAnimation(aimn);
				
			}
		});
		// Same steps as choice a, with answer "c".
		textViewc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setNoEnable(false);
				news = newsLists.get(currentPostion);
				// 如果还没有答过该题目
				if (news.getUserresult() == null
						|| news.getUserresult().equals("")) {
					submit("c");// 提交给web层
				}
				news.setUserresult("c");
				ivlogo.setImageResource(R.drawable.c);
				ivlogo.setVisibility(View.VISIBLE);
				ivlogo.startAnimation(aimn);
				
			}
		});
		// Same steps as choice a, with answer "d".
		textViewd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setNoEnable(false);
				news = newsLists.get(currentPostion);
				// 如果还没有答过该题目
				if (news.getUserresult() == null
						|| news.getUserresult().equals("")) {
					submit("d");// 提交给web层
				}
				news.setUserresult("d");
				ivlogo.setImageResource(R.drawable.d);
				ivlogo.setVisibility(View.VISIBLE);
				ivlogo.startAnimation(aimn);
		
			}
		});

		// 点击下一次图片
		ivnext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentPostion++;// 位置加1

				if (currentPostion == newsLists.size()) {// 如果是已经到了当前页面的最后一个新闻
					currentPostion = newsLists.size() - 1;
					isLast = true;
				}

				if (newsLists.size() > currentPostion) {// 如果当前新闻的位置小于新闻的数量
					// 取出新闻
					news = newsLists.get(currentPostion);
					// 判断用户是否选择过该新闻
					userIsSelect(news);
				}
				System.out.println("我现在的位置是"+currentPostion);
				setContent();

			}

		});

		// 点击上一次图片
		ivprevious.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentPostion--;// 位置减1
				if (currentPostion < 0) {
					currentPostion = 0;
					GuessActivity.this.finish();
				}
				news = newsLists.get(currentPostion);
				userIsSelect(news);
				System.out.println("当前的位置上"+currentPostion);
				setContent();

			}
		});
		
		/**
		 * 查看评论
		 */
		ivpinglun.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					Intent intent=new Intent(GuessActivity.this,NewsCommentsActivity.class);
					intent.putExtra("news", news);
					startActivity(intent);
				
			}
		});
		/**
		 * 帮助
		 */
		ivhelp.setOnClickListener(new View.OnClickListener() {
			
			// A closed menu raises both icons with an overshoot over 300 ms: the first from y+1 to
			// y-99, the second to y-199. Each end callback clears the animation and shifts the
			// view's layout by 100 or 200 pixels so it stays where the animation left it. An open
			// menu runs the reverse slides and hides both icons.
			@Override
			public void onClick(View v) {
				if (!shareMenuOpen) {
					
				translateAnimation = new TranslateAnimation(1, 1, 1, -99f);
				translateAnimation1 = new TranslateAnimation(1, 1, 1, -199f);
				translateAnimation.setInterpolator(new OvershootInterpolator());
				translateAnimation1.setInterpolator(new OvershootInterpolator());
				translateAnimation.setDuration(300);
				translateAnimation.setStartOffset(0);
				translateAnimation1.setDuration(300);
				translateAnimation1.setStartOffset(0);
				ivhelp2.setVisibility(View.VISIBLE);
				iv_help3.setVisibility(View.VISIBLE);
				ivhelp2.startAnimation(translateAnimation);
				iv_help3.startAnimation(translateAnimation1);
				translateAnimation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						ivhelp2.clearAnimation();
						ivhelp2.layout(ivhelp2.getLeft(), ivhelp2.getTop()-100, ivhelp2.getRight(), ivhelp2.getBottom()-100);
						// shareMenuOpen flips only when an animation ends, so a tap while the icons are still
						// moving runs the same direction again.
						shareMenuOpen=true;
					}
				});
				translateAnimation1.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						iv_help3.clearAnimation();
						iv_help3.layout(iv_help3.getLeft(), iv_help3.getTop()-200, iv_help3.getRight(), iv_help3.getBottom()-200);
						shareMenuOpen=true;
					}
				});
				
				
				}else {
					
				
				 // The closing slides run from 1 to 101 and from 1 to 201 pixels, returning each
				 // icon by about its raised distance before its layout is shifted back and it is
				 // set to GONE.
				 translateAnimation2 = new TranslateAnimation(1, 1, 1, 101f);
				 translateAnimation2.setStartOffset(0);
				 translateAnimation3 = new TranslateAnimation(1, 1, 1, 201f);
				 translateAnimation3.setStartOffset(0);
				ivhelp2.startAnimation(translateAnimation2);
				iv_help3.startAnimation(translateAnimation3);
				 translateAnimation2.setDuration(300);
				 translateAnimation3.setDuration(300);
				 translateAnimation2.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {}
					
					@Override
					public void onAnimationRepeat(Animation animation) {}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						ivhelp2.clearAnimation();
						ivhelp2.layout(ivhelp2.getLeft(), ivhelp2.getTop()+100, ivhelp2.getRight(), ivhelp2.getBottom()+100);
						ivhelp2.setVisibility(View.GONE);
						shareMenuOpen=false;
					}
				});
				 translateAnimation3.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {}
					
					@Override
					public void onAnimationRepeat(Animation animation) {}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						iv_help3.clearAnimation();
						iv_help3.layout(iv_help3.getLeft(), iv_help3.getTop()+200, iv_help3.getRight(), iv_help3.getBottom()+200);
						iv_help3.setVisibility(View.GONE);
						shareMenuOpen=false;
					}
				});
			}
			}
		});
		
		
	}
	
	/**
	 * Resume and pause are reported to MobclickAgent in pairs so the analytics session matches
	 * this screen's time in front.
	 */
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
	 * 判断用户是否选择过这个选项
	 * 
	 * @param n
	 */
	public void userIsSelect(News n) {
		textViewa.setBackgroundResource(R.drawable.radius_border);
		textViewb.setBackgroundResource(R.drawable.radius_border);
		textViewc.setBackgroundResource(R.drawable.radius_border);
		textViewd.setBackgroundResource(R.drawable.radius_border);
		System.out.println("这个是我选择"+n.getUserresult());
		if (n.getUserresult() != null && !"".equals(n.getUserresult())) {
			String re = n.getUserresult();
			if (re.equals("a")) {
				textViewa.setBackgroundResource(R.drawable.radius_border_chang);
			} else if (re.equals("b")) {
				textViewb.setBackgroundResource(R.drawable.radius_border_chang);
			} else if (re.equals("c")) {
				textViewc.setBackgroundResource(R.drawable.radius_border_chang);
			} else if (re.equals("d")) {
				textViewd.setBackgroundResource(R.drawable.radius_border_chang);
			}
			setNoEnable(false);
		}else {
			setNoEnable(true);
		}

	}
	/**
	 * 生成微信请求的唯一标识
	 * @param type
	 * @return
	 */
	private String buildTransaction(final String type) {
	
	return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * 显示图片文字
	 */
	public void setContent() {
		// 如果当前的位置小于集合中的数量。并且大于零
		if (newsLists.size() - 1 >= currentPostion && currentPostion >= 0) {
			textViewTitle.setText(newsLists.get(currentPostion).getTitle());
			textViewa.setText("\tA\t\t" + newsLists.get(currentPostion).getResulta());
			textViewb.setText("\tB\t\t" + newsLists.get(currentPostion).getResultb());
			textViewc.setText("\tC\t\t" + newsLists.get(currentPostion).getResultc());
			textViewd.setText("\tD\t\t" + newsLists.get(currentPostion).getResultd());
			System.out.println("我在这里");
		} else {
			countAnswered();
			// When currentPostion has run past the batch, it is pulled back by the number of
			// answered items counted in countAnswered. Example: 5 items, 3 answered, position 5 gives
			// 5 - 3 = 2, the index read once the next batch arrives.
			currentPostion=currentPostion-answeredCount;
			System.out.println("我选择过后的位置"+currentPostion);
			setNoNext(false);
			geneItems();
		}
	}
	/**
	 * Adds to answeredCount without clearing it first; it relies on mHandler having set it to zero
	 * when the batch arrived.
	 */
	public void countAnswered() {
		
		for (int i = 0; i < newsLists.size(); i++) {
			if (newsLists.get(i).getUserresult()!=null&&!"".equals(newsLists.get(i).getUserresult())) {
				answeredCount++;
			}
		}
		
	}
	/**
	 * 加载数据
	 */
	private void geneItems() {
		if (isNewsCountMax) {
			Toast.makeText(this, "亲,已经没有题咯！", Toast.LENGTH_SHORT).show();
			setNoNext(true);
		} else {
			linearLayout.setVisibility(View.GONE);
			pb.setVisibility(View.VISIBLE);
			app.getPool().execute(app.getThreadFactory().newThread(
					new LoadNewsThread(5, 1)));
		}
	}
	/**
	 * 代表：加载新闻的线程
	 */
	private class LoadNewsThread implements Runnable{
		// 查询最大的条数
		private int count;
		// 当前的页数
		private int page;
		private int handernum;
		public LoadNewsThread(int count,int page){
			this.count=count;
			this.page=page;
		}
		@Override
		public void run() {
			// A new Message has a what of 0 and no obj. A null entity or an unknown status
			// therefore reaches mHandler as a 0 without a list and is ignored, and the progress
			// bar stays up.
			Message msg=new Message();
			// This local list is filled off the main thread and handed over whole in msg.obj; the
			// activity's own newsLists field is touched only by mHandler.
			ArrayList<News> newsLists = new ArrayList<News>();
			try {
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("MaxRow", count+""));
				params.add(new BasicNameValuePair("currentPage", page+""));
				if(app.isLogin())
					params.add(new BasicNameValuePair("userId", app.getCurrentUser().getId()+""));
				HttpEntity entity = HttpUtil.getEntity(ConstantS.SERVER_HOST
						+ "interface/news/showListNews.do" ,
						params,
						1);
				if(entity!=null){
					String responseText = EntityUtils.toString(entity);
					JSONObject jb = new JSONObject(responseText);
					System.out.println("haha");
					System.out.println(jb.toString());
					String status = jb.getString("status");
					// 如果当前没有题
					if ("error".equals(status)) {
						
						// 1 has the handler show the text, for arg1's duration, and close the
						// screen on the main thread.
						msg.what=1;
						msg.obj="亲,当前题还没有咯！";
					} else if("noperiod".equals(status)){
						
						msg.what=1;
						msg.obj="亲,当期已经没有题咯！";
					}  else if ("success".equals(status)) {
					
						JSONArray array = jb.getJSONArray("newsInfo");
						// An empty array gets a long toast and closes the screen. It returns right
						// after sending so the same Message is not sent a second time at the end
						// of run().
						if (array.length() == 0) {
							
							msg.what=1;
							msg.obj="亲,你已经没有题咯！";
							msg.arg1=Toast.LENGTH_LONG;
							mHandler.sendMessage(msg);
							return;
						}
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = (JSONObject) array.get(i);
							// An entry lacking any of the seven fields is skipped, so the list can
							// be shorter than the array or empty; mHandler handles the empty case.
							if ( !obj.isNull("id")&&!obj.isNull("title")
									&&!obj.isNull("resulta")&&!obj.isNull("resultb")
									&&!obj.isNull("resultc")&&!obj.isNull("resultd")
									&&!obj.isNull("point")) {
								News news = new News();
								news.setId(obj.getInt("id"));
								news.setTitle(obj.getString("title"));
								news.setResulta(obj.getString("resulta"));
								news.setResultb(obj.getString("resultb"));
								news.setResultc(obj.getString("resultc"));
								news.setResultd(obj.getString("resultd"));
								news.setPoint((float)obj.getDouble("point"));
								// A saved answer is read only for a logged-in user, defaulting to
								// "" so the item counts as unanswered.
								if(app.isLogin())
									news.setUserresult(obj.optString("userresult",""));
								newsLists.add(news);
							}
						}
//						 如果本次查询到的新闻数量小于最大的查询条数
						if (array.length() < count) {//此时数据已加载完
							isNewsCountMax = true;
						}
						msg.what=0;
						msg.obj=newsLists;
					}
				}
			} catch (Exception e) {
				msg.what=-1;
				e.printStackTrace();
			}
			mHandler.sendMessage(msg);
		}
		
	}
	
/**
 * 提交答案的线程
 */
	public void submit(String result){
		app.getPool().execute(app.getThreadFactory().newThread(
				new GuessNewsThread(result)));
	}
	private class GuessNewsThread implements Runnable{
		private String result;
		// The news answered, taken when submit() is called: the end of aimn moves the
		// activity's news field on to the next item, maybe before run() executes.
		private News news = GuessActivity.this.news;
		public GuessNewsThread(String result) {
			this.result=result;
		}
		@Override
		public void run() {
			Message msg=Message.obtain();
			// -1 unless a reply says otherwise; it carries the news so its answer can be taken
			// back.
			msg.what=-1;
			msg.obj=news;
			try {
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userId",app.getCurrentUser().getId()+""));
				params.add(new BasicNameValuePair("newsId",news.getId()+""));
				params.add(new BasicNameValuePair("userresult",result));
				HttpEntity entity = HttpUtil.getEntity(ConstantS.SERVER_HOST
						+ "interface/useroperate/answerNews.do", params,
						1);
				if (entity != null) {
					String responseText = EntityUtils.toString(entity);
					Log.i("info", responseText);
					JSONObject obj = new JSONObject(responseText);
					System.out.println(obj.toString());
					String status = obj.optString("status","");
					// "answersuccess" turns the message into 0 carrying the new point total, or -1
					// when userpoint is missing. "pointnotenough" gives 1. Any other status keeps
					// -1, with the news still in obj.
					if ("answersuccess".equals(status)) {
						msg.what=0;
						msg.obj = obj.optInt("userpoint",-1);
					}else if("pointnotenough".equals(status)){
						msg.what=1;
					}else {
						msg.what=-1;
					}
				}
				
				
			} catch (Exception e) {
				msg.what=-1;
				e.printStackTrace();
			}
			submitHandler.sendMessage(msg);
		}
		
	}
	/**
	 * Runs on the main thread. On 0 it stores the returned points on the current user as a string,
	 * e.g. 120 becomes "120". On 1 it closes the screen. On -1 it clears the failed item's answer,
	 * and redraws the choices only if that same object is still shown, so the user can answer it
	 * again.
	 */
	private Handler submitHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				int point = (Integer) msg.obj;
				app.getCurrentUser().setPoint(point+"");
				Toast.makeText(GuessActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
				break;
				
			case 1:
				Toast.makeText(GuessActivity.this, "亲,您的积分不足", Toast.LENGTH_LONG).show();
				GuessActivity.this.finish();
				break;
			case -1:// 提交失败：撤销本地的答案，可以再答
				((News) msg.obj).setUserresult("");
				if (msg.obj == news) {
					userIsSelect(news);
				}
				Toast.makeText(GuessActivity.this, "提交失败，请稍后重试", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
}
