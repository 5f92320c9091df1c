package com.qihoo.sdk.qhdeviceid;

import android.content.Context;

/**
 * The app's own copy of the device ids, in its private preferences.
 */
class LocalStore {
    private static final String PREFS = "qhdevice";

    static String get(Context context, String key, String defValue) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, defValue);
    }

    static void put(Context context, String key, String value) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
