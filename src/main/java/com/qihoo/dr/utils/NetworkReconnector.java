/*
 * Waits for the phone to leave the car WiFi (NetworkType_360CarWiFi) and reach a usable network,
 * reporting the outcome to a ReconnectCallback. reconnectIfCarWifi detects that WiFi, calls
 * startListening and asks the listener to disconnect the camera; startListening registers
 * ConnectivityReceiver for connectivity broadcasts and arms a 30-second timeout on a Handler. A
 * broadcast showing a real network calls stop(), cancelling the timeout, and reports success;
 * otherwise the timeout reports on its own. stickyReceived is shared between registration and the
 * receiver to drop the broadcast delivered at registration.
 */
package com.qihoo.dr.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;

import com.qihoo.dr.utils.NetworkUtils.NetworkType;

public class NetworkReconnector {
    private Context context;
    private ReconnectCallback listener;
    private Handler handler;
    private Runnable reconnectTask;
    /**
     * Created once per NetworkReconnector; startListening and stop register and unregister this
     * same instance.
     */
    ConnectivityReceiver receiver = new ConnectivityReceiver();
    private boolean stickyReceived;

    public NetworkReconnector(Context context, ReconnectCallback listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * @return true if the current network is the car WiFi
     */
    public boolean reconnectIfCarWifi(String[] SSIDs) {
        // Returns false and does nothing for any other network type; for the car WiFi the camera
        // disconnect is requested whether or not listening started.
        if(NetworkType.NetworkType_360CarWiFi == NetworkUtils.getNetworkType(context, SSIDs)) {
            // isCarWifiEnabled returns false, so this branch is always taken.
            if(!NetworkUtils.isCarWifiEnabled()) {
                // Each call registers the receiver and replaces the pending timeout, so stop
                // cancels the only reconnectTask.
                startListening(SSIDs);
            }
            listener.doDisconnectCamera();
            return true;
        } else {
            return false;
        }
    }

    public void startListening(final String[] ssids) {

        // listen to wifi connectivity change
        IntentFilter connectivityFilter = new IntentFilter();
        connectivityFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        receiver.setSsids(ssids);
        // A non-null result is the sticky connectivity intent, which is also delivered to
        // onReceive right away; the flag tells the receiver to skip it.
        Intent rst = context.registerReceiver(receiver, connectivityFilter);
        if(rst != null) {
            stickyReceived = true;
        }

        // start timeout timer
        if(handler == null) {
            handler = new Handler();
        }

        // Cancels the timeout left by an earlier call before replacing it.
        handler.removeCallbacks(reconnectTask);
        reconnectTask = new Runnable() {
            @Override
            public void run() {
                if(NetworkType.NetworkType_Unknown == NetworkUtils.getNetworkType(context, ssids)) {
                    listener.onReconnectNetworkTimeout();
                } else {
                    listener.onReconnectNetworkSuccess();
                }
            }
        };
        // After 30 s, Unknown leads to onReconnectNetworkTimeout and anything else to
        // onReconnectNetworkSuccess. The receiver stays registered.
        handler.postDelayed(reconnectTask, 30000);  // WiFi connection timeout
    }

    /**
     * Cancels the timeout and drops the Handler so the next startListening creates a new one;
     * unregistering when not registered throws IllegalArgumentException, which is logged and
     * ignored.
     */
    public void stop() {
        if(handler != null) {
            handler.removeCallbacks(reconnectTask);
            handler = null;
        }
        try {
            if (context != null) {
                context.unregisterReceiver(receiver);
            }
        } catch (IllegalArgumentException e) {
            AppLog.warn("NetworkReconnector", "stop " + e);
        }
    }

    class ConnectivityReceiver extends BroadcastReceiver {
        private String[] ssids;

        public void setSsids(String[] ssids) {
            this.ssids = ssids;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // registering for android.net.conn.CONNECTIVITY_CHANGE delivers the sticky broadcast
            // right away; that first intent is skipped.
            AppLog.warn("NetworkReconnector", "onReceive isConnectivityChangeActionSticky = " + stickyReceived);
            if(stickyReceived) {
                stickyReceived = false;
                return;
            }
            NetworkType currentNetworkType = NetworkUtils.getNetworkType(NetworkReconnector.this.context, ssids);
            AppLog.warn("NetworkReconnector", "currentNetworkType = " + currentNetworkType.toString());
            // NetworkType_Unknown matches no case, so a lost connection leaves the decision to the
            // timeout; the car WiFi is only logged and listening continues.
            switch(currentNetworkType) {
                case NetworkType_2G:
                case NetworkType_3G:
                case NetworkType_4G:
                case NetworkType_WiFi:
                case NetworkType_Unknown_Mobile:
                    AppLog.warn("NetworkReconnector", "currentNetworkType = OK");
                    // Stops first so the pending timeout cannot also call onReconnectNetworkSuccess.
                    stop();
                    listener.onReconnectNetworkSuccess();
                    break;
                case NetworkType_360CarWiFi:
                    AppLog.warn("NetworkReconnector", "currentNetworkType = NetworkType_360CarWiFi");
                    break;
            }
        }
    }


    /**
     * doDisconnectCamera comes from reconnectIfCarWifi; the other two come from the receiver or
     * the timeout, and a broadcast arriving after a timeout can still report success.
     */
    public interface ReconnectCallback {
        void onReconnectNetworkSuccess();
        void onReconnectNetworkTimeout();
        void doDisconnectCamera();
    }

}
