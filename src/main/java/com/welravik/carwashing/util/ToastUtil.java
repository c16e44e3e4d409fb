package com.welravik.carwashing.util;

import android.content.Context;

import com.welravik.carwashing.AppInfo;

/**
 * Short toasts, the same as AppInfo.showToast.
 */
public class ToastUtil {

	public static void show(Context context, String text) {
		AppInfo.showToast(context, text);
	}

	public static void show(Context context, int resId) {
		AppInfo.showToast(context, resId);
	}
}
