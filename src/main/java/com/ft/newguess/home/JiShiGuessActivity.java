/*
 * Runs a quiz over timely news items, each with four choices, and also offers text sharing to
 * WeChat Moments and Weibo. onCreate sets up the two share SDKs and the top bar. init wires the
 * views, and loadNewsList then starts a LoadNewsThread on the application's pool. That thread's
 * result comes back through mhandler, which appends to newsLists and shows the item at
 * currentPostion. Tapping a choice marks it, starts a GuessNewsThread and plays the score
 * animation; the end of that animation advances currentPostion, and the server's verdict arrives
 * separately through submitHandler. newsLists, currentPostion, news, page and isNewsCountMax are
 * shared across these paths, and the worker threads report back to the UI thread only through the
 * two handlers.
 */
package com.ft.newguess.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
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
import com.ft.newguess.entity.JiShiNews;
import com.ft.newguess.setting.AlipayActivity;
import com.ft.newguess.utils.ConstantS;
import com.ft.newguess.utils.HttpUtil;
import com.ft.newguess.utils.UIUtil;
import com.ft.newguess.utils.UIUtil.InitView;
import com.ft.newguess.utils.UIUtil.OnTopViewClickListener;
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

public class JiShiGuessActivity extends Activity
{

	private ImageView ivhelp;
	/**
	 * ivlogo is a TextView used as the answer mark: it shows "+points" for a right pick or the x
	 * drawable for a wrong one while the submit animation plays.
	 */
	private TextView textViewa, textViewb, textViewc, textViewd, ivlogo;
	private ImageView ivnext, ivprevious;
	/**
	 * Loaded from R.anim.submit; its end listener is what moves the quiz on to the next item after
	 * a choice is tapped.
	 */
	private Animation animation;
	// 分享按钮是否已弹出
	private boolean shareMenuOpen = false;
	private TextView textViewTitle;

	// 新闻集合
	public ArrayList<JiShiNews> newsLists = new ArrayList<JiShiNews>();
	// 当前对象
	private JiShiNews news;
	/**
	 * Index into newsLists of the item on screen. It can step one past the end, because the next
	 * button and the animation increment it before checking; setContent then asks for more items.
	 */
	private int currentPostion;
	/**
	 * isNewsCountMax turns true once a page returns fewer entries than requested, and geneItems
	 * then stops asking the server. hasMeasured makes the pre-draw positioning of the share
	 * buttons run only once.
	 */
	private boolean isNewsCountMax = false, hasMeasured = false;
	// 当前页
	private int page;

	private ImageView ivpinglun;
	private ProgressBar pb;
	private LinearLayout linearLayout;

	private ApplicationForNewGuess app;

	private IWXAPI wxapi;

	// 微信分享
	private ImageView ivhelp2;

	// 分享按钮弹出与收回的动画
	TranslateAnimation translateAnimation;
	TranslateAnimation translateAnimation1;
	TranslateAnimation translateAnimation2;
	TranslateAnimation translateAnimation3;

