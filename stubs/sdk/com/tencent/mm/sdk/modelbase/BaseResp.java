/*
 * Stand-in for the WeChat SDK's BaseResp (com.tencent.mm.sdk.modelbase): WeChat's answer to a
 * request, handed to IWXAPIEventHandler.onResp. errCode 0 is success, -2 cancelled by the user.
 * Written from the callers (WXPayEntryActivity.onResp reads errCode and getType()).
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	public int errCode;

	public String errStr;

	/** The kind of request answered; 5 is a payment. */
	public abstract int getType();
}
