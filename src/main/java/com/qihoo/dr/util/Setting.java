/*
 * Stores app-wide boolean and string settings in one private SharedPreferences file, reached
 * through the application singleton, so every static call here shares the same key space.
 */
package com.qihoo.dr.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.qihoo.drive.DrApplication;

public class Setting {

    /**
     * Changing this file name orphans every value already saved under the old name.
     */
    private static final String CONFIG_NAME = "360car-setting";

    public static final String CONFIG_KEY_FIRST_RUN = "first_run";
    public static final String CONFIG_KEY_TAKE_PHOTO_AUTO_SHARE = "take_photo_auto_share";

    public static final String CONFIG_KEY_NOTIFY_MODIFYED = "notify_modifyed";

    /**
     * apply() updates memory at once and writes to disk asynchronously, so a later read sees the
     * new value before the write finishes.
     */
    public static void setConfigBoolean(String key, boolean value) {
        SharedPreferences sp = DrApplication.getInstance().getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Returns default_value when the key is absent, and throws ClassCastException if the key holds
     * a string.
     */
    public static boolean getConfigBoolean(String key, boolean default_value) {
        SharedPreferences sp = DrApplication.getInstance().getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(key, default_value);
    }

    public static void setConfigString(String key, String value) {
        SharedPreferences sp = DrApplication.getInstance().getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static String getConfigString(String key, String default_value) {
        SharedPreferences sp = DrApplication.getInstance().getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
        return sp.getString(key, default_value);
    }

    /**
     * Separates a stored value that equals the default from a key that was never written.
     */
    public static boolean hasConfig(String key) {
        SharedPreferences sp = DrApplication.getInstance().getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
        return sp.contains(key);
    }

}
