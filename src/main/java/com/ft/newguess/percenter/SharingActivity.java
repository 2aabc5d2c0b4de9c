/*
 * Shows a two-row list of share targets, Sina Weibo and WeChat Moments, and sends a fixed text to
 * the one tapped; after a share it asks the server to award points. A Weibo share sets weiboShare,
 * and onResume starts the point request. A WeChat reply comes through handleIntent in onCreate or
 * onNewIntent into onResp, which starts the same request. SharedForGetPointThread runs on the
 * application's pool and posts a Message to handler, which updates the user's point string and
 * dismisses dialogOfSharedSoft on the main thread.
 */
package com.ft.newguess.percenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ft.newguess.ApplicationForNewGuess;
import com.ft.newguess.R;
import com.ft.newguess.utils.ConstantS;
import com.ft.newguess.utils.HttpUtil;
import com.ft.newguess.utils.UIUtil;
import com.sina.weibo.sdk.WeiboSDK;
import com.sina.weibo.sdk.api.IWeiboAPI;
import com.sina.weibo.sdk.api.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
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
import org.json.JSONObject;

public class SharingActivity extends Activity implements IWXAPIEventHandler {

	private ListView lv;
	/**
	 * names and logos are parallel arrays indexed by list position, and the click switch takes
	 * position 0 as Weibo and 1 as WeChat, so all three must keep the same order.
	 */
	private String[] names = {"新浪微博","微信朋友圈"};
	private Integer[] logos = {R.drawable.more_weibo,R.drawable.penyouquan};
	private SharingAdapter adapter;

	private ApplicationForNewGuess app;
	private IWeiboAPI weiboAPI;//分享新浪
	private IWXAPI wxapi;
	
