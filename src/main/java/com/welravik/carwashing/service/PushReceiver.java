package com.welravik.carwashing.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welravik.carwashing.beans.OrderDetailInfo;
import com.welravik.carwashing.util.Const;

import java.io.UnsupportedEncodingException;

/**
 * The app's Getui receiver (action com.igexin.sdk.action.PUSH). Turns the push SDK's broadcasts
 * into the app's own: the client id into GETUI_CLIENTID_BROADCAST, and the server's messages
 * ({"action":"ORDER_STATE"|"CANCEL_ORDER","content":text,"order":{...}}) into GETUI_ORDER_MESSAGE
 * or GETUI_CANCEL_ORDER_MESSAGE, which MainActivity and SubmitingOrderActivity handle.
 */
public class PushReceiver extends BroadcastReceiver {

	private static final String TAG = "PushReceiver";

	/** Getui's "action" extra: a message with its byte[] "payload". */
	private static final int GET_MSG_DATA = 10001;
	/** Getui's "action" extra: the client id in "clientid". */
	private static final int GET_CLIENTID = 10002;

	private static final String ACTION_ORDER_STATE = "ORDER_STATE";
	private static final String ACTION_CANCEL_ORDER = "CANCEL_ORDER";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			return;
		}
		switch (bundle.getInt("action")) {
		case GET_MSG_DATA:
			byte[] payload = bundle.getByteArray("payload");
			if (payload != null) {
				try {
					onMessage(context, new String(payload, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			break;
		case GET_CLIENTID:
			String cid = bundle.getString("clientid");
			if (!TextUtils.isEmpty(cid)) {
				Intent cidIntent = new Intent("GETUI_CLIENTID_BROADCAST");
				cidIntent.putExtra("clientid", cid);
				context.sendBroadcast(cidIntent);
			}
			break;
		default:
			break;
		}
	}

	private void onMessage(Context context, String data) {
		String action;
		String content;
		OrderDetailInfo order;
		try {
			JSONObject message = JSON.parseObject(data);
			action = message.getString(Const.ACTION);
			content = message.getString(Const.CONTENT);
			order = message.getObject("order", OrderDetailInfo.class);
		} catch (Exception e) {
			Log.w(TAG, "unreadable push message: " + data, e);
			return;
		}
		Intent msgIntent;
		if (ACTION_ORDER_STATE.equals(action)) {
			// The receivers read the order's state, so a message without one is dropped.
			if (order == null) {
				Log.w(TAG, "order message without order: " + data);
				return;
			}
			msgIntent = new Intent("GETUI_ORDER_MESSAGE");
		} else if (ACTION_CANCEL_ORDER.equals(action)) {
			msgIntent = new Intent("GETUI_CANCEL_ORDER_MESSAGE");
		} else {
			Log.w(TAG, "unknown push action: " + action);
			return;
		}
		msgIntent.putExtra("msg", content);
		if (order != null) {
			msgIntent.putExtra("Order", order);
		}
		context.sendBroadcast(msgIntent);
	}
}
