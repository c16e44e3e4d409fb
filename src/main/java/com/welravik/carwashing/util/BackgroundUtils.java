package com.welravik.carwashing.util;

import android.content.Intent;

import com.welravik.carwashing.JXCApp;

/**
 * Counts the started screens (BaseActivity.onStart / onStop). When the count goes from 0 to 1
 * after the app had been in the background, APP_ENTER_FOREGROUND_BROADCAST goes out; the very
 * first start of the app sends nothing.
 */
public class BackgroundUtils {

	private static BackgroundUtils instance;

	private int startedCount = 0;
	private boolean wasInBackground = false;

	private BackgroundUtils() {
	}

	public static synchronized BackgroundUtils getInstance() {
		if (instance == null) {
			instance = new BackgroundUtils();
		}
		return instance;
	}

	/**
	 * A screen started. The name is not used.
	 */
	public void dealAppRunState(String name, boolean started) {
		if (!started) {
			dealAppRunState();
			return;
		}
		boolean enterForeground = false;
		synchronized (this) {
			startedCount++;
			if (startedCount == 1 && wasInBackground) {
				wasInBackground = false;
				enterForeground = true;
			}
		}
		if (enterForeground && JXCApp.getInstance() != null) {
			JXCApp.getInstance().sendBroadcast(new Intent("APP_ENTER_FOREGROUND_BROADCAST"));
		}
	}

	/**
	 * A screen stopped. At 0 started screens the app is in the background.
	 */
	public synchronized void dealAppRunState() {
		if (startedCount > 0) {
			startedCount--;
		}
		if (startedCount == 0) {
			wasInBackground = true;
		}
	}
}
