package com.welravik.carwashing.util;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.welravik.carwashing.R;

/**
 * Starts a WeChat payment from the server's prepay JSON. The answer comes back through
 * wxapi.WXPayEntryActivity, which broadcasts UPDATE_PAY_INFO_BROADCAST.
 */
public class WXPay {

	public WXPay(Activity activity, String tradeJson) {
		JSONObject json = JSON.parseObject(tradeJson);
		PayReq req = new PayReq();
		req.appId = json.getString("appid");
		req.partnerId = json.getString("partnerid");
		req.prepayId = json.getString("prepayid");
		req.nonceStr = json.getString("noncestr");
		req.timeStamp = json.getString("timestamp");
		req.packageValue = json.getString("package");
		req.sign = json.getString("sign");

		IWXAPI api = WXAPIFactory.createWXAPI(activity, req.appId);
		api.registerApp(req.appId);
		if (!api.sendReq(req)) {
			ToastUtil.show(activity, R.string.pay_fail);
		}
	}
}
