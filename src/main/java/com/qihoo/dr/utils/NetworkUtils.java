/*
 * Classifies the current connection into NetworkType and answers connectivity questions from it.
 * getNetworkType first checks whether the phone is on a camera WiFi, meaning an SSID starting with
 * one of AppConfig2.wifiNamePrefixes, and otherwise falls back to ConnectivityManager's active
 * network and its mobile subtype. isNetworkAvailable and isNetworkUsable drop the excluded SSID
 * from the list, classify, and differ only in how they treat NetworkType_Unknown_Mobile.
 * isCarWifiEnabled is a constant that steers several branches.
 */
package com.qihoo.dr.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.qihoo.drive.AppConfig2;

import java.util.ArrayList;
import java.util.List;

public class NetworkUtils {

    private static String TAG = "Network";

    /**
     * True only when the connected SSID matches a camera prefix; on an ordinary WiFi it returns
     * false.
     */
    public static boolean isWifiConnected(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return false;
        }
        WifiInfo wifiInfo = null;
        try {
            wifiInfo = wifiManager.getConnectionInfo();
        } catch (Throwable t) {
            t.printStackTrace();
        }

        if(wifiInfo == null) {
            return false;
        }

        String cameraSsid = getCameraSsid(context, wifiInfo);
        return !TextUtils.isEmpty(cameraSsid);
    }

    /**
     * Tries the SSID from wifiInfo first and, if it does not match, the one
     * DeviceUtils2.getCurrentSsid reports; null or empty means neither matched.
     */
    public static String getCameraSsid(Context context, WifiInfo wifiInfo) {
        String ssid = DeviceUtils2.getWifiSsid(wifiInfo);
        ssid = filterCameraSsid(ssid);

        if (TextUtils.isEmpty(ssid)) {
            ssid = DeviceUtils2.getCurrentSsid(context);
            ssid = filterCameraSsid(ssid);
        }
        AppLog.warn(TAG, "isCameraAPSsidForCurrent ret = " + ssid);
        return ssid;
    }


    /**
     * Strips quotes and returns the SSID only if it starts with some configured prefix, else null.
     * With prefix CAM, the quoted SSID "CAM_01" gives CAM_01 while HOME gives null; an empty
     * prefix matches any SSID.
     */
    public static String filterCameraSsid(String ssid) {
        ssid = StringUtil.stripQuotes(ssid);
        if(ssid == null) {
            return null;
        }

        String[] wiFiNamePrefixKey = AppConfig2.wifiNamePrefixes;
        if(wiFiNamePrefixKey != null) {
            for (String item : wiFiNamePrefixKey) {
                if (ssid.indexOf(item) == 0) {
                    return ssid;
                }
            }
        }
        return null;
    }

    /**
     * Unknown covers no connection and unrecognised transports; Unknown_Mobile covers mobile
     * subtypes not mapped to 2G, 3G or 4G.
     */
    public enum NetworkType {
        NetworkType_Unknown,

        NetworkType_2G,
        NetworkType_3G,
        NetworkType_4G,
        NetworkType_Unknown_Mobile,

        NetworkType_WiFi,
        NetworkType_360CarWiFi
    }
    /**
     * A null context gives Unknown. Camera WiFi is classified by getWifiNetworkType; otherwise the
     * active network decides, and an exception from getActiveNetworkInfo is swallowed and treated
     * as Unknown. Transports other than WiFi and mobile, such as Ethernet, stay Unknown.
     */
    public static NetworkType getNetworkType(Context context, String[] ssidList) {
        NetworkType type = NetworkType.NetworkType_Unknown;
        if(context == null) {
            return type;
        }
        if(isWifiConnected(context)) {
            type = getWifiNetworkType(context, ssidList);
            return type;
        }
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetInfo = null;
        try{
            activeNetInfo = connectivityManager.getActiveNetworkInfo();
        } catch (Exception e) {
        }

        if(activeNetInfo == null) {
            type = NetworkType.NetworkType_Unknown;
        } else if(activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            type = NetworkType.NetworkType_WiFi;
        } else if(activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {

            // Only the listed subtypes are mapped: HSPA, HSUPA or 1xRTT, for example, become
            // NetworkType_Unknown_Mobile, as does NR.
            int networkType = activeNetInfo.getSubtype();
            switch (networkType) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    type = NetworkType.NetworkType_2G;
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    type = NetworkType.NetworkType_3G;
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    type = NetworkType.NetworkType_4G;
                    break;
                default:
                    type = NetworkType.NetworkType_Unknown_Mobile;
            }
        }
        return type;
    }

    /**
     * Reached only after isWifiConnected matched a camera SSID, so a fresh lookup normally matches
     * again; since isCarWifiEnabled returns false the result is NetworkType_360CarWiFi, and
     * Unknown only if the second lookup fails.
     */
    private static NetworkType getWifiNetworkType(Context context, String[] ssidList) {
        NetworkType type;
        WifiManager wifiManager;
        WifiInfo wifiInfo = null;
        try{
            wifiManager =
                    (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            wifiInfo = wifiManager.getConnectionInfo();
        } catch (Exception e) {
            AppLog.warnWithTrace(TAG, "checkWifiType ", e);
        }
        type = NetworkType.NetworkType_WiFi;
        String cameraSsid = getCameraSsid(context, wifiInfo);
        if(TextUtils.isEmpty(cameraSsid)) {
            type = NetworkType.NetworkType_Unknown;
        } else {
            type = NetworkType.NetworkType_360CarWiFi;
            if(isCarWifiEnabled()) {
                type = NetworkType.NetworkType_Unknown_Mobile;
            }
        }
        return type;
    }

    /**
     * True only for an ordinary WiFi seen by ConnectivityManager; the camera WiFi never counts.
     */
    public static Boolean isWifi(Context context, String[] ssidList) {
        return NetworkType.NetworkType_WiFi == getNetworkType(context, ssidList);
    }

    /**
     * Returns the SSID without quotes, or an empty string when the context or connection info is
     * missing.
     */
    public static String getSsid(Context context) {
        if (context == null) {
            return "";
        }

        WifiInfo wifiInfo = null;
        try {
            WifiManager wifiManager =
                    (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            wifiInfo = wifiManager.getConnectionInfo();
        } catch (Exception e) {
            AppLog.warnWithTrace(TAG, "getSSID ", e);
        }
        if(wifiInfo != null) {
            return StringUtil.stripQuotes(wifiInfo.getSSID());
        } else {
            return "";
        }
    }

    /**
     * Drops empty entries and AppConfig2.excludedSsid: with excluded X, [A, "", X] becomes [A].
     * The list is returned unchanged when no exclusion is configured or it is null or empty.
     */
    private static String[] filterSsidList(String[] ssidList) {
        if(TextUtils.isEmpty(AppConfig2.excludedSsid)) {
            return ssidList;
        }

        if(ssidList != null && ssidList.length > 0) {
            List<String> ssidSet = new ArrayList<>();
            for(String item : ssidList) {
                if(!TextUtils.isEmpty(item) && !item.equals(AppConfig2.excludedSsid)) {
                    ssidSet.add(item);
                }
            }
            String[] destSsidList = new String[ssidSet.size()];
            destSsidList = ssidSet.toArray(destSsidList);
            return destSsidList;
        }
        return ssidList;
    }
    public static boolean isNetworkOk(Context context) {
        return isNetworkAvailable(context, AppConfig2.wifiNamePrefixes);
    }
    /**
     * Unknown is unavailable and the car WiFi is available only when isCarWifiEnabled, which
     * returns false; every other type, Unknown_Mobile included, counts as available.
     */
    public static boolean isNetworkAvailable(Context context, String[] ssidList) {
        ssidList = filterSsidList(ssidList);
        NetworkType currentNetworkType = getNetworkType(context, ssidList);
        AppLog.warn(TAG, "isNetworkOK currentNetworkType = " + currentNetworkType);
        switch (currentNetworkType) {
            case NetworkType_Unknown:
                return false;
            case NetworkType_360CarWiFi:
                if(isCarWifiEnabled()) {
                    return true;
                } else {
                    return false;
                }
            case NetworkType_2G:
            case NetworkType_3G:
            case NetworkType_4G:
            case NetworkType_Unknown_Mobile:
            case NetworkType_WiFi:
            default:
                return true;
        }
    }

    /**
     * Stricter than isNetworkAvailable: NetworkType_Unknown_Mobile is also rejected, so only 2G,
     * 3G, 4G and ordinary WiFi pass.
     */
    public static boolean isNetworkUsable(Context context, String[] ssidList) {
        ssidList = filterSsidList(ssidList);
        NetworkType currentNetworkType = getNetworkType(context, ssidList);
        AppLog.warn(TAG, "isNetworkOK currentNetworkType = " + currentNetworkType);
        switch (currentNetworkType) {
            case NetworkType_Unknown:
            case NetworkType_360CarWiFi:
            case NetworkType_Unknown_Mobile:
                return false;
            case NetworkType_2G:
            case NetworkType_3G:
            case NetworkType_4G:
            case NetworkType_WiFi:
            default:
                return true;
        }
    }

    /**
     * Fixed at false, so every check of it takes its disabled branch.
     */
    public static boolean isCarWifiEnabled() {
        return false;
    }
}