	private AlertDialog dialogOfSharedSoft;

/**
 * Read from storage in onCreate before setupView attaches the click listener, and replaced by
 * onComplete after authorization, so the next tap checks the new token.
 */
private Oauth2AccessToken accessToken ;
	
	
	private void setupView(){
		lv = (ListView)findViewById(R.id.percenter_lvShare);
		adapter = new SharingAdapter(this, names);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				switch (position) {
				case 0:
					//新浪微博
					// A valid token stored earlier skips authorization. Otherwise onComplete only
					// saves the new token, and nothing is sent until the user taps again, so only a
					// share that is sent asks for points on the next resume.
					if(accessToken.isSessionValid()){
						weiboShare = true;
						//分享
						 TextObject textObject = new TextObject();
			                textObject.text = ConstantS.SHARING;
			                WeiboMessage weiboMessage = new WeiboMessage();
			                weiboMessage.mediaObject = textObject;

			                SendMessageToWeiboRequest req = new SendMessageToWeiboRequest();
			                // The current time in milliseconds keeps each request's transaction
			                // distinct across taps.
			                req.transaction = String.valueOf(System.currentTimeMillis());
			                req.message = weiboMessage;
			                weiboAPI.sendRequest(SharingActivity.this, req);
					}else{
						Toast.makeText(SharingActivity.this, "请先授权", Toast.LENGTH_SHORT).show();
						// Sina single sign-on authorization, using ConstantS.SINA_WEIBO_SCOPE; the
						// outcome arrives only through the listener below.
						Weibo weibo = Weibo.getInstance("YOUR_WEIBO_APP_KEY", "http://www.sharing.example/", ConstantS.SINA_WEIBO_SCOPE);
					SsoHandler 	ssoHandler = new SsoHandler(SharingActivity.this, weibo);
						ssoHandler.authorize(new WeiboAuthListener() {
							
							// An exception, error or cancel leaves accessToken unchanged, so the
							// next tap starts authorization again.
							@Override
							public void onWeiboException(WeiboException arg0) {
							}
							
							@Override
							public void onError(WeiboDialogError arg0) {
								
							}
							
							@Override
							public void onComplete(Bundle values) {
								// 从 Bundle 中解析 Token
								String token = values.getString("access_token");
								String expires_in = values.getString("expires_in");
								accessToken = new Oauth2AccessToken(token, expires_in);
								// 保存 Token
								AccessTokenKeeper.keepAccessToken(SharingActivity.this, accessToken);

							}
							
							@Override
							public void onCancel() {
								
							}
						}, null);
					}
					
					break;

				case 1:
					// 微信朋友圈
					Log.i("info", names[position]);
					WXTextObject textObj = new WXTextObject();
					textObj.text = ConstantS.SHARING;
					WXMediaMessage msg = new WXMediaMessage();

					msg.mediaObject = textObj;
					msg.description = "新闻猜猜猜";

					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = buildTransaction("text");
					req.message = msg;
					// WXSceneTimeline posts to Moments instead of a single chat.
					req.scene = SendMessageToWX.Req.WXSceneTimeline;
					// weiboShare is not set here; points for WeChat are requested only when onResp
					// reports success.
					wxapi.sendReq(req);
					break;
				default:
					break;
				}
			}
		});
		
	}
	
	/**
	 * Appends the current milliseconds to type, so "text" at time 1234 gives "text1234"; a null
	 * type gives just "1234".
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.percenter_share);
		app = (ApplicationForNewGuess)getApplication();
		
		new UIUtil().setTopBar(this, "分享软件", false, true).setOnTopViewClickListener(new UIUtil.OnTopViewClickListener() {
			@Override
			public void onTopRightClick(View v) {
			}

			@Override
			public void onTopLeftClick() {
				finish();
			}
		});
		//新浪微博
		accessToken = AccessTokenKeeper.readAccessToken(this);
		weiboAPI = WeiboSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        // Both SDKs are registered before setupView, so a tap can send at once.
        weiboAPI.registerApp();
		//微信
		 wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		wxapi.registerApp("YOUR_WX_APP_ID");
		
		setupView();
		
		// Passes any WeChat reply carried by the launching intent to onResp; onNewIntent does the
		// same for intents delivered to the running instance.
		wxapi.handleIntent(getIntent(), this);
	}
	
	private boolean weiboShare = false;
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// weiboShare is set when the Weibo share is sent and read on the next resume, which
		// follows returning from the Weibo client. It is cleared first so a later resume does not
		// claim points again.
		if(weiboShare){
			weiboShare = false;
			dialogOfSharedSoft = new AlertDialog.Builder(SharingActivity.this).setMessage("正在获得积分").create();
			dialogOfSharedSoft.show();
			// 刷新用户的积分
			app.getPool().execute(app.getThreadFactory().newThread(new SharedForGetPointThread()));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPause(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls return it rather than the launching one.
        setIntent(intent);
		wxapi.handleIntent(intent, this);
	}
	
	/**
	 * Renders one row per entry of the names array it is given, with the logo at the same index
	 * taken from the outer logos array.
	 */
	private class SharingAdapter extends BaseAdapter{

		private String[] names;
		private Context context;
		
		public SharingAdapter(Context context, String[] names) {
			this.names = names;
			this.context = context;
		}
		
		@Override
		public int getCount() {
			return names.length;
		}

		@Override
		public String getItem(int position) {
			return names[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled row already has its ViewHolder in its tag, so findViewById runs only when
			// a row is first inflated.
			if(convertView == null){
				convertView = LayoutInflater.from(context).inflate(R.layout.percenter_share_item, null);
				holder = new ViewHolder();
				holder.tvName = (TextView)convertView.findViewById(R.id.percenter_tvShareName);
				holder.iv_loge = (ImageView) convertView.findViewById(R.id.iv_logo);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			holder.iv_loge.setBackgroundResource(logos[position]);
			holder.tvName.setText(names[position]);
			
			return convertView;
		}
		
		private class ViewHolder{
			private TextView tvName;
			private ImageView iv_loge;
		}
		
	}
	@Override
	public void onResp(BaseResp response) {
System.out.println("info" + response.errCode);
		
		Log.i("info", "WX.response:" + response.errStr);
		// An errCode of 0 is the WeChat SDK's success code; cancelled or denied shares fall
		// through without requesting points.
		if(response.errCode == 0){
			// The field is overwritten with a new dialog, and handler dismisses whatever the field
			// holds when the result arrives.
			dialogOfSharedSoft = new AlertDialog.Builder(this).setMessage("正在获得积分").create();
			dialogOfSharedSoft.show();
			// 刷新用户的积分
			app.getPool().execute(app.getThreadFactory().newThread(new SharedForGetPointThread()));
		}		
	}
	
	@Override
	public void onReq(BaseReq request) {
		System.out.println(request.getType());
	}
	/**
	 * 分享后获得积分
	 */
	private class SharedForGetPointThread implements Runnable{

		@Override
		public void run() {
			// what starts at 1. If the entity is null or the status is neither value, obj stays
			// null and case 1 shows the failure toast. An exception sets -1, which case 1 handles
			// the same way.
			Message msg = Message.obtain();
			msg.what = 1;
			try {
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				// A missing current user throws here, and the catch turns it into what -1.
				params.add(new BasicNameValuePair("userId", "" + app.getCurrentUser().getId()));
				HttpEntity entity = HttpUtil.getEntity(ConstantS.SERVER_HOST + "interface/useroperate/sharesoftware.do", params, 1);
				if (entity != null) {
					String responseText = EntityUtils.toString(entity);
					Log.i("info", responseText);
					JSONObject obj = new JSONObject(responseText);
					// "getsuccess" maps to what 0 and "got" to what 1. optInt gives -1 when
					// totalpoint is absent, so {"status":"got"} yields obj -1: handler skips
					// setPoint but still shows the toast and finishes.
					if ("getsuccess".equals(obj.optString("status", ""))) {
						msg.what = 0;
						msg.obj = obj.optInt("totalpoint", -1);
					} else if ("got".equals(obj.optString("status", ""))) {
						msg.what = 1;
						msg.obj = obj.optInt("totalpoint", -1);
					}
				}
			} catch (Exception e) {
				msg.what = -1;
				e.printStackTrace();

			}
			// handler is created with the activity, so handleMessage runs on the main thread,
			// where dialogs and toasts may be touched.
			handler.sendMessage(msg);
		}
		
	}
	/**
	 * Turns the worker's result into UI: a non-null obj is the boxed Integer from optInt, and -1
	 * inside it means the total was missing.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				dialogOfSharedSoft.dismiss();
				if (msg.obj !=null) {
					// Unboxing is safe here because obj is set only from optInt.
					int point = (Integer)msg.obj;
					if(point!=-1){
						app.getCurrentUser().setPoint(point+"");
					}
					Toast.makeText(SharingActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
					// The activity closes only when the server returned a status; a failure keeps
					// the list open for another try.
					finish();
				}else{
					Toast.makeText(SharingActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
				}
				break;
			case -1:
			// Status "got" means today's share was already counted. This branch still saves any
			// returned total and closes the screen, with a different toast from case 0.
			case 1:
				dialogOfSharedSoft.dismiss();
				if (msg.obj !=null) {
					int point = (Integer)msg.obj;
					if(point!=-1){
						app.getCurrentUser().setPoint(point+"");
					}
					Toast.makeText(SharingActivity.this, "今日已经分享过", Toast.LENGTH_SHORT).show();
					finish();
				}else{
					Toast.makeText(SharingActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		};
	};
}
