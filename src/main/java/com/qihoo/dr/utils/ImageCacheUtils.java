/*
 * Fetches the server's device icon list once per request cycle, stores the raw response body in
 * SharedPreferences, and answers icon lookups from that stored text. loadFromServer builds a URL
 * with the common parameters and enqueues an asynchronous call. On a successful response,
 * saveToPrefs writes the body. getThumbByModel re-reads and re-parses the stored string on every
 * call, then picks an entry by device type, then by model with a "default" fallback. The static
 * flag `loading` and the lazily created `prefs` are shared by every caller.
 */
package com.qihoo.dr.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.qihoo.dr.config.AppConfig;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class ImageCacheUtils {

    /**
     * This is true while a request is in flight. It is set under the class lock, and both
     * callbacks clear it, so a new load can start after either success or failure.
     */
    private static volatile boolean loading = false;
    private static SharedPreferences prefs;

    private static String buildServerUrl() {
        Context context = AppConfig.appHolder.getApplication();
        String serverUrlWithoutParams = CommonUtils.getHttpsUrl(AppConfig.serverHost, "/device/icon_list.html");
        // A TreeMap keeps the common parameters in key order when they are turned into the query
        // string.
        Map<String, String> paramsMap = new TreeMap<String, String>();
        CommonUtils.addCommonParams(context, paramsMap, true);
        return serverUrlWithoutParams + "?" + HttpUtil.buildQueryString(paramsMap);
    }

    public static void loadFromServer() {

        // The check and the set happen under one lock, so two threads calling at once start only
        // one request; the second call returns immediately.
        synchronized (ImageCacheUtils.class) {
            if (loading) {
                return;
            }
            loading = true;
        }

        final Context context = AppConfig.appHolder.getApplication();
        String url = buildServerUrl();
        AppLog.warn("DeviceThumbUtils", "loadFromServer url = " + url);
        Request request = CommonUtils.buildRequestHeaders(context).url(url).build();
        IotHttpClient.getHttpClient(context).newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                loading = false;
                AppLog.warnWithTrace("DeviceThumbUtils", "onFailure", e);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    String resultStr = response.body().string();
                    AppLog.info("DeviceThumbUtils", "loadFromServer onResponse parse json start http_result = " + resultStr);
                    // A successful body is stored as received without checking that it parses as JSON.
                    // getDeviceThumbs parses it again on every lookup.
                    if (response.isSuccessful()) {
                        saveToPrefs(context, resultStr);
                    }
                } catch (Throwable t) {
                    AppLog.warnWithTrace("DeviceThumbUtils", "onResponse", t);
                }
                // The flag is cleared outside the try, so even a body read or save that throws
                // still allows a later reload.
                loading = false;
            }
        });
    }

    public static String loadFromPrefs(Context context) {
        try {
            // The preferences handle is created on first use and then reused. loadFromPrefs and
            // saveToPrefs both use the same "deviceThumb_prefs" file and "deviceThumb" key.
            if (prefs == null) {
                prefs = PrefsStore.getPrefs(context, "deviceThumb_prefs");
            }
            String str = PrefsStore.getString(prefs, "deviceThumb");
            AppLog.warn("DeviceThumbUtils", "loadFromPrefs jsonStr = " + str);
            return str;
        } catch (Throwable t) {
            AppLog.warnWithTrace("DeviceThumbUtils", "loadFromPrefs", t);
        }
        return null;
    }

    public static void saveToPrefs(Context context, String jsonObj) {
        if (prefs == null) {
            prefs = PrefsStore.getPrefs(context, "deviceThumb_prefs");
        }
        PrefsStore.putString(prefs, "deviceThumb", jsonObj);
    }

    public static String getThumbByModel(String model, String deviceType, String key) {
        try {
            // The lookup goes device type → model → key. For example, type "cam" with model "X"
            // reads stored["cam"]["X"][key]. If "X" is missing, it reads
            // stored["cam"]["default"][key]. A missing type, or a missing or unparseable stored
            // string, gives a null object. The call on it then throws inside the try, and the
            // method returns null.
            JSONObject jsonObject = getThumbsByDeviceType(deviceType);

            JSONObject mJsonObject = jsonObject.optJSONObject(model);
            if (mJsonObject == null) {
                mJsonObject = jsonObject.optJSONObject("default");
            }
            // optString returns an empty string, not null, when the key is absent from an object
            // that was found.
            return mJsonObject.optString(key);
        } catch (Throwable t) {
            AppLog.warnWithTrace("DeviceThumbUtils", "getThumbByModel", t);
            return null;
        }
    }

    private static JSONObject getThumbsByDeviceType(String deviceType) {
        try {
            return getDeviceThumbs().optJSONObject(deviceType);
        } catch (Throwable t) {
            AppLog.warnWithTrace("DeviceThumbUtils", "getByDeviceType", t);
            return null;
        }
    }

    private static JSONObject getDeviceThumbs() {
        try {
            Context context = AppConfig.appHolder.getApplication();
            String str = loadFromPrefs(context);
            AppLog.warn("DeviceThumbUtils", "getDeviceThumbs str = " + str);
            // If nothing has been saved yet, the stored string is null and the constructor throws.
            // The catch turns that into a null result.
            return new JSONObject(str);
        } catch (Throwable t) {
            AppLog.warnWithTrace("DeviceThumbUtils", "getDeviceThumbs", t);
            return null;
        }
    }
}