	// 微博分享
	private IWeiboAPI weiboAPI;
	private ImageView iv_help3;
	/**
	 * Read from storage in onCreate and replaced when Weibo SSO authorisation completes, so the
	 * Weibo share button can decide whether to share directly or authorise first.
	 */
	private Oauth2AccessToken accessToken;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_jishinewsguess);

		accessToken = AccessTokenKeeper.readAccessToken(this);

		weiboAPI = WeiboSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		weiboAPI.registerApp();

		// 初始化微信
		wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", true);
		// Both SDK handles are created and registered once here, because the share click handlers
		// set up in init reuse them.
		wxapi.registerApp("YOUR_WEIXIN_APP_ID");

		// The first page is appended to an empty list, so index 0 is the first item mhandler
		// shows.
		currentPostion = 0;

		app = (ApplicationForNewGuess) getApplication();

		// In the top bar, the left view closes this screen and the right view, given the wangqi_bg
		// background, opens PastNewsActivity.
		new UIUtil().setView(new InitView()
		{

			@Override
			public void Init(View leftcView, View rightView)
			{
				rightView.setBackgroundResource(R.drawable.wangqi_bg);

			}
		}).setTopBar(this, "疯狂送分", false, true).setOnTopViewClickListener(new OnTopViewClickListener()
		{

			@Override
			public void onTopRightClick(View paramView)
			{
				startActivity(new Intent(JiShiGuessActivity.this, PastNewsActivity.class));

			}

			@Override
			public void onTopLeftClick()
			{
				finish();

			}
		});
		// init must run before loadNewsList, because mhandler and setContent use the views that
		// init looks up.
		init();
		loadNewsList();
	}

	public void init()
	{

		animation = AnimationUtils.loadAnimation(this, R.anim.submit);
		ivhelp2 = (ImageView) findViewById(R.id.iv_help2);
		iv_help3 = (ImageView) findViewById(R.id.iv_help3);
		textViewa = (TextView) findViewById(R.id.tv_a);
		textViewb = (TextView) findViewById(R.id.tv_b);
		textViewc = (TextView) findViewById(R.id.tv_c);
		textViewd = (TextView) findViewById(R.id.tv_d);
		ivprevious = (ImageView) findViewById(R.id.iv_previous);
		ivnext = (ImageView) findViewById(R.id.iv_next);
		ivhelp = (ImageView) findViewById(R.id.iv_help);
		ivpinglun = (ImageView) findViewById(R.id.iv_pinglun);
		// Choices and navigation start disabled and stay so until mhandler receives the first
		// page.
		setNoEnable(false);
		setNoNext(false);
		textViewTitle = (TextView) findViewById(R.id.tv_titile);
		ivlogo = (TextView) findViewById(R.id.iv_logo);
		pb = (ProgressBar) findViewById(R.id.pb_logo);
		linearLayout = (LinearLayout) findViewById(R.id.line);
		// The question area stays hidden and the progress bar stays visible until a page of items
		// has loaded.
		linearLayout.setVisibility(View.GONE);
		pb.setVisibility(View.VISIBLE);

		// 微信分享
		ivhelp2.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View paramView)
			{
				// Shares the fixed ConstantS.SHARING text to the WeChat timeline scene. The
				// transaction id is "text" followed by the current milliseconds.
				WXTextObject textObj = new WXTextObject();
				textObj.text = ConstantS.SHARING;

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

		iv_help3.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// With a valid stored token the text is shared at once. Otherwise a toast asks for
				// authorisation and SSO starts. When it completes, the new token is saved through
				// AccessTokenKeeper, so the next tap goes down the share branch. The error and
				// cancel callbacks do nothing, so the user simply stays unauthorised.
				if (accessToken.isSessionValid())
				{
					TextObject textObject = new TextObject();
					textObject.text = ConstantS.SHARING;

					WeiboMessage weiboMessage = new WeiboMessage();
					weiboMessage.mediaObject = textObject;

					SendMessageToWeiboRequest req = new SendMessageToWeiboRequest();

					// The current time in milliseconds serves as the request's transaction id.
					req.transaction = String.valueOf(System.currentTimeMillis());
					req.message = weiboMessage;

					weiboAPI.sendRequest(JiShiGuessActivity.this, req);
				} else
				{
					Toast.makeText(JiShiGuessActivity.this, "请先授权", Toast.LENGTH_SHORT).show();

					Weibo weibo = Weibo.getInstance("YOUR_WEIBO_APP_KEY", "http://redirect.example/", ConstantS.SINA_WEIBO_SCOPE);

					SsoHandler ssoHandler = new SsoHandler(JiShiGuessActivity.this, weibo);
					ssoHandler.authorize(new WeiboAuthListener()
					{

						@Override
						public void onWeiboException(WeiboException arg0)
						{
						}

						@Override
						public void onError(WeiboDialogError arg0)
						{
						}

						@Override
						public void onComplete(Bundle values)
						{

							String token = values.getString("access_token");
							String expires_in = values.getString("expires_in");

							accessToken = new Oauth2AccessToken(token, expires_in);
							AccessTokenKeeper.keepAccessToken(JiShiGuessActivity.this, accessToken);

						}

						@Override
						public void onCancel()
						{
						}
					}, null);

				}

			}
		});

		// After ivhelp has been laid out, both share buttons get a left margin equal to ivhelp's x
		// position in the window, so they line up with it when they slide up. Returning true lets
		// the draw go ahead; the listener stays registered, and hasMeasured limits the work to the
		// first pass.
		ViewTreeObserver vto = ivhelp.getViewTreeObserver();
		vto.addOnPreDrawListener(new OnPreDrawListener()
		{

			@Override
			public boolean onPreDraw()
			{
				if (!hasMeasured)
				{

					int[] po = new int[2];
					ivhelp.getLocationInWindow(po);

					FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) ivhelp2
							.getLayoutParams();
					layoutParams.leftMargin = po[0];
					ivhelp2.setLayoutParams(layoutParams);

					FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) iv_help3
							.getLayoutParams();
					layoutParams1.leftMargin = po[0];
					iv_help3.setLayoutParams(layoutParams1);

					hasMeasured = true;
				}
				return true;
			}

		});

		// This runs after a choice is tapped and its mark has played. The mark is hidden and the
		// index moves on. news is replaced only while the new index is still inside the list; past
		// the end, setContent calls geneItems to fetch more items.
		animation.setAnimationListener(new AnimationListener()
		{

			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				ivlogo.setVisibility(View.GONE);
				currentPostion++;
				if (newsLists.size() > currentPostion)
				{

					news = newsLists.get(currentPostion);
				}// 用户是否已经选了
				userIsSelect(news);
				setContent();
				// Choices are re-enabled only when the item now held has no stored answer. For
				// example, an item whose server-side userresult was "b" keeps all four choices
				// disabled.
				if (news.getUserresult() != null && !"".equals(news.getUserresult()))
				{
					setNoEnable(false);
				} else
				{
					setNoEnable(true);
				}

			}
		});

		textViewa.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				// Choices are disabled at once so that no second tap can land during the
				// animation. news must be set before showAnswerMark and submit, because both read
				// the field and GuessNewsThread captures it when it is built.
				setNoEnable(false);
				news = newsLists.get(currentPostion);
				showAnswerMark("a");
				// The server is contacted only for a first answer. The local answer is then stored
				// before the reply arrives; submitHandler clears it again if the submit fails.
				if (news.getUserresult() == null || news.getUserresult().equals(""))
				{

					submit("a");
				}
				news.setUserresult("a");
				ivlogo.setVisibility(View.VISIBLE);
				ivlogo.startAnimation(animation);

			}
		});
		// Same steps as the A choice, with "b".
		textViewb.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				setNoEnable(false);
				news = newsLists.get(currentPostion);
				showAnswerMark("b");
				if (news.getUserresult() == null || news.getUserresult().equals(""))
				{

					submit("b");
				}
				news.setUserresult("b");
				ivlogo.setVisibility(View.VISIBLE);
				ivlogo.startAnimation(animation);

			}
		});
		// Same steps as the A choice, with "c".
		textViewc.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				setNoEnable(false);
				news = newsLists.get(currentPostion);
				showAnswerMark("c");
				if (news.getUserresult() == null || news.getUserresult().equals(""))
				{

					submit("c");
				}
				news.setUserresult("c");
				ivlogo.setVisibility(View.VISIBLE);
				ivlogo.startAnimation(animation);

			}
		});
		// Same steps as the A choice, with "d".
		textViewd.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				setNoEnable(false);
				news = newsLists.get(currentPostion);
				showAnswerMark("d");
				if (news.getUserresult() == null || news.getUserresult().equals(""))
				{

					submit("d");
				}
				news.setUserresult("d");
				ivlogo.setVisibility(View.VISIBLE);
				ivlogo.startAnimation(animation);

			}
		});

		ivprevious.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Stepping back from the first item clamps the index to 0 and closes the screen.
				currentPostion--;
				if (currentPostion < 0)
				{
					currentPostion = 0;
					finish();
				}
				news = newsLists.get(currentPostion);
				userIsSelect(news);
				System.out.println("当前的位置上" + currentPostion);
				setContent();
			}
		});

		ivnext.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Example: with 5 items and index 4, the index becomes 5. Because 5 is not less
				// than the size, news stays unchanged and setContent falls through to geneItems.
				// geneItems either loads the next page or, when none remain, puts the index back
				// at 4.
				currentPostion++;
				if (newsLists.size() > currentPostion)
				{
					news = newsLists.get(currentPostion);
					userIsSelect(news);
				}
				setContent();

			}
		});

		ivhelp.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Opening slides ivhelp2 up by 100 px (Y runs from 1 to -99) and iv_help3 up by
				// 200 px, with an overshoot. A view animation does not move the view itself, so
				// each end callback clears the animation and shifts the view's layout by the same
				// amount. shareMenuOpen changes only in those callbacks, so a tap during the slide
				// still sees the old state.
				if (shareMenuOpen == false)
				{

					translateAnimation = new TranslateAnimation(
							Animation.ABSOLUTE, 1.0f,
							Animation.ABSOLUTE, 1.0f,
							Animation.ABSOLUTE, 1.0f,
							Animation.ABSOLUTE, -99.0f);

					translateAnimation1 = new TranslateAnimation(
							Animation.ABSOLUTE, 1.0f,
							Animation.ABSOLUTE, 1.0f,
							Animation.ABSOLUTE, 1.0f,
							Animation.ABSOLUTE, -199.0f);

					// 设置动画的插值器（决定动画是以什么样的方式来执行的）
					translateAnimation.setInterpolator(new OvershootInterpolator());
					translateAnimation1.setInterpolator(new OvershootInterpolator());

					// 设置动画执行的时长
					translateAnimation.setDuration(300);
					translateAnimation.setStartOffset(0);// 设置延迟执行的时间，也就是说，延时多长时间来执行动画

					// 设置动画执行的时长
					translateAnimation1.setDuration(300);
					translateAnimation1.setStartOffset(0);

					ivhelp2.setVisibility(View.VISIBLE);
					iv_help3.setVisibility(View.VISIBLE);
					// 开始执行动画
					ivhelp2.startAnimation(translateAnimation);
					iv_help3.startAnimation(translateAnimation1);

					// 给动画添加一个监听
					translateAnimation
							.setAnimationListener(new AnimationListener()
							{

								@Override
								public void onAnimationStart(Animation arg0)
								{

								}

								@Override
								public void onAnimationRepeat(Animation arg0)
								{

								}

								@Override
								public void onAnimationEnd(Animation arg0)
								{
									// 当动画执行完之后执行的操作，这里为调用代码。

									ivhelp2.clearAnimation();

									// 重新指定view的点坐标
									ivhelp2.layout(ivhelp2.getLeft(),
											ivhelp2.getTop() - 100,
											ivhelp2.getRight(),
											ivhelp2.getBottom() - 100);
									shareMenuOpen = true;

								}
							});

					translateAnimation1
							.setAnimationListener(new AnimationListener()
							{

								@Override
								public void onAnimationStart(Animation animation)
								{
								}

								@Override
								public void onAnimationRepeat(Animation animation)
								{
								}

								@Override
								public void onAnimationEnd(Animation animation)
								{
									// 当动画执行完之后执行的操作，这里为调用代码。

									iv_help3.clearAnimation();

									// 重新指定view的点坐标
									iv_help3.layout(iv_help3.getLeft(),
											iv_help3.getTop() - 200,
											iv_help3.getRight(),
											iv_help3.getBottom() - 200);
									shareMenuOpen = true;
								}
							});

				} else
				{
					// Closing runs the reverse: 100 px and 200 px back down (Y from 1 to 101 and
					// 201). The layout is shifted back by the same amounts, and then both buttons
					// are hidden.
					translateAnimation2 = new TranslateAnimation(
							Animation.ABSOLUTE, 1.0f,
							Animation.ABSOLUTE, 1.0f,
							Animation.ABSOLUTE, 1.0f,
							Animation.ABSOLUTE, 101.0f);
					translateAnimation2.setStartOffset(0);

					translateAnimation3 = new TranslateAnimation(
							Animation.ABSOLUTE, 1.0f,
							Animation.ABSOLUTE, 1.0f,
							Animation.ABSOLUTE, 1.0f,
							Animation.ABSOLUTE, 201.0f);
					translateAnimation3.setStartOffset(0);

					ivhelp2.startAnimation(translateAnimation2);

					iv_help3.startAnimation(translateAnimation3);

					translateAnimation2.setDuration(300);
					translateAnimation3.setDuration(300);

					translateAnimation2
							.setAnimationListener(new AnimationListener()
							{

								@Override
								public void onAnimationStart(Animation arg0)
								{

								}

								@Override
								public void onAnimationRepeat(Animation arg0)
								{

								}

								@Override
								public void onAnimationEnd(Animation arg0)
								{

									ivhelp2.clearAnimation();

									// 重新指定view的点坐标
									ivhelp2.layout(ivhelp2.getLeft(),
											ivhelp2.getTop() + 100,
											ivhelp2.getRight(),
											ivhelp2.getBottom() + 100);
									ivhelp2.setVisibility(View.GONE);
									shareMenuOpen = false;

								}
							});

					translateAnimation3
							.setAnimationListener(new AnimationListener()
							{

								@Override
								public void onAnimationStart(Animation animation)
								{

								}

								@Override
								public void onAnimationRepeat(Animation animation)
								{

								}

								@Override
								public void onAnimationEnd(Animation animation)
								{

									iv_help3.clearAnimation();

									// 重新指定view的点坐标
									iv_help3.layout(iv_help3.getLeft(),
											iv_help3.getTop() + 200,
											iv_help3.getRight(),
											iv_help3.getBottom() + 200);
									iv_help3.setVisibility(View.GONE);
									shareMenuOpen = false;
								}
							});

				}

			}
		});

	}

	// 用户是否已经选取了
	public void userIsSelect(JiShiNews n)
	{
		// All four borders are reset first, so a highlight left over from the previous item never
		// remains. Only the stored answer's choice then gets the changed border.
		textViewa.setBackgroundResource(R.drawable.radius_border);
		textViewb.setBackgroundResource(R.drawable.radius_border);
		textViewc.setBackgroundResource(R.drawable.radius_border);
		textViewd.setBackgroundResource(R.drawable.radius_border);
		System.out.println("这个是我选择" + n.getUserresult());
		// Choices are enabled only when no answer is stored. A value other than a to d highlights
		// nothing but still disables them.
		if (n.getUserresult() != null && !"".equals(n.getUserresult()))
		{
			String re = n.getUserresult();
			if (re.equals("a"))
			{
				textViewa.setBackgroundResource(R.drawable.radius_border_chang);
			} else if (re.equals("b"))
			{

				textViewb.setBackgroundResource(R.drawable.radius_border_chang);
			} else if (re.equals("c"))
			{
				textViewc.setBackgroundResource(R.drawable.radius_border_chang);
			} else if (re.equals("d"))
			{
				textViewd.setBackgroundResource(R.drawable.radius_border_chang);
			}
			setNoEnable(false);
		} else
		{
			setNoEnable(true);
		}
	}

	/**
	 * 第一次加载新预言里面的新闻
	 */
	private void loadNewsList()
	{
		// The first request asks for 50 rows of page 1. Later requests from geneItems ask for 5
		// rows per page.
		isNewsCountMax = false;
		page = 1;
		app.getPool().execute(app.getThreadFactory().newThread(new LoadNewsThread(50, 1)));
	}

	/**
	 * 设置内容
	 */
	public void setContent()
	{
		// Fills the title and the four labelled choices when the index lies in [0, size-1].
		// Otherwise, for example an index of 0 on an empty list, navigation is disabled and more
		// items are requested.
		if (newsLists.size() - 1 >= currentPostion && currentPostion >= 0)
		{
			textViewTitle.setText(newsLists.get(currentPostion).getTitle());
			textViewa.setText("\tA\t\t" + newsLists.get(currentPostion).getResulta());
			textViewb.setText("\tB\t\t" + newsLists.get(currentPostion).getResultb());
			textViewc.setText("\tC\t\t" + newsLists.get(currentPostion).getResultc());
			textViewd.setText("\tD\t\t" + newsLists.get(currentPostion).getResultd());

		} else
		{
			setNoNext(false);
			geneItems();
		}
	}

	public void setNoNext(boolean flag)
	{
		// Next, previous, share and comment are enabled or disabled together.
		ivnext.setEnabled(flag);
		ivprevious.setEnabled(flag);
		ivhelp.setEnabled(flag);
		ivpinglun.setEnabled(flag);
	}

	/**
	 * 加载题目
	 */
	private void geneItems()
	{
		// When the last page has already arrived, the user is told there are no more items, and
		// the index goes back to the last item so that the next tap tries again from a valid
		// position.
		if (isNewsCountMax)
		{
			Toast.makeText(this, "亲,已经没有题咯！", Toast.LENGTH_SHORT).show();
			currentPostion = newsLists.size() - 1;
			setNoNext(true);
		} else
		{
			linearLayout.setVisibility(View.GONE);
			pb.setVisibility(View.VISIBLE);
			// page is incremented before the thread is built, so each request asks for the
			// following page. mhandler appends the result and calls setContent, and the
			// out-of-range index now falls inside the list.
			app.getPool().execute(app.getThreadFactory().newThread(new LoadNewsThread(5, ++page)));
		}
	}

	public void setNoEnable(boolean flag)
	{
		// Only the four answer choices are toggled here; navigation is handled by setNoNext.
		textViewa.setEnabled(flag);
		textViewb.setEnabled(flag);
		textViewc.setEnabled(flag);
		textViewd.setEnabled(flag);
	}

	/**
	 * 判断是否正确
	 * 
	 * @param str
	 */
	public void showAnswerMark(String str)
	{

		// The pick is compared with the news field, ignoring case, so "a" matches "A"; callers
		// must set news first. A right pick shows the point value, for example "+5.0" for a float
		// of 5, with no background. A wrong pick shows the x drawable with empty text.
		if (str.equalsIgnoreCase(news.getCorrectresult()))
		{
			ivlogo.setText("+" + news.getPoint());
			ivlogo.setBackgroundResource(0);
		} else
		{
			ivlogo.setText("");
			ivlogo.setBackgroundResource(R.drawable.x);

		}

	}

	/**
	 * 选择完答案之后，提交
	 * 
	 * @param result
	 */
	public void submit(String result)
	{

		// The request runs on the application's pool, in a thread made by its thread factory.
		app.getPool().execute(app.getThreadFactory().newThread(new GuessNewsThread(result)));
	}

	/**
	 * 提交选择
	 */
	private class GuessNewsThread implements Runnable
	{
		/**
		 * The letter the user picked, sent as userresult.
		 */
		private String result;
		// 答题时的题目：动画结束后 news 字段会换成下一题
		private JiShiNews news = JiShiGuessActivity.this.news;

		public GuessNewsThread(String result)
		{
			this.result = result;
		}

		@Override
		public void run()
		{
			// The message starts as a failure that carries the item answered, so any path that
			// gets no usable reply, including a null entity, makes submitHandler undo the local
			// answer.
			Message msg = Message.obtain();
			// 没有成功的回复时为 -1，并带回所答的题以撤销本地答案
			msg.what = -1;
			msg.obj = news;
			try
			{
				// 定义请求参数
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userId", app.getCurrentUser().getId() + ""));
				params.add(new BasicNameValuePair("timelyNewsId", news.getId() + ""));
				params.add(new BasicNameValuePair("userresult", result));
				HttpEntity entity = HttpUtil.getEntity(ConstantS.SERVER_HOST + "interface/useroperate/answerTimelyNews.do", params, 1);
				if (entity != null)
				{
					String responseText = EntityUtils.toString(entity);
					Log.i("info", responseText);
					JSONObject responseObject = new JSONObject(responseText);
					System.out.println(responseObject.toString());
					// 答对
					if ("right".equals(responseObject.optString("status", "")))
					{
						msg.what = 0;
						msg.obj = responseObject.optInt("userpoint", -1);
						// 答错
					} else if ("fault".equals(responseObject.optString("status", "")))
					{
						msg.what = 0;
						msg.obj = responseObject.optInt("userpoint", -1);
					} else if ("pointnotenough".equals(responseObject.optString("status", "")))
					{
						msg.what = 1;
					} else
					{
						msg.what = -1;
					}
				}
			} catch (Exception e)
			{
				// msg.obj was set to the item before the try block, so the failure handler still
				// knows which answer to clear.
				msg.what = -1;
				e.printStackTrace();
			}
			submitHandler.sendMessage(msg);
		}
	}

	private Handler submitHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what)
			{
			// 成功
			case 0:
				// The returned total replaces the current user's points, stored as a string.
				int point = (Integer) msg.obj;
				app.getCurrentUser().setPoint(point + "");
				Toast.makeText(JiShiGuessActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
				break;
			// 积分不足
			case 1:
				// Both buttons close this screen; the positive one opens AlipayActivity first.
				AlertDialog dialog = new AlertDialog.Builder(JiShiGuessActivity.this).setPositiveButton("确定", new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						startActivity(new Intent(JiShiGuessActivity.this, AlipayActivity.class));
						finish();

					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						finish();
					}
				}).create();
				dialog.setTitle("积分不足");
				dialog.setMessage("是否跳转到冲值界面?");
				dialog.show();
				break;
			// 提交失败：撤销本地答案，可以再答
			case -1:
				((JiShiNews) msg.obj).setUserresult("");
				if (msg.obj == news)
				{
					userIsSelect(news);
				}
				Toast.makeText(JiShiGuessActivity.this, "提交失败，请稍后重试", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
	};

	Handler mhandler = new Handler()
	{

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 0:
				// A reply with no list is ignored here. That happens when the status matched no
				// branch, since what then stays at its default of 0 and obj stays null.
				if (msg.obj != null)
				{
					setNoEnable(true);
					// Pages are appended, so earlier indices stay valid. If the list is still
					// empty afterwards, every entry was dropped as incomplete, or none came back,
					// so the screen closes.
					newsLists.addAll((ArrayList<JiShiNews>) msg.obj);
					// 返回的题都不完整时没有可显示的
					if (newsLists.isEmpty())
					{
						Toast.makeText(getApplicationContext(), "亲,现在没有题咯！", Toast.LENGTH_LONG).show();
						finish();
						break;
					}
					setContent();
					linearLayout.setVisibility(View.VISIBLE);
					pb.setVisibility(View.GONE);
					// news and the highlight are refreshed for the current index, then navigation
					// is enabled.
					news = newsLists.get(currentPostion);
					userIsSelect(news);
					setNoNext(true);
				}
				break;
			// 请求失败
			case -1:
				// There is no break, so a failed request falls into case 1 with its text set, and
				// both show a toast and close the screen.
				msg.obj = "服务器异常";
			// 没有题：提示后关闭界面
			case 1:
				Toast.makeText(getApplicationContext(), (String) msg.obj, Toast.LENGTH_LONG).show();
				finish();
				break;

			default:
				break;
			}

		}

	};

	/**
	 * 查询当前时事新闻
	 */
	private class LoadNewsThread implements Runnable
	{
		/**
		 * count is sent as MaxRow; page is the page requested.
		 */
		private int count;
		private int page;

		public LoadNewsThread(int count, int page)
		{
			this.count = count;
			this.page = page;
		}

		@Override
		public void run()
		{
			Message msg = new Message();
			ArrayList<JiShiNews> newsLists = new ArrayList<JiShiNews>();
			try
			{
				// 定义请求参数
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("MaxRow", count + ""));
				params.add(new BasicNameValuePair("currentPage", page + ""));
				// userId is sent only for a logged-in user, and only then is a previous answer
				// read back below.
				if (app.isLogin())
				{
					params.add(new BasicNameValuePair("userId", app.getCurrentUser().getId() + ""));
				}

				HttpEntity entity = HttpUtil.getEntity(ConstantS.SERVER_HOST + "interface/timelyNews/showCurrentTimelyNews.do", params, 1);
				if (entity != null)
				{
					String responseText = EntityUtils.toString(entity);
					JSONObject jb = new JSONObject(responseText);
					System.out.println("haha" + jb.toString());

					String status = jb.getString("status");
					if (status.equals("NoTimelyNews"))
					{
						// 消息提示框：交给主线程显示并关闭界面
						msg.what = 1;
						msg.obj = "亲,现在没有题咯！";

					} else if (status.equals("Error "))
					{
						System.out.println("服务器出错了");
						finish();
					} else if (status.equals("Success"))
					{
						System.out.println(jb.toString());
						JSONArray array = jb.getJSONArray("TimelyNews");
						for (int i = 0; i < array.length(); i++)
						{
							JSONObject obj = (JSONObject) array.get(i);
							// Entries with a null or missing id, title, choice or point are
							// dropped, so a page can yield fewer items than the server returned.
							if (!obj.isNull("id") && !obj.isNull("title") && !obj.isNull("resulta") && !obj.isNull("resultb") && !obj.isNull("resultc") && !obj.isNull("resultd") && !obj.isNull("point"))
							{
								JiShiNews news = new JiShiNews();
								news.setId(obj.getInt("id"));
								news.setTitle(obj.getString("title"));
								news.setResulta(obj.getString("resulta"));
								news.setResultb(obj.getString("resultb"));
								news.setResultc(obj.getString("resultc"));
								news.setResultd(obj.getString("resultd"));
								news.setPoint((float) obj.getDouble("point"));
								news.setCorrectresult(obj.getString("correctresult"));
								if (app.isLogin())
								{ // 该项可能为空
									// A missing userresult becomes "", which the rest of the code
									// treats as not yet answered.
									news.setUserresult(obj.optString("userresult", ""));
								}
								newsLists.add(news);
							}
						}
						// The comparison uses the raw array length, dropped entries included.
						// Example: asking for 5 and receiving 3 marks the last page.
						if (array.length() < count)
						{
							isNewsCountMax = true;
						}
						msg.what = 0;
						msg.obj = newsLists;
					}
				}
			} catch (Exception e)
			{
				msg.what = -1;
				e.printStackTrace();
			}
			mhandler.sendMessage(msg);
		}
	}

	// 生成微信请求的唯一标识
	private String buildTransaction(final String type)
	{
		// Returns the type followed by the current milliseconds, or the milliseconds alone when
		// type is null.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

}
