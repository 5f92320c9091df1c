/*
 * Static helpers that read and clear the login state held by the KidSmartConfigManager for a
 * context, calling commit() after each write.
 */
package com.qihoo.seat.main.utils;

import android.content.Context;

import com.qihoo.seat.kidutilslib.manager.KidSmartConfigManager;

public class KidSmartLoginUtils {
    public static void setLoginStatus(Context context, boolean status) {
        KidSmartConfigManager.getInstance(context).setLoginStatus(status);
        // Calls commit() right after the setter, the same order cleanLoginStatus uses.
        KidSmartConfigManager.getInstance(context).commit();
    }

    public static boolean getLoginStatus(Context context) {
        return KidSmartConfigManager.getInstance(context).getLoginStatus();
    }

    /**
     * Sets the flag to false, sets both cookies, the mobile number and the device qid to empty
     * strings, then commits once.
     */
    public static void cleanLoginStatus(Context context) {
        KidSmartConfigManager instance = KidSmartConfigManager.getInstance(context);
        instance.setLoginStatus(false);
        instance.setCookieQ("");
        instance.setCookieT("");
        instance.setMobile("");
        instance.setDeviceQid("");
        instance.commit();
    }
}
