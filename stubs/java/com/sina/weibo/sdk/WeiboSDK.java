/* Stand-in for the Weibo share SDK's factory. */
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.api.IWeiboAPI;
import com.sina.weibo.sdk.api.SendMessageToWeiboRequest;

public class WeiboSDK {
	public static IWeiboAPI createWeiboAPI(Context context, String appKey) {
		// Both methods return true, contacting no Weibo app.
		return new IWeiboAPI() {
			@Override
			public boolean registerApp() {
				return true;
			}

			@Override
			public boolean sendRequest(android.app.Activity activity, SendMessageToWeiboRequest request) {
				return true;
			}
		};
	}
}
