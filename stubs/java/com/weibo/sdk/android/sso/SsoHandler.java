/* Stand-in for the Weibo SDK's single sign-on (no Weibo app here): authorizing completes at once as one
 * local account, which a run may set with setAccount. Its token is "token-" + uid, the form the
 * backend stand-in's users/show answers. */
package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;

public class SsoHandler {
	private static String uid = "1001";
	private static String userName = "微博用户";

	public static void setAccount(String accountUid, String accountName) {
		uid = accountUid;
		userName = accountName;
	}

	public SsoHandler(Activity activity, Weibo weibo) {
	}

	public void authorize(WeiboAuthListener listener, String packageName) {
		Bundle values = new Bundle();
		values.putString("access_token", "token-" + uid);
		values.putString("expires_in", "86400");
		values.putString("uid", uid);
		values.putString("userName", userName);
		listener.onComplete(values);
	}

	/**
	 * This is empty here, while the real handler passes the Weibo app's sign-on result to the
	 * listener through this call.
	 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
