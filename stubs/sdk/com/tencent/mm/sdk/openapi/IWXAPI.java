/*
 * Stand-in for the WeChat SDK's IWXAPI (com.tencent.mm.sdk.openapi): the app's handle on WeChat,
 * made by WXAPIFactory.createWXAPI. Written from the callers (PayForGift, RechargeDetail,
 * WXPayEntryActivity, util.WXPay).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

	/** Registers the app id with WeChat; true when done. */
	public boolean registerApp(String appId);

	/** The API level of the installed WeChat; 570425345 and above can pay. */
	public int getWXAppSupportAPI();

	/** Sends a request to WeChat; true when it was sent. The answer comes back as an intent. */
	public boolean sendReq(BaseReq req);

	/** Hands a request or answer found in an intent from WeChat to handler; false when none. */
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
