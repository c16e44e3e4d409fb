package com.welravik.carwashing;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * App-wide constants and small helpers: toasts, the device name, the size of a washer marker on
 * the map and the context mode the build runs in.
 */
public class AppInfo {

	/**
	 * Key (in the "jiaoxiche" preferences) of the flag stored once the user agreed to the
	 * service agreement.
	 */
	public static final String PRF_KEY_FIRST = "jiaoxiche_agree_eula";

	/**
	 * Size in pixels of one washer marker bitmap, set from the first marker MainActivity loads.
	 * 0 until then.
	 */
	public static int driverOverlayWidth = 0;
	public static int driverOverlayHeight = 0;

	public enum ContextMode {
		RELEASE, TEST
	}

	public static ContextMode currentContextMode = ContextMode.RELEASE;

	private static Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Manufacturer and model, e.g. "Xiaomi MI 4".
	 */
	public static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model == null) {
			model = "";
		}
		if (manufacturer == null || manufacturer.length() == 0) {
			return model;
		}
		if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
			return model;
		}
		return manufacturer + " " + model;
	}

	/**
	 * Shows a short toast. Empty text shows nothing. May be called from any thread.
	 */
	public static void showToast(final Context context, final String text) {
		if (context == null || TextUtils.isEmpty(text)) {
			return;
		}
		final Context appContext = context.getApplicationContext() != null ? context
				.getApplicationContext() : context;
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
		} else {
			mainHandler.post(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	public static void showToast(Context context, int resId) {
		if (context == null) {
			return;
		}
		showToast(context, context.getString(resId));
	}
}
