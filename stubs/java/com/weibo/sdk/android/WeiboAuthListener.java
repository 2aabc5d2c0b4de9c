/* Stand-in for the Weibo SDK's authorization callback. */
package com.weibo.sdk.android;

import android.os.Bundle;

public interface WeiboAuthListener {
	void onComplete(Bundle values);

	void onWeiboException(WeiboException e);

	void onError(WeiboDialogError e);

	void onCancel();
}
