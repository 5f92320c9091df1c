/*
 * Reads and writes single string and long values through the preferences object returned by
 * SettingCommon.getPrefs.
 */
package com.qihoo.dr.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.qihoo.dr.plugin.PluginSwitch;

public class SecondarySettings {
    public static final String SECONDARY_FILE_NAME = PluginSwitch.addPluginPrefix("360car-setting2");

    public static void setSecondaryString(Context ctx, String key, String value) {
        // commit() writes synchronously and returns only after the write, unlike apply().
        SharedPreferences.Editor editor = SettingCommon.getPrefs(ctx).edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static long getSecondaryLong(Context ctx, String key, long defaultValue) {
        // Reading a key stored with a different type throws ClassCastException rather than
        // returning the default.
        return SettingCommon.getPrefs(ctx).getLong(key, defaultValue);
    }

    public static void setSecondaryLong(Context ctx, String key, long value) {
        SharedPreferences.Editor editor = SettingCommon.getPrefs(ctx).edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static String getSecondaryString(Context ctx, String key, String defaultValue) {
        return SettingCommon.getPrefs(ctx).getString(key, defaultValue);
    }

}
