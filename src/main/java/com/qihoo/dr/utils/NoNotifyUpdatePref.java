/*
 * Remembers, per appId, one version code the user asked not to be notified about, in the private
 * "no_notify_update" preferences with appId as key and the version code string as value.
 */
package com.qihoo.dr.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class NoNotifyUpdatePref {
    public static void setNoNotifyItem(Context context, String appId, String versionCode) {
        AppLog.warn("NoNotifyUpdatePref", "setNoNotifyItem appId = " + appId + " versionCode = " + versionCode);
        saveNoNotifyItem(context, appId, versionCode);
    }
    public static String getNoNotifyItem(Context context, String appId) {
        String ret =loadNoNotifyItem(context, appId, "");
        AppLog.warn("NoNotifyUpdatePref", "getNoNotifyItem appId = " + appId + " ret = " + ret);
        return ret;
    }
    /**
     * True only when the stored code and versionCode are both non-empty and equal, so any
     * different code, such as a newer one, gives false.
     */
    public static boolean isNoNotifyItem(Context context, String appId, String versionCode) {
        String oldVersionCode = getNoNotifyItem(context, appId);
        if(!TextUtils.isEmpty(oldVersionCode)
                && !TextUtils.isEmpty(versionCode)
                && oldVersionCode.equals(versionCode)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Stores an empty string instead of removing the key, which isNoNotifyItem treats the same as
     * no entry.
     */
    public static void clearNoNotifyItem(Context context, String appId) {
        setNoNotifyItem(context, appId, "");
    }
    public static void saveNoNotifyItem(Context context, String appId, String versionCode) {
        SharedPreferences pref = context.getSharedPreferences("no_notify_update", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(appId, versionCode);
        // commit writes synchronously, so this call blocks on disk I/O.
        editor.commit();
    }
    public static String loadNoNotifyItem(
            Context context, String appId, String defaultVersionCode) {
        SharedPreferences pref = context.getSharedPreferences("no_notify_update", Context.MODE_PRIVATE);
        return pref.getString(appId, defaultVersionCode);
    }
}
