/* Stand-in for the Weibo share SDK's API (no Weibo app here): a share returns at once as sent. */
package com.sina.weibo.sdk.api;

import android.app.Activity;

public interface IWeiboAPI {
	boolean registerApp();

	boolean sendRequest(Activity activity, SendMessageToWeiboRequest request);
}
