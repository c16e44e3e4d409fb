/*
 * Stand-in for the WeChat SDK's PayResp (com.tencent.mm.sdk.modelpay): the answer to a PayReq
 * (type 5), delivered to the app's wxapi.WXPayEntryActivity. Written from the caller
 * (WXPayEntryActivity.onResp).
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {

	@Override
	public int getType() {
		return 5;
	}
}
