/*
 * Reads and writes a few app-wide settings in the private SharedPreferences file
 * "appinfo_jiaoxiche". String getters fall back to an empty string and IsFirstSetup falls back to
 * true. One Editor, made in the constructor, serves every setter, and each setter calls commit(),
 * which writes synchronously, so the value is stored when the setter returns.
 */
package com.welravik.carwashing.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Silences the lint warning raised because edit() is called in the constructor without a commit
 * there; the commits happen in the setters.
 */
@SuppressLint("CommitPrefEdits")
public class AppPreferences {
    private final SharedPreferences spf;
    private final SharedPreferences.Editor editor;

    public AppPreferences(Context context) {
        spf = context.getSharedPreferences("appinfo_jiaoxiche", Context.MODE_PRIVATE);
        editor = spf.edit();
    }

    public String getHostText() {
        return spf.getString("HostText", "");
    }

    /**
     * Same file and key that ApplicationStatusManager reads once at class init and caches, so once
     * that class has loaded, a change made here does not update its cached value.
     */
    public boolean getIsFirstSetup() {
        return spf.getBoolean("IsFirstSetup", true);
    }

    /**
     * @return 微博消息
     */
    public String getMicBlogMessage() {
        return spf.getString("MicBlogMessage", "");
    }

    public String getRechargeText() {
        return spf.getString("RechargeText", "");
    }

    /**
     * @return 短信正文
     */
    public String getSMSBodyText() {
        return spf.getString("SMSBodyText", "");
    }

    public void registerChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        if (spf != null)
            spf.registerOnSharedPreferenceChangeListener(listener);
    }

    public void setHostText(String sMSHostText) {
        editor.putString("HostText", sMSHostText);
        editor.commit();
    }

    public void setIsFirstSetup(boolean value) {
        editor.putBoolean("IsFirstSetup", value);
        editor.commit();
    }

    /**
     * @param micBlogMessage 微博消息
     */
    public void setMicBlogMessage(String micBlogMessage) {
        editor.putString("MicBlogMessage", micBlogMessage);
        editor.commit();
    }

    public void setRechargeText(String string) {
        editor.putString("RechargeText", string);
        editor.commit();
    }

    /**
     * @param smsBodyText 短信正文
     */
    public void setSMSBodyText(String smsBodyText) {
        editor.putString("SMSBodyText", smsBodyText);
        editor.commit();
    }

    public void unRegisterChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        if (spf != null)
            spf.unregisterOnSharedPreferenceChangeListener(listener);
    }
}
