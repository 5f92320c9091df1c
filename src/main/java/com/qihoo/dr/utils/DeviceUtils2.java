/*
 * Answers questions about the running app and the device for the rest of the program: version
 * name, ids, the current Wi-Fi name, mobile data, GPS, running tasks, screen size in dp,
 * notification permission and the language or region of the default locale. Every method is static
 * and reads the system afresh on each call, so the public instance field is the only state held.
 * Most system lookups catch any Throwable, log it through AppLog under TAG and turn it into an
 * empty string, null or false. The Wi-Fi name is read first from the active network's extra info
 * and then from WifiManager, and both routes pass through stripQuotes.
 */
package com.qihoo.dr.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;


import java.util.List;
import java.util.Locale;

/**
 * Facts about the phone: app version, ids, Wi-Fi, locale, screen and notification state.
 */
public class DeviceUtils2 {
    /**
     * Log tag passed to every AppLog call in this class.
     */
    private static final String TAG = "DeviceUtils2";

    /** Cleared by ActivityMain once its start-up work is done. */
    public static volatile DeviceUtils2 instance;

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getVersionName(Context context) {
        try {
            // Flags 0 asks for no extra package data, since only versionName is read.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Throwable t) {
            AppLog.warnWithTrace(TAG, "getVersionName", t);
            // A failed lookup gives an empty string instead of an exception.
            return "";
        }
    }

    /**
     * Both version aliases delegate to getVersionName, so they always agree.
     */
    public static String getAppVersion(Context context) {
        return getVersionName(context);
    }

    public static String getClientVersion(Context context) {
        return getVersionName(context);
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceId(Context context) {
        return getPrimaryId(context);
    }

    public static String getMachineId(Context context) {
        // Hashes the Android id joined to the hardware string; when the Android id reads as empty,
        // devices of the same build get the same machine id.
        return Md5Utils.stringMd5(getPrimaryId(context) + getSecondaryId(context));
    }

    /** Android id of this app on this device. */
    public static String getPrimaryId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Null becomes empty, so the concatenation in getMachineId never contains the text "null".
        return id == null ? "" : id;
    }

    /** Built from the hardware description, for when the Android id can't be read. */
    public static String getSecondaryId(Context context) {
        // Joined with no separators; the value is fixed for a given build of the device.
        return Build.BRAND + Build.DEVICE + Build.BOARD + Build.MODEL + Build.HARDWARE;
    }

    // ---- Wi-Fi and mobile data ----

    public static String getWifiSsid(WifiInfo info) {
        if (info == null) {
            return null;
        }
        // getSSID wraps a UTF-8 name in double quotes, so "\"Home\"" comes back as Home.
        return stripQuotes(info.getSSID());
    }

    public static String getCurrentSsid(Context context) {
        try {
            // Uses the application context to get WifiManager, so the service isn't tied to the
            // caller's activity.
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return getWifiSsid(wm.getConnectionInfo());
        } catch (Throwable t) {
            AppLog.warnWithTrace(TAG, "getCurrentSsid", t);
            // Failure reads the same as having no WifiInfo: null.
            return null;
        }
    }

