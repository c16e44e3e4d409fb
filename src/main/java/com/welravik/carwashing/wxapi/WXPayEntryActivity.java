/*
 * Receives WeChat SDK callbacks through IWXAPI.handleIntent, both when the activity starts and
 * when a new intent arrives. For a pay response it shows a toast and sends the
 * "UPDATE_PAY_INFO_BROADCAST" broadcast. It then finishes.
 */
package com.welravik.carwashing.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.welravik.carwashing.AppInfo;
import com.welravik.carwashing.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler,
		View.OnClickListener {

	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

	private IWXAPI api;
	
	/**
	 * String resource id of the toast; stays 0 until a pay response arrives.
	 */
	private int result = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.wxpay_blank_bg);

		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");

		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stored so getIntent returns the latest intent and not the one that created the activity.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);

		// 5: pay response
		if (resp.getType() == 5) {

			// Only errCode 0 counts as success; -2, -4 and every other code give pay_fail.
			switch (resp.errCode) {
			case 0:
				result = R.string.pay_success;
				break;
			case -2:
				result = R.string.pay_fail;
				break;
			case -4:
				result = R.string.pay_fail;
				break;
			default:
				result = R.string.pay_fail;
				break;
			}
			
			
			AppInfo.showToast(WXPayEntryActivity.this, result);
			Intent intent = new Intent("UPDATE_PAY_INFO_BROADCAST");
			Bundle bundle = new Bundle();
			// On failure the broadcast carries no extras, so pay_result is absent rather than set
			// to a failure value.
			if(result == R.string.pay_success){
				bundle.putString("pay_result", "success");
				intent.putExtras(bundle);
			}
			sendBroadcast(intent);
			finish();
		}
	}

}
