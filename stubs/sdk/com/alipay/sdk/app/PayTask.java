/*
 * Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app): pays an order string and answers
 * with Alipay's result string "resultStatus={..};memo={..};result={..}". This is a billing
 * stand-in: it never pays. An order string answers 6001 (the user left the payment); a missing
 * one answers 4000 (payment failed). Written from the app's callers (pay on a worker thread, the
 * answer parsed by beans.AliPayResult).
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

public class PayTask {

	private static final String TAG = "PayTask";

	private final Activity mActivity;

	public PayTask(Activity activity) {
		mActivity = activity;
	}

	/** Runs the payment of orderInfo (blocking; call it off the main thread). Never pays. */
	public String pay(String orderInfo) {
		String resultStatus;
		String memo;
		if (TextUtils.isEmpty(orderInfo)) {
			resultStatus = "4000";
			memo = "订单支付失败";
		} else {
			resultStatus = "6001";
			memo = "用户中途取消";
		}
		Log.i(TAG, "stand-in, not paid (" + resultStatus + ") for "
				+ (mActivity == null ? "?" : mActivity.getClass().getSimpleName()) + ": " + orderInfo);
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={}";
	}
}
