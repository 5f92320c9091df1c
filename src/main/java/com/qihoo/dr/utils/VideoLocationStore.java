/*
 * Stores a GPS position per video file in SharedPreferences, under key VIDEO_ plus the path, as
 * latitude and longitude joined by a space; getVideoLocation parses that back into a GPSInfo.
 */
package com.qihoo.dr.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.qihoo.dr.plugin.PluginSwitch;
import com.qihoo.dr.pojo.GPSInfo;

public class VideoLocationStore {
    public static final String PREF_NAME = PluginSwitch.addPluginPrefix("VideoLocationPref");

    public static void setVideoLocation(Context context, String videoPath, double lat, double lng) {
        AppLog.warn("VideoLocationPref", "setVideoLocation videoPath = " + videoPath + " lat = " + lat + " lng = " + lng);
        String key = "VIDEO_" + videoPath;
        // For lat 39.9 and lng 116.4 the value is "39.9 116.4"; String.valueOf never puts spaces
        // in a double, so the split recovers both.
        String value = String.valueOf(lat) + " " + String.valueOf(lng);
        savePreference(context, key, value);
    }

    public static GPSInfo getVideoLocation(Context context, String videoPath) {
        GPSInfo ret = null;
        try {
            String key = "VIDEO_" + videoPath;
            String value = getPreference(context, key, "");
            // A path never stored reads the default empty string and yields null.
            if (TextUtils.isEmpty(value)) {
                return ret;
            }
            // A value without two parseable numbers throws, which the catch turns into null.
            String[] tmp = value.split(" ");
            ret = new GPSInfo();
            ret.geoLat = Double.parseDouble(tmp[0]);
            ret.geoLng = Double.parseDouble(tmp[1]);

            AppLog.warn("VideoLocationPref", "getVideoLocation videoPath = " + videoPath + " ret = " + ret);
            return ret;
        } catch (Throwable e) {
            AppLog.warnWithTrace("VideoLocationPref", "getVideoLocation", e);
        }
        return null;
    }

    public static void savePreference(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // commit writes synchronously before returning, so a read right after sees the value.
        editor.commit();
    }

    public static String getPreference(Context context, String key, String defValue) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);

        return prefs.getString(key, defValue);
    }
}
