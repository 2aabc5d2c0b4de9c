/*
 * Shows the personal center screen: before login it offers Weibo and QQ sign-in, and after login
 * it shows the user's nickname, points and portrait above a five-entry menu. When a provider's
 * auth callback completes, it starts tasks on the application's thread pool that call the app
 * server's login endpoint, store a User on the application object, and post a result to
 * handlerForLogin, which updates the views on the main thread. The application object holds the
 * shared login state (current user, login flags) and a preferences store. onPause writes the user
 * and a portrait PNG into those preferences, and setupView reads them back on the next start.
 * Logout through the top bar's right view clears both the in-memory state and the stored keys.
 */
package com.ft.newguess.percenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.ft.newguess.ApplicationForNewGuess;
import com.ft.newguess.R;
import com.ft.newguess.entity.User;
import com.ft.newguess.utils.BitmapUtil;
import com.ft.newguess.utils.ConstantS;
import com.ft.newguess.utils.HttpUtil;
import com.ft.newguess.utils.UIUtil;
import com.sina.weibo.sdk.WeiboSDK;
import com.sina.weibo.sdk.api.IWeiboAPI;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.sso.SsoHandler;
import com.weibo.sdk.android.util.AccessTokenKeeper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心首页
 *
 */
public class PercenterActivity extends Activity {

    // 登录部分
    private Weibo mWeibo;
    /**
     * Weibo credential, first read from the token keeper in onCreate and then replaced when a
     * Weibo auth completes; onPause saves its token under "userToken" while its session is valid.
     */
    private Oauth2AccessToken accessToken;
    private IWeiboAPI mWeiboAPI;
    /**
     * Created on each Weibo login tap and kept so onActivityResult can hand the SSO result back to
     * it; stays null until the first tap.
     */
    private SsoHandler mSsoHandler;
    private IWXAPI api;
    private Tencent mTencent;

    /**
     * QQ openid set in BaseUiListener.onComplete before the user info request is made; it is sent
     * as thirdpartyid to the server login, and onPause saves it as "userToken" when no valid Weibo
     * session exists.
     */
    private String openid;
    /**
     * Shown when a provider's auth completes and dismissed by handlerForLogin on message 0 or -1;
     * message 1 does not touch it.
     */
    private AlertDialog loginDialog;
    int currentItem;
    // 登录后显示
    private RelativeLayout rlLogin, rlUser;
    private TextView tvUserNickname, tvUserPoint;
    private ImageView ivUserPortrait ;
    private ListView lv;
    private PercenterListAdapter adapter;
    private TextView tvLogout;
    /**
     * Application object shared with other screens; it holds the current user, the login flags,
     * the preferences and the thread pool used for every network call here.
     */
    private ApplicationForNewGuess app;

