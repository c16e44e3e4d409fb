/*
 * Stand-in for the UnionPay (bank card) plug-in's pay screen (com.unionpay.uppay.PayActivity),
 * started by UPPayAssistEx.startPay. This is a billing stand-in: it never pays; it sets the result
 * extra pay_result = "fail" and closes at once.
 */
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class PayActivity extends Activity {

	private static final String TAG = "UPPayActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "stand-in, not paid: tn " + getIntent().getStringExtra("tn"));
		Intent data = new Intent();
		data.putExtra("pay_result", "fail");
		setResult(RESULT_OK, data);
		finish();
	}
}
