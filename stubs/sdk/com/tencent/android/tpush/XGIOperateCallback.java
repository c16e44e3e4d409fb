/*
 * Stand-in for the XG push SDK's XGIOperateCallback (com.tencent.android.tpush): the answer to
 * XGPushManager.registerPush. Written from its caller (MainActivity.regresitXG).
 */
package com.tencent.android.tpush;

public interface XGIOperateCallback {

	/** data is the device token. */
	public void onSuccess(Object data, int flag);

	public void onFail(Object data, int errCode, String msg);
}
