/*
 * Watches Wi-Fi state broadcasts and tells its listener when the phone has lost the given camera
 * SSID. startCheck registers the receiver, and stopCheck must be called to unregister it. Each
 * network-state broadcast that shows a disconnect, or shows that the current AP is not the SSID
 * with its quotes stripped, calls onWifiLost with the SSID as given. The listener can therefore be
 * called again on every later broadcast.
 */
package com.qihoo.drive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.StringUtil;

public class CameraWiFiChecker {

    interface WifiListener {
        public void onWifiLost(String ssid);
    }

    private Context context;

    private WifiListener listener;

    private String ssid;

    public CameraWiFiChecker(Context context, String ssid, WifiListener listener) {
        AppLog.warn(TAG, "CameraWiFiChecker ssid = " + ssid);
        this.context = context;
        this.ssid = ssid;
        this.listener = listener;
    }

    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }

            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                NetworkInfo mNetworkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (mNetworkInfo == null) {
                    return;
                }
                AppLog.warn(TAG, "onReceive getState = " + mNetworkInfo.getState());
                if (NetworkInfo.State.DISCONNECTED.equals(mNetworkInfo.getState())
                        || !CameraApMonitor.isCurrentConnectedAp(CameraWiFiChecker.this.context, StringUtil.stripQuotes(ssid))) {

                    if (listener != null) {
                        // Fires on each matching broadcast, not just once.
                        listener.onWifiLost(ssid);
                    }
                }
            }
        }
    };

    public void startCheck() {
        AppLog.warn(TAG, "startCheck");
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        try {
            // Registration errors are only logged, so a failed start leaves no receiver.
            context.registerReceiver(wifiReceiver, mFilter);
        } catch (Throwable e) {
            AppLog.warnWithTrace(TAG, "startCheck", e);
        }

    }

    public void stopCheck() {
        try {
            // Unregistering a receiver that was never registered throws, and the error is only
            // logged.
            context.unregisterReceiver(wifiReceiver);
        } catch (Throwable e) {
            AppLog.warnWithTrace(TAG, "stopCheck", e);
        }
    }

    public static final String TAG = "CameraWiFiChecker";
}
