/* Stand-in for the QQ SDK (no QQ app here): login completes at once as one local account, which a run
 * may set with setAccount, and requestAsync answers that account's simple user info. */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
	private static String openid = "QQ1001";
	private static String nickname = "QQ用户";
	private static String figureUrl = "";

	public static void setAccount(String accountOpenid, String accountNickname, String accountFigureUrl) {
		openid = accountOpenid;
		nickname = accountNickname;
		figureUrl = accountFigureUrl;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		try {
			listener.onComplete(new JSONObject().put("openid", openid).put("access_token", "token-" + openid));
		} catch (JSONException e) {
			listener.onError(new UiError(-1, e.getMessage(), null));
		}
		return 0;
	}

	public void requestAsync(String graphPath, Bundle params, String httpMethod, IRequestListener listener, Object state) {
		try {
			listener.onComplete(new JSONObject().put("ret", 0).put("nickname", nickname).put("figureurl_qq_2", figureUrl), state);
		} catch (JSONException e) {
			listener.onJSONException(e, state);
		}
	}

	/**
	 * This is empty here, while the real SDK passes the login result to the listener through this
	 * call; this stub already answers inside login.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
