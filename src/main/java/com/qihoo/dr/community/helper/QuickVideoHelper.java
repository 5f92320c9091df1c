/*
 * Fetches a playable URL for one video id from the feed service and hands it to a listener on the
 * main thread. requestUrl adds the id and common parameters to the endpoint URL and enqueues the
 * call on the shared OkHttp client. The callback reads the body on the network thread, then posts
 * JSON parsing and listener dispatch to a main-looper Handler. A static flag allows one request at
 * a time across all instances, and clearListener makes pending results go nowhere.
 */
package com.qihoo.dr.community.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.qihoo.dr.community.Constants2;
import com.qihoo.dr.community.pojo.JavaBean.QuickVideoUrl;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.HttpUtil;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

public class QuickVideoHelper {
    /**
     * Static, so it blocks a second request from any instance, not just this one, until the
     * current call finishes or fails.
     */
    private static boolean sRequesting = false;
    private Handler handler = new Handler(Looper.getMainLooper());
    private String videoId;
    private Listener listener;

    public QuickVideoHelper(String videoId, Listener listener) {
        this.videoId = videoId;
        this.listener = listener;
    }

    public interface Listener {
        void onUrlReady(String url);
        void onError();
    }

    public void clearListener() {
        listener = null;
    }

    public boolean isCurrentId(String id) {
        // An empty id never matches, even when videoId is empty too.
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(videoId)) return false;
        return id.equals(videoId);
    }

    public boolean isRequesting() {
        return sRequesting;
    }

    private String buildUrl(Context context, String id) {
        String url = CommonUtils.getHttpsUrl(Constants2.serverUrl, "/feed/playUrl");

        // The TreeMap hands buildQueryString its keys in sorted order, so the query string order
        // is stable.
        Map<String, String> params = new TreeMap<>();
        params.put("id", id);
        CommonUtils.addCommonParams(context, params, true);

        url += "?";
        url += HttpUtil.buildQueryString(params);
        return url;
    }

    public void requestUrl(final Context context) {
        if (TextUtils.isEmpty(videoId)) return;
        // Drops the call with no listener callback while any request is outstanding.
        if (sRequesting) return;
        sRequesting = true;

        String url = buildUrl(context, videoId);
        AppLog.warn("QuickVideoHelper", "getQuickVideoUrl url = " + url);
        Request request = CommonUtils.buildRequestHeaders(context).url(url).build();
        Constants2.httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                AppLog.warnWithTrace("QuickVideoHelper", "getQuickVideoUrl onFailure ", e);
                sRequesting = false;
                if (listener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again inside the Runnable because clearListener may run
                            // between posting and execution.
                            if (listener != null) listener.onError();
                        }
                    });
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                final String body;
                try {
                    body = response.body().string();
                } catch (IOException e) {
                    // The flag is reset and the exception rethrown, so the listener gets no
                    // callback for a body read error.
                    sRequesting = false;
                    throw e;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            AppLog.info("QuickVideoHelper", "getQuickVideoUrl onResponse parse json start http_result = " + body);
                            QuickVideoUrl quickVideoUrl = new Gson().fromJson(body, QuickVideoUrl.class);
                            AppLog.info("QuickVideoHelper", "getQuickVideoUrl onResponse parse json end quickVideoUrl = " + quickVideoUrl);

                            if (quickVideoUrl.errno == 0 && quickVideoUrl.data != null
                                    && !TextUtils.isEmpty(quickVideoUrl.data.url)) {
                                if (listener != null) listener.onUrlReady(quickVideoUrl.data.url);
                            } else {
                                if (listener != null) listener.onError();
                            }
                        } catch (Throwable e) {
                            AppLog.warnWithTrace("QuickVideoHelper", "parse json of " + body, e);
                            if (listener != null) listener.onError();
                        }
                    }
                });

                // Cleared right after posting, so a new request can start before the posted parse
                // has run.
                sRequesting = false;
            }
        });
    }
}