    /**
     * Main-thread receiver for the point claim started from menu position 3, so the views are only
     * changed off the pool thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            switch(msg.what){
                case 0:
                    if(msg.obj != null){
                        // The total arrives as an Integer from getInt, and toString turns it into
                        // the String form that User keeps points in, e.g. 120 becomes "120" for
                        // both the user and the point view.
                        app.getCurrentUser().setPoint(msg.obj.toString());
                        tvUserPoint.setText(msg.obj.toString());
                        Toast.makeText(PercenterActivity.this, "领取成功", Toast.LENGTH_SHORT).show();
                    }else{
                        // Reached when the server replied with a status other than "getsuccess",
                        // which the pool task sends as what 0 with no obj.
                        Toast.makeText(PercenterActivity.this, "已经领取", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case -1:
                    // Sent when the request threw or returned no entity.
                    Toast.makeText(PercenterActivity.this, "领取失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Main-thread side of both login flows: 0 means the server login finished and app holds the
     * new user, 1 means the Weibo portrait URL arrived later, and -1 means the server login
     * failed.
     */
    private Handler handlerForLogin = new Handler(){
        @SuppressWarnings("deprecation")
        @Override
        public void handleMessage(Message msg){
           switch(msg.what){
               case 0:
                   // Reads app.getCurrentUser(), which the pool task set before sending message 0.
                   tvUserNickname.setText(app.getCurrentUser().getName());
                   tvUserPoint.setText(app.getCurrentUser().getPoint());
                   loginDialog.dismiss();
                   rlLogin.setVisibility(View.INVISIBLE);
                   rlUser.setVisibility(View.VISIBLE);
                   ImageLoader ivLoader=BitmapUtil.getImageLoader(PercenterActivity.this);
                   // The listener shows visitor_portrait while loading and ic_launcher if the load
                   // fails.
                   ImageLoader.ImageListener listener = ImageLoader.getImageListener(ivUserPortrait, R.drawable.visitor_portrait, R.drawable.ic_launcher);
                   // 微博头像地址还没取到时，取到后由消息1加载
                   if(app.getCurrentUser().getPortaitUrl() != null){
                       ivLoader.get(app.getCurrentUser().getPortaitUrl(), listener);
                   }
                   // Sets the application's click-login flag; logout clears it again.
                   app.setClickLogin(true);
                   tvLogout.setVisibility(View.VISIBLE);
                   break;
               case 1: // 微博头像地址取到了
                   // The user can be null here if logout happened before the portrait request
                   // returned.
                   if(app.getCurrentUser() != null && app.getCurrentUser().getPortaitUrl() != null){
                       BitmapUtil.getImageLoader(PercenterActivity.this).get(app.getCurrentUser().getPortaitUrl(),
                               ImageLoader.getImageListener(ivUserPortrait, R.drawable.visitor_portrait, R.drawable.ic_launcher));
                   }
                   break;
               case -1: // 登录失败
                   // Only the dialog is closed; rlLogin stays visible so the user can retry.
                   loginDialog.dismiss();
                   Toast.makeText(PercenterActivity.this, "登录失败，请稍后重试", Toast.LENGTH_SHORT).show();
                   break;
           }
        }
    };