    public static String getCurrentWifiSsidFromNetworkInfo(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // Extra info is used only when the active network is Wi-Fi; otherwise, or after an
            // exception, control falls through to the WifiManager lookup.
            if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI && info.getExtraInfo() != null) {
                return stripQuotes(info.getExtraInfo());
            }
        } catch (Throwable t) {
            AppLog.warnWithTrace(TAG, "getCurrentWifiSsidFromNetworkInfo", t);
        }
        return getCurrentSsid(context);
    }

    private static String stripQuotes(String ssid) {
        // The length check keeps a lone quote (length 1) from reaching substring(1, 0), which
        // would throw; a pair of quotes becomes an empty string.
        if (ssid != null && ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    public static boolean isMobileDataEnabled(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A missing service counts as off, and any Throwable, including errors, is logged and
            // read as off.
            return tm != null && tm.isDataEnabled();
        } catch (Throwable t) {
            AppLog.warnWithTrace(TAG, "isMobileDataEnabled", t);
            return false;
        }
    }

    public static boolean isMobileDataOn(Context context) {
        return isMobileDataEnabled(context);
    }

    public static void logNetworkState(String tag, String msg) {
        // Appends the current thread's name so the log shows which thread reported the network
        // state.
        AppLog.warn(tag, msg + " thread = " + Thread.currentThread().getName());
    }

    /**
     * The camera's Wi-Fi is joined through the SDK's network request, the process bound to it
     * (CameraApMonitor does so after Lollipop), so it stays up when a download ends.
     */
    public static boolean isSdkConnection(Context context) {
        // The context is ignored; the answer comes only from CameraApMonitor.
        return com.qihoo.drive.CameraApMonitor.isSdkAboveLollipop();
    }

    /** Road mode is the setting "ON_ROAD_MODE"; when on, the app opens on the community page. */
    public static boolean isOnRoadMode(Context context) {
        // Unset counts as off.
        return SettingCommon.getConfigBoolean(context, "ON_ROAD_MODE", false);
    }

    public static boolean isGpsOpen(Context context) {
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Throwable t) {
            // Unlike the other lookups, this failure is not logged.
            return false;
        }
    }

    /**
     * Asks the user to turn GPS on. The button opens the location settings and runs onOpen, which
     * keeps the work to do once the user is back.
     */
    public static void showEnableGpsDialog(final Context context, int message, final Runnable onOpen) {
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton(AppResources.StringRes.find_open,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // onOpen runs before the settings screen starts, so the follow-up work is
                        // in place before the user leaves the app; NEW_TASK lets the start work
                        // from a non-activity context.
                        dialog.dismiss();
                        onOpen.run();
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }).show();
    }

    // ---- activities, screen, notifications ----

    public static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /** True when a task of this app has the intent's activity at its base or top. */
    public static boolean isActivityRunning(Context context, Intent intent) {
        try {
            ComponentName target = intent.getComponent();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Looks at no more than 10 tasks and matches only a task's base or top, so a target
            // buried mid-stack is not found; an intent with no component returns false.
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(10);
            if (target == null || tasks == null) {
                return false;
            }
            for (ActivityManager.RunningTaskInfo task : tasks) {
                if (target.equals(task.baseActivity) || target.equals(task.topActivity)) {
                    return true;
                }
            }
        } catch (Throwable t) {
            AppLog.warnWithTrace(TAG, "isActivityRunning", t);
        }
        return false;
    }

    public static void setScreenOn(Context context, boolean on) {
        // Only an activity has a window to carry the keep-screen-on flag, so other contexts are
        // ignored.
        if (context instanceof Activity) {
            if (on) {
                ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    /** Narrower than 360 dp. */
    public static boolean isNarrowScreen() {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        // Uses the shorter side, so orientation doesn't matter: 1080x1920 at density 3.0 gives 360
        // dp, not narrow.
        return Math.min(dm.widthPixels, dm.heightPixels) / dm.density < 360;
    }

    /** Shorter than 640 dp. */
    public static boolean isSmallScreen() {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        // Uses the longer side: 720x1280 at density 2.25 gives about 569 dp, which counts as
        // small.
        return Math.max(dm.widthPixels, dm.heightPixels) / dm.density < 640;
    }

    public static boolean isNotificationEnabled(Context context) {
        // False when the user has blocked this app's notifications.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static boolean isNotificationBlocked(Context context) {
        return !isNotificationEnabled(context);
    }

    public static void openNotificationSetting(Context context) {
        Intent intent;
        // Oreo and later open the app's notification page, keyed by package extra; earlier
        // versions open the app details page through a package: URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + context.getPackageName()));
        }
        // Starting an activity from a non-activity context needs NEW_TASK or the call throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    // ---- locale ----

    private static Locale locale() {
        // Read on every call, so a locale change takes effect at once.
        return Locale.getDefault();
    }

    public static boolean isChinese() {
        return "zh".equals(locale().getLanguage());
    }

    /** Chinese as written in mainland China and Singapore. */
    public static boolean isSimplifiedChinese() {
        // Any zh locale not matched as traditional counts as simplified, including plain zh with
        // no country.
        return isChinese() && !isTraditionalChinese();
    }

    /** Chinese as written in Taiwan, Hong Kong and Macau. */
    public static boolean isTraditionalChinese() {
        Locale l = locale();
        if (!"zh".equals(l.getLanguage())) {
            return false;
        }
        String country = l.getCountry();
        // Either test is enough: zh-Hant-US passes by script, and zh-Hans-TW still passes by
        // country.
        return "Hant".equals(l.getScript()) || "TW".equals(country) || "HK".equals(country) || "MO".equals(country);
    }

    /**
     * Language and country checks differ: en_KR is Korea but not Korean, and ko_US is Korean but
     * not Korea.
     */
    public static boolean isKorean() {
        return "ko".equals(locale().getLanguage());
    }

    public static boolean isKorea() {
        return "KR".equals(locale().getCountry());
    }

    /**
     * Language code only; compare isRussia for the region.
     */
    public static boolean isRussian() {
        return "ru".equals(locale().getLanguage());
    }

    public static boolean isRussia() {
        return "RU".equals(locale().getCountry());
    }

    /**
     * Language code only; es_MX is Spanish but not Spain.
     */
    public static boolean isSpanish() {
        return "es".equals(locale().getLanguage());
    }

    public static boolean isSpain() {
        return "ES".equals(locale().getCountry());
    }

    /**
     * Language code only; compare isTurkey for the region.
     */
    public static boolean isTurkish() {
        return "tr".equals(locale().getLanguage());
    }

    public static boolean isTurkey() {
        return "TR".equals(locale().getCountry());
    }
}
