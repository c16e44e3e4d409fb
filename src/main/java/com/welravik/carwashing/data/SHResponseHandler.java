/*
 * Response handler that parses response bodies into SHResponseJson with fastjson and, on success,
 * answers result codes "994" and "995" by broadcasting three intents; failures are ignored.
 */
package com.welravik.carwashing.data;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.welravik.carwashing.JXCApp;

import org.apache.http.Header;

public class SHResponseHandler extends BaseJsonHttpResponseHandler<SHResponseJson> {

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString,
			SHResponseJson errorResponse) {

	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String strResponse, SHResponseJson response) {
		// Calling equals on the literal keeps a null code from throwing; for either code the three
		// broadcasts go out in the order shown.
		if ("994".equals(response.getCode()) || "995".equals(response.getCode())) {
			JXCApp.getInstance().sendBroadcast(new Intent("UPDATE_USERINFO_BROADCAST"));

			JXCApp.getInstance().sendBroadcast(new Intent("UPDATE_MAIN_UI_BROADCAST"));

			JXCApp.getInstance().sendBroadcast(new Intent("INVALID_LOGIN"));
		}
	}

	@Override
	protected SHResponseJson parseResponse(String strResponse, boolean isFailure) throws Throwable {
		// 解析JSON数据
		return JSON.parseObject(strResponse, SHResponseJson.class);
	}

}
