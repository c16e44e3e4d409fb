/*
 * Stand-in for the UnionPay (bank card) plug-in's UPPayAssistEx (com.unionpay): starts the
 * plug-in's pay screen for a transaction number (tn). This is a billing stand-in: its pay screen
 * (com.unionpay.uppay.PayActivity) never pays and answers onActivityResult with the extra
 * pay_result = "fail". Written from the caller's side (RechargeDetail.onActivityResult reads
 * data.getExtras().getString("pay_result")).
 */
package com.unionpay;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;

import com.unionpay.uppay.PayActivity;

public class UPPayAssistEx {

	private static final String TAG = "UPPayAssistEx";

	/** The request code the pay screen is started with. */
	private static final int REQUEST_CODE = 10;

	private UPPayAssistEx() {
	}

	/**
	 * Starts the pay screen for tn for result (request code 10). Answers 0 when started, -1 when
	 * the pay screen cannot be started (not declared in the manifest).
	 */
	public static int startPay(Activity activity, String spId, String sysProvider, String tn,
			String mode) {
		Intent intent = new Intent(activity, PayActivity.class);
		intent.putExtra("tn", tn);
		intent.putExtra("mode", mode);
		try {
			activity.startActivityForResult(intent, REQUEST_CODE);
		} catch (ActivityNotFoundException e) {
			Log.w(TAG, "com.unionpay.uppay.PayActivity is not in the manifest", e);
			return -1;
		}
		return 0;
	}
}
