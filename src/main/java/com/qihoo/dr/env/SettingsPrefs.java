/*
 * Thin static wrappers over the app's shared preferences, obtained through SettingCommon with the
 * application instance as context. On top of them sit a push-notification flag and a set of
 * changed push switches kept as one concatenated string under PUSH_NOTIFICATION_SWITHER_CHANGED.
 * The add method appends a value unless it is already a substring, the remove method deletes
 * matching occurrences, and the has method tests for a substring. Every setter commits, so the
 * write is finished before the call returns.
 */
package com.qihoo.dr.env;

import android.content.Context;
import android.content.SharedPreferences;

import com.qihoo.drive.DrAccount.AccountManager;
import com.qihoo.drive.DrApplication;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.SettingCommon;

public class SettingsPrefs {
    public static final String PUSH_NOTIFICATION_SWITHER_CHANGED = "PUSH_NOTIFICATION_SWITHER_CHANGED";

    public static final String PUSH_NOTIFICATION_SWITHER = "PUSH_NOTIFICATION_SWITHER";

    /**
     * Reads nothing; it only derives a key from key and the current account id via
     * SettingCommon.buildKey.
     */
    public static String getAccountSetting(String key) {
        String account = AccountManager.getInstance().getAccountId();
        return SettingCommon.buildKey(key, account);
    }

    public static void addPushSwitcherValue(String switcher) {
        String key = PUSH_NOTIFICATION_SWITHER_CHANGED;
        String oldVaule = getString(key, "");
        // Membership is a substring test, so when xabc is stored, ab counts as present and is not
        // appended.
        if (oldVaule.contains(switcher)) {
            AppLog.warn("Setting",
                    "addPushNotificationSwitcherChanged contains oldVaule = " + oldVaule
                            + " switcher = " + switcher);
            return;
        }
        AppLog.warn("Setting",
                "addPushNotificationSwitcherChanged oldVaule = " + oldVaule + " switcher = "
                        + switcher);
        // Values are appended with no separator, so an empty string, then a, then b gives ab.
        oldVaule = oldVaule.concat(switcher);
        setString(key, oldVaule);
        AppLog.warn("Setting",
                "addPushNotificationSwitcherChanged concat oldVaule = " + oldVaule);
    }

    public static void removePushSwitcherValue(String switcher) {
        String key = PUSH_NOTIFICATION_SWITHER_CHANGED;
        String oldVaule = getString(key, "");
        if (!oldVaule.contains(switcher)) {
            AppLog.warn(
                    "Setting",
                    "clearPushNotificationSwitcherChanged !contains oldVaule = " + oldVaule
                            + " switcher = " + switcher);
            return;
        }
        AppLog.warn("Setting",
                "clearPushNotificationSwitcherChanged oldVaule = " + oldVaule + " switcher = "
                        + switcher);
        // replaceAll reads switcher as a regular expression and removes every match, not only the
        // first.
        oldVaule = oldVaule.replaceAll(switcher, "");
        setString(key, oldVaule);
        AppLog.warn("Setting",
                "clearPushNotificationSwitcherChanged replaceAll oldVaule = " + oldVaule);
    }

    public static boolean hasPushSwitcherValue(String switcher) {
        String key = PUSH_NOTIFICATION_SWITHER_CHANGED;
        String oldVaule = getString(key, "");
        // Uses the same substring test as the add and remove methods; only the found case is
        // logged.
        if (oldVaule.contains(switcher)) {
            AppLog.warn("Setting",
                    "hasPushNotificationSwitcherChanged contains oldVaule = " + oldVaule
                            + " switcher = " + switcher);
            return true;
        }
        return false;
    }

    public static boolean isPushNotificationEnabled() {
        final String key = PUSH_NOTIFICATION_SWITHER;
        // Push notifications count as enabled until false is stored under
        // PUSH_NOTIFICATION_SWITHER.
        return getBoolean(key, true);
    }

    public static void setBoolean(String key, boolean value) {
        Context context = DrApplication.getInstance();
        SharedPreferences p = SettingCommon.getPrefs(context);
        SharedPreferences.Editor editor = p.edit();
        editor.putBoolean(key, value);
        // commit writes synchronously on the calling thread, and its success result is ignored.
        editor.commit();
    }

    public static boolean getBoolean(String key, boolean def) {
        Context context = DrApplication.getInstance();
        SharedPreferences p = SettingCommon.getPrefs(context);
        return p.getBoolean(key, def);
    }

    public static void setString(String key, String value) {
        Context context = DrApplication.getInstance();
        SharedPreferences p = SettingCommon.getPrefs(context);
        SharedPreferences.Editor editor = p.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static long getLong(String key, long def) {
        Context context = DrApplication.getInstance();
        SharedPreferences p = SettingCommon.getPrefs(context);
        return p.getLong(key, def);
    }

    public static void setLong(String key, long value) {
        Context context = DrApplication.getInstance();
        SharedPreferences p = SettingCommon.getPrefs(context);
        SharedPreferences.Editor editor = p.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static String getString(String key, String def) {
        Context context = DrApplication.getInstance();
        SharedPreferences p = SettingCommon.getPrefs(context);
        return p.getString(key, def);
    }
}
