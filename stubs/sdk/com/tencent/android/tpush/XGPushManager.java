/*
 * Stand-in for the XG push SDK's XGPushManager (com.tencent.android.tpush): registerPush binds an
 * account to this device and answers, on the main thread, onSuccess(token, 0) with a token that is
 * the MD5 hex of the package name and the account. Written from its caller (MainActivity.regresitXG).
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class XGPushManager {

	private XGPushManager() {
	}

	public static void registerPush(Context context, final String account,
			final XGIOperateCallback callback) {
		final String pkg = context.getPackageName();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callback == null) {
					return;
				}
				if (TextUtils.isEmpty(account)) {
					callback.onFail(null, -1, "账号为空");
					return;
				}
				callback.onSuccess(md5Hex(pkg + ":" + account), 0);
			}
		});
	}

	private static String md5Hex(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(text.getBytes(Charset.forName("UTF-8")));
			StringBuilder sb = new StringBuilder(digest.length * 2);
			for (int i = 0; i < digest.length; i++) {
				sb.append(String.format("%02x", digest[i] & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
