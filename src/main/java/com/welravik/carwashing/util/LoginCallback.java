/*
 * Keeps one pending Runnable; execute posts it 100 ms later through a static Handler and clears
 * it, so each callback runs at most once and a newer setCallback replaces an older one.
 */
package com.welravik.carwashing.util;

import android.os.Handler;

public class LoginCallback {
	
	/**
	 * 登录后的回调函数
	 */
	private static Runnable runnable;
	
	private static Handler handler =  new Handler();
	
	/**
	 * 执行登录后的回调函数
	 */
	public static void execute(){
		if(runnable != null){
			handler.postDelayed(runnable, 100L);
			runnable = null;
		}
	}

	public static void setCallback(Runnable callback) {
		runnable = callback;
	}
}
