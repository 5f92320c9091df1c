/*
 * Asks the update server whether newer firmware exists and reports the answer through
 * OtaCheckCallback. checkFwNewVersion builds a form POST from FwCheckUpdateInfo plus common
 * parameters and sends it on the lazily created shared OkHttpClient. It then parses the JSON into
 * OtaCheckFwNewResult and fills in local fields before handing it over. Network, read, parse and
 * setup failures are all posted to the main looper as onNoNewVersion.
 */
package com.qihoo.dr.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.qihoo.drive.AppConfig2;
import com.qihoo.dr.update.FwCheckUpdateInfo;
import com.qihoo.dr.utils.pojo.JavaBean.OtaCheckFwNewResult;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

import okio.Buffer;

public class OtaUpdateChecker {
    // 固件更新检查相关
    private static OkHttpClient httpClient;
    /**
     * Main-looper handler, so callbacks run on the UI thread whether the result came from OkHttp's
     * worker thread or from the caller's thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Writes the shared apiPort field as a side effect: 17 when AppConfig2.altApiMode is set, else
     * 10.
     */
    public static int getApiPort() {
        if (AppConfig2.altApiMode) {
            apiPort = 17;
        } else {
            apiPort = 10;
        }
        return apiPort;
    }
    private static int apiPort = 10;

    public static String buildOtaUrl(String path) {
        String domain = "https://update.example";
        return domain + path;
    }

    public static OkHttpClient getHttpClient(Context ctx) {
        // Created once on first use and reused by every check; the SSL socket factory is applied
        // only at creation.
        if (httpClient == null) {
            httpClient = new OkHttpClient();
            HttpsClientUtils.applySslSocketFactory(httpClient);
        }
        return httpClient;
    }

