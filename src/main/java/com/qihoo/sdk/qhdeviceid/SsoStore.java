package com.qihoo.sdk.qhdeviceid;

import android.content.Context;
import android.provider.Settings;

/**
 * The copy shared by the maker's apps on this phone, in the system settings. Reading or
 * writing may be refused; that counts as not stored.
 */
class SsoStore {
    private static final String PREFIX = "qhdevice_";

    static String get(Context context, String key) {
        try {
            return Settings.System.getString(context.getContentResolver(), PREFIX + key);
        } catch (Exception e) {
            return null;
        }
    }

    static void put(Context context, String key, String value) {
        try {
            Settings.System.putString(context.getContentResolver(), PREFIX + key, value);
        } catch (Exception ignored) {
        }
    }
}
