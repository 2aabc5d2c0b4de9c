/* Stand-in for the WeChat SDK's factory: a share returns at once as sent; an intent that carries a result
 * (the int extra "errCode", with "errStr") is handed to the handler's onResp. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	/**
	 * checkSignature and appId are ignored here, while the real factory can verify the WeChat
	 * app's signature when asked.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra("errCode")) {
					return false;
				}
				BaseResp resp = new BaseResp();
				resp.errCode = intent.getIntExtra("errCode", 0);
				resp.errStr = intent.getStringExtra("errStr");
				handler.onResp(resp);
				return true;
			}
		};
	}
}
