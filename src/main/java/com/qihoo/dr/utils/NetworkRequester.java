/*
 * Gets HttpURLConnections for a URL, routing over cellular data when NetworkUtils reports the car
 * WiFi or an Unknown network. checkUrl chooses between the default route, the cellular path and a
 * null result, all reported through ConnectionCallback; forceSendRequestByMobileData asks
 * ConnectivityManager for a cellular Network and keeps it in the network field for later calls on
 * the same instance. Both connection builders install the socket factory from HttpsClientUtils on
 * HTTPS connections. readStream is a separate helper that drains a stream into a String.
 */
package com.qihoo.dr.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.text.TextUtils;

import com.qihoo.drive.AppConfig2;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class NetworkRequester {
    private Context context;
    private Network network;

    public NetworkRequester(Context context) {
        this.context = context;
    }
    /**
     * An empty URL returns without calling back. On the car WiFi or an Unknown network the request
     * goes over cellular only when mobile data is on and the API level is 21 or higher, else the
     * callback gets null; any other network gets a connection over the default route.
     */
    public void checkUrl(String url, ConnectionCallback callback) {
        AppLog.warn("NetWorkHelper", "startCheck url = " + url);
        if(TextUtils.isEmpty(url)) {
            return;
        }
        if(isNonStandardNetwork(context)) {
            if (DeviceUtils2.isMobileDataEnabled(context) && isLollipop()) {
                forceSendRequestByMobileData(url, callback);
            } else {
                if(callback != null) {
                    callback.onConnected(null);
                }
            }
        } else {
            if(callback != null) {
                callback.onConnected(getHttpConnection(url));
            }
        }
    }

    public static boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * The cellular Network obtained is cached and reused for later calls on this instance until
     * that network is lost.
     */
    private void forceSendRequestByMobileData(final String url, final ConnectionCallback callback) {
        AppLog.warn("NetWorkHelper", "forceSendRequestByMobileData start url = " + url);
        if (isLollipop()) {
            if (network != null) { //缓存变量不为空  直接使用
                if(callback != null) {
                    callback.onConnected(getHttpConnectionFromNetwork(url, network));
                }
                return;
            }
            final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Builds a request for an INTERNET-capable network on the cellular transport; the
            // cached path above makes no new request.
            NetworkRequest.Builder builder = new NetworkRequest.Builder();

            builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);// 设置是走蜂窝网络
            NetworkRequest request = builder.build();

            ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
                // onAvailable can fire more than once for one request; this flag keeps the
                // callback to a single connection per request.
                private boolean delivered;

                @Override
                public void onLost(Network net) {
                    AppLog.warn("NetWorkHelper", "forceSendRequestByMobileData onLost");
                    // Only the cached network is cleared, but any onLost also unregisters this
                    // callback, ending the request.
                    if (net.equals(network)) {
                        network = null;
                    }
                    manager.unregisterNetworkCallback(this);
                }

                @Override
                public void onUnavailable() {
                    AppLog.warn("NetWorkHelper", "forceSendRequestByMobileData onUnavailable");
                    // Reached for example when the timeout passed on API 26 and above expires
                    // without a match; the caller then gets null.
                    super.onUnavailable();
                    if (isLollipop()) {
                        if (callback != null) {
                            callback.onConnected(null);
                        }
                    }

                }

                @Override
                public void onAvailable(Network net) {
                    AppLog.warn("NetWorkHelper", "forceSendRequestByMobileData onAvailable");
                    if (isLollipop()) {
                        // The newest network is cached even after delivery, so later checkUrl
                        // calls use it.
                        network = net;// 将返回的结果缓存
                        if (delivered) {
                            return;
                        }
                        delivered = true;
                        if (callback != null) {
                            callback.onConnected(getHttpConnectionFromNetwork(url, network));
                        }
                    }
                }
            };
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Below API 26 no timeout is given, so if no cellular network appears the callback
                // is never called.
                manager.requestNetwork(request, networkCallback, 3 * 1000);
            } else {
                manager.requestNetwork(request, networkCallback);
            }
        }
    }

    /**
     * Opens the connection through Network.openConnection, binding it to that network even when
     * another one is the default; no request is sent here. A failure to set the HTTPS socket
     * factory is logged and the connection is returned with its default factory; any other
     * failure, or an API level below 21, gives null.
     */
    private HttpURLConnection getHttpConnectionFromNetwork(String url, Network network) {
        if (isLollipop()) {
            try {
                URL realUrl = new URL(url);
                HttpURLConnection urlConnection = (HttpURLConnection) network.openConnection(
                        realUrl);
                try {
                    if (urlConnection instanceof HttpsURLConnection) {
                        HttpsURLConnection httpsURLConnection = (HttpsURLConnection) urlConnection;
                        httpsURLConnection.setSSLSocketFactory(HttpsClientUtils.getSslContext().getSocketFactory());
                    }
                } catch (Throwable t) {
                    AppLog.warnWithTrace("NetWorkHelper", "getHttpConnectFromNetwork", t);
                }
                return urlConnection;
            } catch (Throwable t) {
                AppLog.warnWithTrace("NetWorkHelper", "getHttpConnectFromNetwork", t);
            }
        }
        return null;

    }

    /**
     * Same as getHttpConnectionFromNetwork but over the default route, with no API-level check.
     */
    private HttpURLConnection getHttpConnection(String url) {
        try {

            URL realUrl = new URL(url);
            HttpURLConnection urlConnection = (HttpURLConnection) realUrl.openConnection();
            try {
                if (urlConnection instanceof HttpsURLConnection) {
                    HttpsURLConnection httpsURLConnection = (HttpsURLConnection) urlConnection;
                    httpsURLConnection.setSSLSocketFactory(HttpsClientUtils.getSslContext().getSocketFactory());
                }
            } catch (Throwable t) {
                AppLog.warnWithTrace("NetWorkHelper", "getHtppConnectCommon", t);
            }
            return urlConnection;
        } catch (Throwable t) {
            AppLog.warnWithTrace("NetWorkHelper", "getHtppConnectCommon", t);
        }
        return null;
    }

    /**
     * Only NetworkType_Unknown and NetworkType_360CarWiFi count as non-standard; WiFi and every
     * mobile type return false. Camera detection uses AppConfig2.wifiNamePrefixes.
     */
    public static boolean isNonStandardNetwork(Context context) {
        NetworkUtils.NetworkType currentNetworkType = NetworkUtils.getNetworkType(context, AppConfig2.wifiNamePrefixes);
        AppLog.warn("NetWorkHelper", "currentNetworkType = " + currentNetworkType.toString());
        switch(currentNetworkType) {
            case NetworkType_WiFi:
            case NetworkType_2G:
            case NetworkType_3G:
            case NetworkType_4G:
            case NetworkType_Unknown_Mobile:
                return false;
            case NetworkType_Unknown:
            case NetworkType_360CarWiFi:
            default:
                return true;
        }
    }

    public static String readStream(InputStream is) {
        return readStream(is, "UTF-8");
    }
    /**
     * Reads in 10240-char chunks until read returns -1 and returns the text, or null on any
     * failure such as an unsupported encoding name or a null stream. The stream is closed in
     * finally whenever it is non-null.
     */
    public static String readStream(InputStream is, String encoding) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(is, encoding));
            StringWriter sw = new StringWriter();
            char[] buffer = new char[10240];
            for (;;) {
                int rsz = in.read(buffer);
                if (rsz <= 0)
                    break;
                sw.write(buffer, 0, rsz);
            }
            return sw.toString();
        } catch (Throwable t) {
            AppLog.warnWithTrace("NetWorkHelper", "getStreamAsString", t);
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Throwable t) {
                    AppLog.warnWithTrace("NetWorkHelper", "getStreamAsString", t);
                }
            }
        }
    }

    /**
     * connection is null whenever no connection could be built or no route was available.
     */
    public interface ConnectionCallback {
        void onConnected(HttpURLConnection connection);
    }
}
