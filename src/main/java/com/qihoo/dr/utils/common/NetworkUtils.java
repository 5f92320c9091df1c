/*
 * Maps the active network to an int code: 1 for Wi-Fi, 2 or 3 for faster mobile subtypes, 4 or 5
 * for slower ones, and -1 when no network is available or the type is not listed. Within each
 * mobile class, the lower code marks a connection whose extra info contains "wap", ignoring case.
 * isWapNetwork turns the code into a boolean by testing for 2 or 4.
 */
package com.qihoo.dr.utils.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtils {

    public static int getNetworkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, which falls through
        // to -1.
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

        if (activeNetInfo != null && activeNetInfo.isAvailable()) {
            final String extraInfo = activeNetInfo.getExtraInfo();
            Logger2.logInfo("NetworkUtils", "extraInfo=" + extraInfo);
            // Types other than Wi-Fi and mobile, such as Ethernet, skip both branches and return
            // -1.
            final int netType = activeNetInfo.getType();
            if (netType == ConnectivityManager.TYPE_WIFI) {
                return 1;// wifi
            } else if (netType == ConnectivityManager.TYPE_MOBILE) {
                final int subType = activeNetInfo.getSubtype();
                // A subtype missing from both case lists, such as NETWORK_TYPE_UNKNOWN, hits the
                // default and ends with -1.
                switch (subType) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        return getSlowMobileType(extraInfo);
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_LTE:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        return getFastMobileType(extraInfo);
                    default:
                        break;
                }
            }
        }
        return -1;
    }

    /**
     * Example: extra info "CMWAP" lowercases to "cmwap", which contains "wap", giving 4; "cmnet"
     * or null gives 5.
     */
    private static int getSlowMobileType(final String netType) {
        if (netType != null) {
            final String netTypeLower = netType.toLowerCase();
            if (netTypeLower != null && netTypeLower.contains("wap")) {
                return 4;// Slow net
            } else {
                return 5;// Slow Net
            }
        } else {
            return 5;// Slow Net
        }
    }

    /**
     * Same test as getSlowMobileType: "wap" in the extra info gives 2, anything else or null gives
     * 3.
     */
    private static int getFastMobileType(final String netType) {
        if (netType != null) {
            final String netTypeLower = netType.toLowerCase();
            if (netTypeLower != null && netTypeLower.contains("wap")) {
                return 2;// Fast net
            } else {
                return 3;// Fast net
            }
        } else {
            return 3;// Fast net
        }
    }

    public static  boolean isWapNetwork(Context context){
        int networkType = getNetworkType(context);
        return 4 == networkType||2 == networkType;
    }
}
