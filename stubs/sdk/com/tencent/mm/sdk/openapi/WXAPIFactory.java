/*
 * Stand-in for the WeChat SDK's WXAPIFactory (com.tencent.mm.sdk.openapi): makes the IWXAPI. This
 * is a billing stand-in: the WeChat it talks to never pays; every payment request is answered
 * with a cancelled PayResp (errCode -2) delivered to the app's <package>.wxapi.WXPayEntryActivity,
 * as WeChat does. Written from the callers (PayForGift, RechargeDetail, WXPayEntryActivity,
 * util.WXPay).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

	private static final String TAG = "WXAPIFactory";

	/** The API level the stand-in's WeChat reports (the lowest that can pay). */
	private static final int SUPPORT_API = 570425345;

	/** Intent extras carrying an answer to the app's entry activity. */
	private static final String EXTRA_COMMAND_TYPE = "wxapi_command_type";
	private static final String EXTRA_ERR_CODE = "wxapi_err_code";
	private static final String EXTRA_ERR_STR = "wxapi_err_str";

	private static final int ERR_USER_CANCEL = -2;

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(final Context context, final String appId) {
		final Context appContext = context.getApplicationContext() != null
				? context.getApplicationContext() : context;
		return new IWXAPI() {

			@Override
			public boolean registerApp(String id) {
				return !TextUtils.isEmpty(id);
			}

			@Override
			public int getWXAppSupportAPI() {
				return SUPPORT_API;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (!(req instanceof PayReq)) {
					Log.w(TAG, "stand-in handles payment requests only: " + req);
					return false;
				}
				PayReq pay = (PayReq) req;
				if (TextUtils.isEmpty(pay.appId) || TextUtils.isEmpty(pay.partnerId)
						|| TextUtils.isEmpty(pay.prepayId) || TextUtils.isEmpty(pay.nonceStr)
						|| TextUtils.isEmpty(pay.timeStamp) || TextUtils.isEmpty(pay.packageValue)
						|| TextUtils.isEmpty(pay.sign)) {
					Log.w(TAG, "PayReq is missing fields, not sent (prepayId=" + pay.prepayId + ")");
					return false;
				}
				// The user leaves WeChat's pay screen: a cancelled answer goes to the app's entry.
				String pkg = appContext.getPackageName();
				Intent intent = new Intent();
				intent.setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(EXTRA_COMMAND_TYPE, pay.getType());
				intent.putExtra(EXTRA_ERR_CODE, ERR_USER_CANCEL);
				intent.putExtra(EXTRA_ERR_STR, "用户取消");
				try {
					appContext.startActivity(intent);
				} catch (RuntimeException e) {
					Log.w(TAG, "cannot reach " + pkg + ".wxapi.WXPayEntryActivity", e);
					return false;
				}
				Log.i(TAG, "stand-in, not paid: prepayId " + pay.prepayId + " answered cancelled");
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || handler == null) {
					return false;
				}
				Bundle extras = intent.getExtras();
				if (extras == null || extras.getInt(EXTRA_COMMAND_TYPE, 0) != 5) {
					return false;
				}
				PayResp resp = new PayResp();
				resp.errCode = extras.getInt(EXTRA_ERR_CODE, ERR_USER_CANCEL);
				resp.errStr = extras.getString(EXTRA_ERR_STR);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
