/*
 * Stand-in for the WeChat SDK's BaseReq (com.tencent.mm.sdk.modelbase): a request sent to WeChat
 * with IWXAPI.sendReq. Written from the callers (WXPayEntryActivity.onReq, util.WXPay's PayReq).
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	/** The kind of request; 5 is a payment. */
	public abstract int getType();
}
