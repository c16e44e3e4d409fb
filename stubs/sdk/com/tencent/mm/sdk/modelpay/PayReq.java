/*
 * Stand-in for the WeChat SDK's PayReq (com.tencent.mm.sdk.modelpay): a payment request (type 5)
 * built from the server's trade (appid, partnerid, prepayid, noncestr, timestamp, package, sign)
 * and sent with IWXAPI.sendReq. Written from its caller util.WXPay.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {

	public String appId;
	public String partnerId;
	public String prepayId;
	public String nonceStr;
	public String timeStamp;
	public String packageValue;
	public String sign;

	@Override
	public int getType() {
		return 5;
	}
}
