package com.qihoo.seat.kidutilslib.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Hands the child-watch device over to its companion app: open it when installed, else open its
 * download page in the browser. The tree names neither, so both are settings here.
 */
public class SafeChildWatchUtil {
    public static String WATCH_APP_PACKAGE = "com.example.childwatch";
    public static String WATCH_APP_DOWNLOAD_URL = "https://kids.example/watch/download";

    public static boolean isInstallSafeChildWatchApp(Context context) {
        try {
            context.getPackageManager().getPackageInfo(WATCH_APP_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void startSafeChildWatchApp(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(WATCH_APP_PACKAGE);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static void openBrowserDowloadSafeChildWatchApp(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(WATCH_APP_DOWNLOAD_URL));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no browser
        }
    }
}
