/*
 * Wraps the private SharedPreferences file "jiaoxiche" with generic string and boolean accessors
 * plus named ones for phone, verification code, last city and the EULA flag. One Editor from the
 * constructor serves every write, and each write commits at once. String reads default to an empty
 * string.
 */
package com.welravik.carwashing.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.welravik.carwashing.AppInfo;

public class Preferences {
    private final SharedPreferences spf;
    private final SharedPreferences.Editor editor;

    public Preferences(Context context) {
        spf = context.getSharedPreferences(
                "jiaoxiche",
                Context.MODE_PRIVATE);

        editor = spf.edit();
    }

    /**
     * 清除本地存储的值 (使用之后，所有用Preferences设置的值都会被清除。)
     */
    public void clearPreferencs() {
        // Clears every key in this file, including phone, verifyCode and the EULA flag, but not
        // the separate "appinfo_jiaoxiche" file.
        editor.clear();
        editor.commit();
    }

    public Boolean getBoolean(String key, boolean def) {
        return spf.getBoolean(key, def);
    }

    public String getLastCity() {
        // The key is the literal "厦门", shared with setLastCity; changing one without the other
        // loses the stored city.
        return spf.getString("厦门", "");
    }

    public String getPhone() {
        return spf.getString("phone", "");
    }

    public String getString(String key) {
        return spf.getString(key, "");
    }

    public String getVerifyCode() {
        return spf.getString("verifyCode", "");
    }

    public boolean isAgreeEula() {
        // Defaults to false, so agreement counts as given only after setAgreeEula(true) has been
        // stored.
        return spf.getBoolean(AppInfo.PRF_KEY_FIRST, false);
    }

    public void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }

    public void putString(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }

    public void registerChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        if (spf != null)
            spf.registerOnSharedPreferenceChangeListener(listener);
    }

    public void setAgreeEula(boolean value) {
        editor.putBoolean(AppInfo.PRF_KEY_FIRST, value).commit();
    }

    public void setLastCity(String city) {
        editor.putString("厦门", city).commit();
    }

    public void setPhone(String phone) {
        editor.putString("phone", phone);
        editor.commit();
    }

    public void setVerifyCode(String verifyCode) {
        editor.putString("verifyCode", verifyCode);
        editor.commit();
    }

    public void unRegisterChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        if (spf != null)
            spf.unregisterOnSharedPreferenceChangeListener(listener);
    }
}
