/*
 * Bound service that asks the system for an internet-capable cellular network when it is created.
 * Once such a network becomes available, it makes that network the default for this whole process
 * and broadcasts a success action within the app package. When that network is lost while still
 * the process default, or when the service is destroyed, the binding is cleared. Destruction also
 * unregisters the callback, which releases the request. All network work runs only on Lollipop and
 * later.
 */
package com.qihoo.dr.DualNetwork;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;

import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.BroadcastUtils2;

public class CellularTransportNetService extends BaseNetService {

    /**
     * Stays null below Lollipop, where no request is made.
     */
    private ConnectivityManager.NetworkCallback networkCallback = null;

    @Override
    public void onCreate() {
        AppLog.warn("CellularTransportNetService", "onCreate");
        super.onCreate();
        // Order matters: the request passes networkCallback, so it must be built first.
        initNetworkCallback();
        requestCellularNetwork();
    }

    @Override
    public void onDestroy() {
        AppLog.warn("CellularTransportNetService", "onDestroy");
        super.onDestroy();
        clearProcessBindNetwork();
        unregisterNetwork();
    }

    private Context getContext() {
        return this;
    }

    private ConnectivityManager getConnectivityManager() {
        return (ConnectivityManager)getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private void initNetworkCallback() {
        if (isLollipopOrLater()) {
            networkCallback =
                    new ConnectivityManager.NetworkCallback() {
                        @Override
                        public void onAvailable(Network network) {
                            AppLog.warn("CellularTransportNetService", "forceSendRequestByMobileData");
                            if (isLollipopOrLater()) {
                                ConnectivityManager cm = getConnectivityManager();
                                if (cm != null) {
                                    // Binds later sockets and DNS lookups in this process to the
                                    // cellular network, even when Wi-Fi is the system default.
                                    ConnectivityManager.setProcessDefaultNetwork(network);
                                    // Tells receivers in the app that cellular routing is in
                                    // place.
                                    BroadcastUtils2.sendBroadcastToMyPkg(getContext(), "com.qihoo.dr.BROADCAST_CELLULAR_TRANSPORT_NET_SERVICE_SUCCESS");
                                }
                            }
                        }

                        @Override
                        public void onLost(Network network) {
                            AppLog.warn("CellularTransportNetService", "onLost");
                            // Only the network currently bound is cleared; loss of another network
                            // leaves the binding alone.
                            if (network.equals(ConnectivityManager.getProcessDefaultNetwork())) {
                                clearProcessBindNetwork();
                            }
                        }

                    };
        }
    }

    private void unregisterNetwork() {
        try {
            if (isLollipopOrLater()) {
                ConnectivityManager cm = getConnectivityManager();
                if (cm != null && networkCallback != null) {
                    // Unregistering also releases the NetworkRequest made in
                    // requestCellularNetwork.
                    cm.unregisterNetworkCallback(networkCallback);
                }
            }
        } catch (Throwable e) {
            AppLog.warnWithTrace("CellularTransportNetService", "unrequestNetwork", e);
        }
    }

    private void requestCellularNetwork() {
        try {
            if (isLollipopOrLater()) {
                final ConnectivityManager cm = getConnectivityManager();
                if (cm != null) {
                    NetworkRequest.Builder networkRequestBuilder = new NetworkRequest.Builder();
                    // Both constraints must hold, so only cellular networks with internet
                    // capability reach onAvailable.
                    networkRequestBuilder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                    networkRequestBuilder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
                    // The request stays active, and may keep mobile data up alongside Wi-Fi, until
                    // the callback is unregistered.
                    cm.requestNetwork(networkRequestBuilder.build(), networkCallback);
                }

            }
        } catch (Throwable e) {
            AppLog.warnWithTrace("CellularTransportNetService", "forceSendRequestByMobileData", e);
        }
    }

    public void clearProcessBindNetwork() {
        AppLog.warn("CellularTransportNetService", "clearProcessBindNetWork");
        try {
            if (isLollipopOrLater()) {
                Context context = getContext();
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager == null) {
                    return;
                }
                // Null returns the process to the system default network.
                ConnectivityManager.setProcessDefaultNetwork(null);
            }
        } catch (Throwable e) {
            AppLog.warnWithTrace("CellularTransportNetService", "clearProcessBindNetWork", e);
        }
    }

    /**
     * API 21 is the first level with NetworkRequest and setProcessDefaultNetwork.
     */
    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

}
