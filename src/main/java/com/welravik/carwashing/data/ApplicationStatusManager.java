/*
 * Holds app-wide status in static fields: the current address and selected point live only in
 * memory, the splash is cached in memory and stored through ObjectCache, and two first-run flags
 * are read once from "appinfo_jiaoxiche" at class init and written back by their setters. Init
 * calls JXCApp.getInstance(), which must supply a Context when the class is first used.
 */
package com.welravik.carwashing.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.welravik.carwashing.JXCApp;
import com.welravik.carwashing.beans.Address;
import com.welravik.carwashing.beans.LatLng;
import com.welravik.carwashing.beans.Splash;
import com.welravik.carwashing.util.ObjectCache;
import com.welravik.carwashing.util.Utils;

public class ApplicationStatusManager {
    private static Boolean appIsFirstLaunch;
    private static Address currentAddress;
    private static LatLng selectedPoint;
    private static SharedPreferences spf;
    private static SharedPreferences.Editor editor;
    private static Splash splash;

    static {
        currentAddress = null;
        selectedPoint = null;
        init();
    }

    private static final String KEY_VERSIONFIRSTRUN = "istheversionfirstrun";
    /**
     * Has no initializer, which matters because the static block above runs first; an initializer
     * such as = null would run after init() and wipe the loaded value.
     */
    private static Boolean istheversionfirstrun;

    public static boolean getAppIsFirstLaunch() {
        return appIsFirstLaunch;
    }

    public static Address getCurrentAddress() {
        return currentAddress;
    }

    public static Boolean getIstheversionfirstrun() {
        return istheversionfirstrun;
    }

    public static LatLng getSelectedPoint() {
        return selectedPoint;
    }

    public static Splash getSplash() {
        // Reads ObjectCache only while the field is null, so a null result is looked up again on
        // each call.
        if (splash == null)
            splash = (Splash) ObjectCache.getObject("jiaoxiche_splash");
        return splash;
    }

    @SuppressLint("CommitPrefEdits")
    private static void init() {
        spf = JXCApp.getInstance().getSharedPreferences("appinfo_jiaoxiche", Context.MODE_PRIVATE);
        editor = spf.edit();
        initAppStatus();
    }

    /**
     * 初始化App状态
     */
    private static void initAppStatus() {
        appIsFirstLaunch = spf.getBoolean("IsFirstSetup", true);
        // The key ends with the app version, so each version gets its own flag defaulting to true;
        // a version value of 12 gives the key istheversionfirstrun12.
        istheversionfirstrun = spf.getBoolean(KEY_VERSIONFIRSTRUN + Utils.getAppVersion(), true);
    }

    public static void setAppIsFirstLaunch(boolean value) {
        appIsFirstLaunch = value;
        editor.putBoolean("IsFirstSetup", value);
        editor.commit();
    }

    public static void setCurrentAddress(Address address) {
        currentAddress = address;
    }

    public static void setSelectedPoint(LatLng point) {
        selectedPoint = point;
    }

    public static void setSplash(Splash value) {
        splash = value;
        ObjectCache.setObject("jiaoxiche_splash", value);
    }

    public static void setTheVersionIsFirstLaunch(boolean value) {
        istheversionfirstrun = value;
        editor.putBoolean(KEY_VERSIONFIRSTRUN + Utils.getAppVersion(), value);
        editor.commit();
    }
}
