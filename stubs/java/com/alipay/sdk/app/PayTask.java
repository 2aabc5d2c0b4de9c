/* Stand-in for the Alipay billing SDK (billing can't be had here): every payment answers unpaid
 * (resultStatus 6001) unless a test's own call of setPaidForTest(true) says otherwise. */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static boolean paid;

	public static void setPaidForTest(boolean answerPaid) {
		paid = answerPaid;
	}

	public PayTask(Activity activity) {
	}

	/**
	 * Returns at once and ignores isShowPayLoading, unlike the real PayTask, which blocks while
	 * its checkout runs.
	 */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		return paid ? "resultStatus={9000};memo={};result={" + orderInfo + "}"
				: "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
