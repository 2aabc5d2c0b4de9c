/* Stand-in for the JPush SDK (not available here): no push service is started. */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}
}