    public static void checkFwNewVersion(final Context ctx, final FwCheckUpdateInfo fwCheckUpdateInfo, final OtaCheckCallback callback) {
        try {
            int rawProjectId = fwCheckUpdateInfo.projectId;
            final String appId = fwCheckUpdateInfo.appId;
            final String version = fwCheckUpdateInfo.version;
            final String versionCode = fwCheckUpdateInfo.versionCode;
            String sn = fwCheckUpdateInfo.sn;

            // An empty appId returns without any callback, so a caller waiting for an answer gets
            // none.
            if (TextUtils.isEmpty(appId)) {
                AppLog.warn("OtaHttpClient", "checkFwNewVersionOta appid = " + appId);
                return;
            }

            // A non-positive projectId falls back to 1, so 0 or -3 send "1". A value of 2 is kept
            // and later changes how versionCode is derived.
            final int projectId = rawProjectId > 0 ? rawProjectId : 1;
            final String pidStr = String.valueOf(projectId);
            // A null sn or version becomes "", so those form fields are always present;
            // versionCode is sent as given.
            final String sn2 = sn == null ? "" : sn;
            final String version2 = version == null ? "" : version;

            String url =  buildOtaUrl("/upgrade/getNewVersion");

            AppLog.warn("OtaHttpClient", "checkFwNewVersionOta url = " + url + " fwCheckUpdateInfo = " + fwCheckUpdateInfo);

            Request.Builder builder = CommonUtils.buildRequestHeaders(ctx).url(url);
            FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
            final String FORM_FIELD_PROJECTID = "projectId";
            final String FORM_FIELD_APPID   = "appId";
            final String FORM_FIELD_APPTYPE = "appType";
            final String FORM_FIELD_VERSION = "version";
            final String FORM_FIELD_DEVICEID = "deviceId";
            final String FORM_FIELD_VERSIONCODE = "versionCode";
            final String APPTYPE_ANDROID    = "2";

            formEncodingBuilder.add(FORM_FIELD_PROJECTID, pidStr);
            formEncodingBuilder.add(FORM_FIELD_APPID, appId);
            formEncodingBuilder.add(FORM_FIELD_APPTYPE, APPTYPE_ANDROID);
            formEncodingBuilder.add(FORM_FIELD_VERSION, version2);
            formEncodingBuilder.add(FORM_FIELD_VERSIONCODE, versionCode);
            formEncodingBuilder.add(FORM_FIELD_DEVICEID, sn2);

            // Adds the shared common fields, with "1.0", to the same form after the
            // request-specific ones.
            IotHttpClient.addCommonFormParams(ctx, formEncodingBuilder, "1.0");

            RequestBody requestBody = formEncodingBuilder.build();
            Request request = builder.post(requestBody).build();

            // Debug logging only: the body is written into a throwaway Buffer to log it, and any
            // failure is swallowed so logging cannot stop the request.
            if (AppLog.consoleEnabled) {
                try {
                    Buffer buffer = new Buffer();
                    requestBody.writeTo(buffer);
                    AppLog.warn("OtaHttpClient", "checkFwNewVersionOta requestBody = " + buffer.readUtf8());
                } catch (Throwable tx) {
                    // 忽略错误
                }
            }

            // enqueue returns at once and its callbacks run on OkHttp's thread, so each outcome is
            // reposted through mainHandler.
            getHttpClient(ctx).newCall(request).enqueue(new Callback() {

                @Override
                public void onFailure(Request request, IOException e) {
                    AppLog.warnWithTrace("OtaHttpClient", "checkFwNewVersionOta onFailure", e);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onNoNewVersion();
                            }
                        }
                    });
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    // An IOException while reading the body is handled like onFailure, so the
                    // caller gets onNoNewVersion.
                    String http_result;
                    try {
                        http_result = response.body().string();
                    } catch (IOException e) {
                        onFailure(response.request(), e);
                        return;
                    }
                    Gson gson = new Gson();
                    try {
                        AppLog.info("OtaHttpClient", "checkFwNewVersionOta onResponse parse json start http_result = " + http_result);
                        // Gson returns null for an empty body, so result.errorCode then throws and
                        // the catch below reports onNoNewVersion.
                        final OtaCheckFwNewResult result = gson.fromJson(http_result, OtaCheckFwNewResult.class);
                        AppLog.info("OtaHttpClient", "checkFwNewVersionOta onResponse parse json end");
                        final int rc = result.errorCode;
                        AppLog.warn("OtaHttpClient", "retcode=" + rc);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // A new version needs all three: errorCode 0, a non-null
                                    // result and hasNew == 1. Any other combination, or an
                                    // exception in the steps below, reaches the final
                                    // onNoNewVersion.
                                    if (rc == 0 && result.result != null && result.result.hasNew == 1) {
                                        // Copies in local data the response lacks: appId as model,
                                        // the cleaned sn and the project id, plus a binary size
                                        // computed by genBinSize.
                                        result.result.model = appId;
                                        result.result.snCustom = sn2;
                                        result.result.genBinSize();
                                        result.result.projectIdCustom = projectId;
                                        // For project 2 the server's versionCode is discarded and
                                        // regenerated; if genVersionCode leaves it empty, the
                                        // update is treated as absent.
                                        if (projectId == 2) {
                                            result.result.versionCode = null;
                                            result.result.genVersionCode();
                                            if (TextUtils.isEmpty(result.result.versionCode)) {
                                                if (callback != null) {
                                                    callback.onNoNewVersion();
                                                }
                                                return;
                                            }
                                        }
                                        if (callback != null) {
                                            callback.onNewVersion(result);
                                        }
                                        return;
                                    }
                                } catch (Throwable tx) {
                                    AppLog.warnWithTrace("OtaHttpClient", "checkFwNewVersionOta", tx);
                                }
                                if (callback != null) {
                                    callback.onNoNewVersion();
                                }
                            }
                        });
                    } catch (Exception e) {
                        AppLog.warnWithTrace("OtaHttpClient", "parse json of " + http_result, e);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onNoNewVersion();
                                }
                            }
                        });
                    }
                }
            });
        } catch (Throwable tx) {
            // Catches setup failures, such as a null fwCheckUpdateInfo, and still answers the
            // caller asynchronously on the main thread.
            AppLog.warnWithTrace("OtaHttpClient", "checkFwNewVersionOta", tx);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onNoNewVersion();
                    }
                }
            });
        }
    }

    public interface OtaCheckCallback {
        void onNewVersion(OtaCheckFwNewResult result);
        void onNoNewVersion();
    }
}
