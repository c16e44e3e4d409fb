/*
 * Keeps one process-wide screen wake lock, built lazily from the first context passed in;
 * wakeUpScreen acquires it and releaseWakeLock releases it, and any exception from either call is
 * printed and swallowed.
 */
package com.welravik.carwashing.util;

import android.content.Context;
import android.os.PowerManager;

/**
 * 唤醒屏幕和释放屏幕
 */
public class WakeLookUtil {

    private static PowerManager.WakeLock mWakeLock;

    private static PowerManager.WakeLock getWakeLock(Context context) {
        if (mWakeLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // FULL_WAKE_LOCK keeps the screen lit, and ACQUIRE_CAUSES_WAKEUP turns the screen on
            // at acquire time rather than only keeping it on.
            mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "");
        }
        return mWakeLock;
    }


    public static void releaseWakeLock(Context context) {
        try {
            getWakeLock(context).release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void wakeUpScreen(Context context) {
        try {
            getWakeLock(context).acquire();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
