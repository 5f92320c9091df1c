package com.qihoo.seat.kidutilslib.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class VersionUtils {

    /**
     * The app's version name as sent to the kid-smart server in the User-Agent, or "" if unknown.
     */
    public static String getProductVersionforServer(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