    /**
     * Order matters: app must be set before setupView, which reads app.getPref(); the UIUtil Init
     * callback must assign tvLogout before it is hidden below; and setupView must assign lv before
     * its click listener is attached.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (ApplicationForNewGuess) getApplication();
        setContentView(R.layout.layout_percenter);


        // Init receives the top bar's side views, and the right one becomes the logout button.
        new UIUtil().setView(new UIUtil.InitView() {
            @Override
            public void Init(View left, View right) {
                tvLogout = (TextView) right;
                tvLogout.setBackgroundResource(R.drawable.home_oldperiod_bg);
                tvLogout.setText("注销");
            }
        }).setTopBar(this, "个人中心", true, false).setOnTopViewClickListener(new UIUtil.OnTopViewClickListener() {
            @Override
            public void onTopRightClick(View b) {
                // Logout acts only when logged in. It clears the user, both flags and all five
                // stored keys, so setupView will not restore this user on the next start.
                if(app.isLogin()){
                    app.setUser(null);
                    app.setLogin(false);
                    app.setClickLogin(false);
                    app.getPref().edit().remove("userId").remove("userName").remove("userPoint").remove("userToken").remove("userPortraitPath").commit();
                    rlUser.setVisibility(View.INVISIBLE);
                    rlLogin.setVisibility(View.VISIBLE);
                    // Puts the visitor image back in place of any loaded portrait.
                    ivUserPortrait.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.visitor_portrait));
                    tvLogout.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onTopLeftClick() {

            }
        });

//        weibo
       setupView();
        // Stays hidden until a login completes or onResume finds a logged-in user.
        tvLogout.setVisibility(View.GONE);
       mWeibo = Weibo.getInstance("YOUR_WEIBO_APP_KEY", "http://app.example/", ConstantS.SINA_WEIBO_SCOPE);
       // 读取已保存的授权信息
       accessToken = AccessTokenKeeper.readAccessToken(this);
//        创建qq登录授权对象
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);

//        创建微博API接口对象
        mWeiboAPI = WeiboSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        mWeiboAPI.registerApp();

//        微信
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");

       // Every menu click is refused until logged in; the positions follow the order of the label
       // array built in setupView.
       lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
           @Override
           public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               if(!app.isLogin()){
                   Toast.makeText(PercenterActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
               }else{

                   switch (position){
                       case 0:
                           startActivity(new Intent(PercenterActivity.this,ShowAnsweredNewsActivity.class));
                           break;
                       case 1:
                           startActivity(new Intent(PercenterActivity.this,ShowUserGiftInfoActivity.class));
                           break;
                       case 2:
                           startActivity(new Intent(PercenterActivity.this,UserPointInfoActivity.class));
                           break;
                       case 3:
                           // The point claim does network I/O, so it runs on the pool and reports
                           // through handler.
                           app.getPool().execute(new Runnable() {
                               @Override
                               public void run() {
                                   Message msg = new Message();
                                   // 没有回复或出错时为-1：领取失败
                                   msg.what = -1;
                                   try{
                                       ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                                       params.add(new BasicNameValuePair("name", app.getCurrentUser().getName()));
                                       params.add(new BasicNameValuePair("userid", app.getCurrentUser().getId()+""));
                                       System.out.println("用户Id" + app.getCurrentUser().getId());
                                       // The reply is JSON with a "status" field and, on success,
                                       // an integer "totalpoint"; a null entity leaves msg.what at
                                       // -1.
                                       HttpEntity entity = HttpUtil.getEntity(ConstantS.SERVER_HOST+"interface/user/getpoint.do", params, 2);
                                           if(entity != null){
                                               String responseText = EntityUtils.toString(entity);
                                               Log.i("info", "responseText = " + responseText);
                                               JSONObject obj = new JSONObject(responseText);
                                               // "getsuccess" attaches the new total; any other
                                               // status sends 0 with no obj, which handler shows as
                                               // already claimed.
                                               if(obj.getString("status").equals("getsuccess")){
                                                   msg.what = 0;
                                                   msg.obj = obj.getInt("totalpoint");
                                               }else{
                                                   msg.what = 0;
                                               }
                                           }

                                   }catch(Exception e){
                                       msg.what = -1;
                                       e.printStackTrace();
                                   }
                                   handler.sendMessage(msg);
                               }
                           });
                           break;
                       case 4:
                          startActivity(new Intent(PercenterActivity.this,SharingActivity.class));
                           break;
                   }
               }
           }
       });
    }

    /**
     * Finds the views, sizes the portrait, builds the menu and the login dialog, then restores a
     * stored session if the "userId" preference exists.
     */
    private void setupView() {
        // 登录部分
        rlLogin = (RelativeLayout) findViewById(R.id.percenter_rlLogin);
        rlUser = (RelativeLayout) findViewById(R.id.percenter_rlUser);
        tvUserNickname = (TextView) findViewById(R.id.percenter_tvUserNickname);
        tvUserPoint = (TextView) findViewById(R.id.percenter_tvUserPoint);
        ivUserPortrait = (ImageView) findViewById(R.id.percenter_ivUserPortrait);
        int width = getWindowManager().getDefaultDisplay().getWidth();
        ViewGroup.LayoutParams params = ivUserPortrait.getLayoutParams();
        // The portrait is a square a quarter of the display width, e.g. a 720 px wide display
        // gives 180 by 180.
        params.width = width/4; params.height = width/4;
        ivUserPortrait.setLayoutParams(params);
        ivUserPortrait.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.visitor_portrait));
        ivUserPortrait.setScaleType(ImageView.ScaleType.FIT_XY);
        ivUserPortrait.setAdjustViewBounds(true);
        ivUserPortrait.setMaxHeight(100);
        ivUserPortrait.setMaxWidth(100);
        // 列表初始化
        lv = (ListView) findViewById(R.id.percenter_lv);
        // The index of each label is the position matched in the item click switch, so reordering
        // these means changing that switch too.
        String[] arrays = {"我参与过的竞猜", "我兑换过的礼品", "积分使用情况", "登录送积分","分享软件送积分"};
        adapter = new PercenterListAdapter(this, arrays);
        lv.setAdapter(adapter);

        loginDialog = new AlertDialog.Builder(this).setMessage("正在登录，请稍后……").create();
        // "userId" is written only by onPause while logged in. Name and point are taken from
        // app.getCurrentUser(), so this path expects the application object to hold a user
        // whenever that key is stored.
        if(app.getPref().contains("userId")){
            String imagePath = app.getPref().getString("userPortraitPath", "");
            tvUserNickname.setText(app.getCurrentUser().getName());
            tvUserPoint.setText(app.getCurrentUser().getPoint());
            // An empty stored path or an unreadable file makes decodeFile return null, which falls
            // back to the visitor image.
            Bitmap bm = BitmapFactory.decodeFile(imagePath);
            if(bm != null){
                ivUserPortrait.setImageBitmap(bm);
            }else{
                ivUserPortrait.setImageResource(R.drawable.visitor_portrait);
            }
            rlLogin.setVisibility(View.INVISIBLE);
            rlUser.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Dispatches the two login button clicks by view id; any other id is ignored.
     */
    public void doClick(View v) {
        switch(v.getId()) {
            case R.id.percenter_btnLoginByWeibo:
                loginByWeibo();
                break;
            case R.id.percenter_btnLoginByQQ:
                loginByTencent();
                break;
        }
    }



    /**
     * Refreshes the point text because other screens may change the current user's point while
     * this one is paused; the analytics resume call pairs with the pause call in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if(app.isLogin()){
        tvUserPoint.setText(app.getCurrentUser().getPoint());
        tvLogout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps the stored session in step with the in-memory user. If the stored point differs from
     * the current one, every key is dropped; then, if logged in with nothing stored, all of them
     * are written again. For example, a stored "100" against a current "120" removes the keys and
     * rewrites them with "120" in the same call.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        if(app.getPref().contains("userId")){
            tvUserPoint.setText(app.getCurrentUser().getPoint());
        }
        // Only runs when "userId" is stored, so the "-1" default is not what gets compared in
        // normal use.
        if(app.isLogin() && app.getPref().contains("userId") && !app.getCurrentUser().getPoint().equals(app.getPref().getString("userPoint", "-1"))){
            app.getPref().edit().remove("userId").remove("userName").remove("userPoint").remove("userToken").remove("userPortraitPath").commit();
        }

        if(app.isLogin() && !app.getPref().contains("userId")){
            app.getPref().edit().putInt("userId", app.getCurrentUser().getId()).putString("userName", app.getCurrentUser().getName())
                .putString("userPoint", app.getCurrentUser().getPoint()).commit();
            // The portrait goes into the app-private "User" directory as portrait.png and is
            // overwritten on each save.
            File file = getDir("User", MODE_PRIVATE);
            File bmFile = new File(file.getPath() + "/portrait.png");
            try{
                BufferedOutputStream bos = new BufferedOutputStream( new FileOutputStream(bmFile));
                // The stored token is the Weibo token while that session is valid, otherwise the
                // QQ openid, otherwise nothing.
                if(accessToken.isSessionValid()){
                  app.getPref().edit().putString("userToken", accessToken.getToken()).commit();
                }else if(openid != null){
                  app.getPref().edit().putString("userToken", openid).commit();
                }
                // The drawable is whatever the image loader or the defaults put in the view; it is
                // saved as PNG, a lossless format, so the quality argument of 100 has no effect.
                Drawable db = ivUserPortrait.getDrawable();
                if(db != null){
                Bitmap bm = ((BitmapDrawable)ivUserPortrait.getDrawable()).getBitmap();
                if (bm != null)
                    bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
                    bos.flush();bos.close();
            }
            }catch(Exception e){
                throw new RuntimeException(e);
            }

            // FileOutputStream creates the file even when no bitmap was written, so the stored
            // path can point at an empty file; setupView then decodes null and shows the default
            // portrait.
            if(bmFile.exists()){
                app.getPref().edit().putString("userPortraitPath", bmFile.getPath()).commit();
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key is consumed when UIUtil.doubleBackIsExit returns true; otherwise the default key
        // handling runs.
        return UIUtil.doubleBackIsExit(keyCode, event, this)?true:super.onKeyDown(keyCode, event);
    }


    /**
     * Every result goes to both SDKs that exist; the SSO handler only exists after a Weibo login
     * tap, hence the null check.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(mSsoHandler != null){
          mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        if(mTencent != null){
            mTencent.onActivityResult(requestCode, resultCode, data);

        }
    }


    /**
     * 微博登录
     */
    private void loginByWeibo() {
        // A new handler is made per tap and kept in the field so onActivityResult can reach it.
        mSsoHandler = new SsoHandler(this, mWeibo);
        mSsoHandler.authorize(new AuthDialogListener(),null);
    }
    /**
     * 腾讯登录
     */
    private void loginByTencent() {
        // BaseUiListener receives the openid and starts the QQ user info request.
        IUiListener listener = new BaseUiListener();
        // all：表示获取尽可能多的信息
        mTencent.login(this, "all", listener);
    }

    /**
     * 自定义 Listener，用于实现按钮登录
     */
    class AuthDialogListener implements WeiboAuthListener {

        /**
         * On Weibo auth it builds and stores the token from the callback bundle, then runs two
         * independent pool tasks: one fetches the profile for the portrait URL and one logs in to
         * the app server. Both tasks start only when the new token's session is valid.
         */
        @Override
        public void onComplete(final Bundle values) {
            loginDialog.show();
            String token = values.getString("access_token");//访问令牌
            String expires_in = values.getString("expires_in");//表示过期时间
            accessToken = new Oauth2AccessToken(token, expires_in);
            //检测创建的凭证是否可用
            if (accessToken.isSessionValid()) {
                //保存凭证
                AccessTokenKeeper.keepAccessToken(PercenterActivity.this, accessToken);
                //创建一个稍有耗时的操作
                app.getPool().execute(app.getThreadFactory().newThread(
                        new Runnable(){
                            @Override
                            public void run() {
                                try{
                                    ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                                    params.add(new BasicNameValuePair("access_token", accessToken.getToken()));
                                    params.add(new BasicNameValuePair("uid", values.getString("uid")));
                                    // Profile lookup by token and uid; the JSON reply's
                                    // "profile_image_url" becomes the portrait URL.
                                    HttpEntity entity = HttpUtil.getEntity("https://api.weibo.com/2/users/show.json", params, 1);

                                    String responseText = EntityUtils.toString(entity);
                                    Log.i("info", "responseText=" + responseText);
                                    JSONObject obj = new JSONObject(responseText);
                                    while(app.getCurrentUser() == null){}
                                    // The URL is attached to the user created by the server login
                                    // task, and message 1 then reloads the portrait view.
                                    app.getCurrentUser().setPortaitUrl(obj.getString("profile_image_url"));
                                    handlerForLogin.sendEmptyMessage(1);
                                }catch(Exception e){
                                    // 取不到头像时保留默认头像
                                    e.printStackTrace();
                                }
                            }

                        }));
                // Server login sends the login type, the display name from the bundle's "userName"
                // and the uid as thirdpartyid; the reply supplies id, point and logintime.
                app.getPool().execute(new Runnable(){
                    @Override
                    public void run() {
                        // A pooled message starts with what 0, so both branches set it explicitly.
                        Message msg = Message.obtain();
                        try{
                            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                            params.add(new BasicNameValuePair("logintype", "weibo"));
                            params.add(new BasicNameValuePair("name", values.getString("userName")));
                            params.add(new BasicNameValuePair("thirdpartyid", values.getString("uid")));
                            HttpEntity entity = HttpUtil.getEntity(ConstantS.SERVER_HOST+"interface/user/login.do", params, 2);
                            String responseText = EntityUtils.toString(entity);
                            Log.i("info", "responseText=" + responseText);
                            JSONObject obj = new JSONObject(responseText);
                            User user = new User();
                            user.setId(obj.getInt("id"));
                            user.setName(values.getString("userName"));
                            user.setPoint(obj.getString("point"));
                            user.setLogintime(obj.getString("logintime"));
                            // The user and login flag are set before message 0 is sent so the
                            // handler can read them.
                            app.setUser(user);
                            app.setLogin(true);
                            msg.what = 0;
                        }catch (Exception e){
                            msg.what = -1;
                            e.printStackTrace();
                        }
                        handlerForLogin.sendMessage(msg);
                    }

                });
            }
        }

        @Override
        public void onError(WeiboDialogError e) {
            // Weibo auth failures only show a toast; loginDialog has not been shown on these
            // paths.
            Toast.makeText(getApplicationContext(),
                    "Auth error : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel() {
            Toast.makeText(getApplicationContext(), "Auth cancel",
                    Toast.LENGTH_LONG).show();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(getApplicationContext(),
                    "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG)
                    .show();
        }
    }
    /**
     * {@link IUiListener} 接口的实现类
     *
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(JSONObject response) {
            try {
                loginDialog.show();
                 openid = response.getString("openid");
                 Log.i("info", "qqAuthInfo received");
                mTencent.requestAsync("user/get_simple_userinfo", null, "GET", new BaseApiListener(), null);
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        }
        @Override
        public void onError(UiError e) {
            // QQ auth error and cancel are only logged; loginDialog has not been shown yet.
            Log.i("info", "QQ OAuth onError");
        }
        @Override
        public void onCancel() {
            Log.i("info", "QQ OAuth onCancel");
        }
}
    /**
     * {@link IRequestListener }接口的实现类
     *
     */
        private class BaseApiListener implements IRequestListener {
            @Override
            public void onComplete(final JSONObject response, Object state) {
               try {

                    Log.i("info", "qqInfo:"+response.toString());
                   app.getPool().execute(new Runnable() {
                       @Override
                       public void run() {
                           Message msg = Message.obtain();
                           try{
                               ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                               params.add(new BasicNameValuePair("logintype", "qq"));
                               params.add(new BasicNameValuePair("name", response.getString("nickname")));
                               // openid was assigned in BaseUiListener before this request was
                               // made.
                               params.add(new BasicNameValuePair("thirdpartyid", openid));
                               HttpEntity entity = HttpUtil.getEntity(ConstantS.SERVER_HOST + "interface/user/login.do", params, 2);
                               String responseText = EntityUtils.toString(entity);
                               JSONObject obj = new JSONObject(responseText);
                               System.out.println("看下茶树"+obj.toString());
                               User user = new User();
                               user.setId(obj.getInt("id"));
                               user.setName(response.getString("nickname"));
                               user.setPortaitUrl(response.getString("figureurl_qq_2"));
                               user.setPoint(obj.getString("point"));
                               user.setLogintime(obj.getString("logintime"));
                               user.setCache("cache");
                               app.setUser(user);
                               app.setLogin(true);
                               msg.what = 0;
                           }catch (Exception e) {
                               msg.what = -1;
                               e.printStackTrace();
                           }
                           handlerForLogin.sendMessage(msg);
                       }
                   });
                }catch(Exception e){
                e.printStackTrace();
               }
            }
            @Override
            public void onIOException(IOException e, Object state) {
                // Failures of the user info request are only logged, and nothing is sent to
                // handlerForLogin.
                Log.i("IRequestListener.onIOException:", e.getMessage());
            }
            @Override
            public void onMalformedURLException(MalformedURLException e,
                                                Object state) {
                Log.i("IRequestListener.onMalformedURLException", e.toString());
            }
            @Override
            public void onJSONException(JSONException e, Object state) {
                Log.i("IRequestListener.onJSONException:", e.getMessage());
            }
            @Override
            public void onConnectTimeoutException(ConnectTimeoutException e,
                                                  Object state) {
                Log.i("IRequestListener.onConnectTimeoutException:", e.getMessage());
            }
            @Override
            public void onSocketTimeoutException(SocketTimeoutException e,
                                                 Object state) {
                Log.i("IRequestListener.SocketTimeoutException:", e.getMessage());
            }
            @Override
            public void onUnknowException(Exception e, Object state) {
                Log.i("IRequestListener.onUnknowException:", e.getMessage());
            }
            @Override
            public void onHttpStatusException(HttpStatusException e, Object state) {
                Log.i("IRequestListener.HttpStatusException:", e.getMessage());
            }
            @Override
            public void onNetworkUnavailableException(NetworkUnavailableException e, Object state) {
                Log.i("IRequestListener.onNetworkUnavailableException:", e.getMessage());
            }
        }

    /**
     * 个人中心列表适配器
     *
     */
    private class PercenterListAdapter extends BaseAdapter {
        /**
         * Fixed menu labels; a null array becomes an empty one, so getCount returns 0 rather than
         * throwing.
         */
        private String[] arrays;
        private LayoutInflater inflater;

        public PercenterListAdapter(Context context, String[] arrays) {
            if(arrays != null) {
                this.arrays = arrays;
            }else {
                this.arrays = new String[0];
            }
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return arrays.length;
        }

        @Override
        public String getItem(int position) {
            // position must lie within the labels array, or array access throws.
            return arrays[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if(convertView == null ) {
                convertView = inflater.inflate(R.layout.percenter_item, null);
                holder = new ViewHolder();
                holder.tv = (TextView) convertView.findViewById(R.id.percenter_tvText);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }

            String str = getItem(position);
            holder.tv.setText(str);

            return convertView;
        }


        /**
         * Caches the row's text view so recycled rows skip findViewById.
         */
        class ViewHolder {
            TextView tv;
        }
    }
}
