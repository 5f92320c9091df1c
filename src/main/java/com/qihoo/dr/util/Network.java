/*
 * Classifies the active connection and queries Wi-Fi state through the system connectivity, Wi-Fi
 * and telephony services. getCurrentNetworkType maps the active network to an enum and uses
 * getSSID to split Wi-Fi into an ordinary bucket and a car-device bucket. isWiFi is derived from
 * that result. isWifiEnabled checks radio state and Wi-Fi connection directly, without going
 * through the active network.
 */
package com.qihoo.dr.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

public class Network {

	/**
	 * NetworkType_Unknown also covers no active network and active types other than Wi-Fi or
	 * mobile.
	 */
	public enum NetworkType
    {
        NetworkType_Unknown,
        NetworkType_2G,
        NetworkType_3G,
        NetworkType_4G,
        NetworkType_Unknown_Mobile,
        NetworkType_WiFi,
        NetworkType_360CarWiFi
    }
	
	public static NetworkType getCurrentNetworkType(Context context) {

        NetworkType networkType = NetworkType.NetworkType_Unknown;

        ConnectivityManager conMan = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null here means there is no active network.
        NetworkInfo netInfo = conMan.getActiveNetworkInfo();

        if (netInfo == null) {
            networkType = NetworkType.NetworkType_Unknown;
        } else {
            if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                networkType = NetworkType.NetworkType_WiFi;
                String ssid = Network.getSSID(context);
                // Wi-Fi whose SSID contains either fixed marker is reported separately from
                // ordinary Wi-Fi. contains still matches when the platform wraps the SSID in
                // quotes.
                if(ssid.contains("360CAR-") || ssid.contains("360行车记录仪")){
            		networkType = NetworkType.NetworkType_360CarWiFi;
            	}
            } else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                // Only the listed subtypes map to a generation. Others, such as HSPA or HSUPA,
                // fall to NetworkType_Unknown_Mobile.
                int subType = netInfo.getSubtype();

                if (subType == TelephonyManager.NETWORK_TYPE_GPRS
                        || subType == TelephonyManager.NETWORK_TYPE_EDGE
                        || subType == TelephonyManager.NETWORK_TYPE_CDMA) {
                    networkType = NetworkType.NetworkType_2G;
                } else if (subType == TelephonyManager.NETWORK_TYPE_UMTS
                        || subType == TelephonyManager.NETWORK_TYPE_HSDPA
                        || subType == TelephonyManager.NETWORK_TYPE_EVDO_0
                        || subType == TelephonyManager.NETWORK_TYPE_EVDO_A
                        || subType == TelephonyManager.NETWORK_TYPE_EVDO_B) {
                    networkType = NetworkType.NetworkType_3G;
                } else if (subType == TelephonyManager.NETWORK_TYPE_LTE) {
                    networkType = NetworkType.NetworkType_4G;
                } else {
                    networkType = NetworkType.NetworkType_Unknown_Mobile;
                }
            }
        }

        return networkType;
    }

    public static Boolean isWiFi(Context context) {
        Boolean bRetVal = Boolean.FALSE;

        NetworkType type = Network.getCurrentNetworkType(context);
        // A car-device network yields false here, because it maps to NetworkType_360CarWiFi rather
        // than NetworkType_WiFi.
        bRetVal = (NetworkType.NetworkType_WiFi == type);

        return bRetVal;
    }
    
    /**
     * Returns "" for a null context or missing connection info, and otherwise the platform's SSID
     * string unchanged.
     */
    public static String getSSID(Context context) {
        String ssid = "";
        if (context == null) {
            return ssid;
        }
        WifiManager wifimanager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        wifimanager.getWifiState();
        WifiInfo wifiinfo = wifimanager.getConnectionInfo();
        if (wifiinfo != null) {
            ssid = wifiinfo.getSSID();
        }
        return ssid;
    }

    /**
     * True only when the radio is enabled and the Wi-Fi NetworkInfo reports connected. An enabled
     * but unconnected radio gives false.
     */
    public static boolean isWifiEnabled(Context context) {
        boolean wifiConnected = false;
        if (context == null) {
            return wifiConnected;
        }
        WifiManager wifyManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        int state = wifyManager.getWifiState();
        if (state == WifiManager.WIFI_STATE_ENABLED) {
            ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            wifiConnected = wifiInfo.isConnected();
        }
        return wifiConnected;
    }

}
