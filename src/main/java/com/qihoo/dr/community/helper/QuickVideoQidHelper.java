/*
 * Resolves a video id to a qid through the feed service and delivers it to a listener on the main
 * thread. requestQid appends the id and common parameters to the endpoint URL and enqueues the
 * call on the shared OkHttp client. The body is read on the callback thread, and parsing and
 * dispatch are posted to a main-looper Handler. A static flag lets only one qid request run at a
 * time across instances, and clearListener makes any later result go nowhere.
 */
package com.qihoo.dr.community.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.qihoo.dr.community.Constants2;
import com.qihoo.dr.community.pojo.JavaBean.QuickVideoQid;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.HttpUtil;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

public class QuickVideoQidHelper {
    /**
     * Separate from the flag in QuickVideoHelper, so a qid request and a URL request can run at
     * the same time.
     */
    private static boolean sRequesting = false;
    private Handler handler = new Handler(Looper.getMainLooper());
    private String videoId;
    private Listener listener;

    public QuickVideoQidHelper(String videoId, Listener listener) {
        this.videoId = videoId;
        this.listener = listener;
    }

    public interface Listener {
        void onQidReady(String qid);
        void onError();
    }

    public void clearListener() {
        listener = null;
    }

    private String buildUrl(Context context, String id) {
        String url = CommonUtils.getHttpsUrl(Constants2.serverUrl, "/feed/videoQid");

        Map<String, String> params = new TreeMap<>();
        params.put("id", id);
        CommonUtils.addCommonParams(context, params, true);

        url += "?";
        url += HttpUtil.buildQueryString(params);
        return url;
    }

    public void requestQid(final Context context) {
        if (TextUtils.isEmpty(videoId)) return;
        // A call made while another is in flight returns with no callback at all.
        if (sRequesting) return;
        sRequesting = true;

        String url = buildUrl(context, videoId);
        AppLog.warn("QuickVideoQidHelper", "getQuickVideoQid url = " + url);
        Request request = CommonUtils.buildRequestHeaders(context).url(url).build();
        Constants2.httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                AppLog.warnWithTrace("QuickVideoQidHelper", "getQuickVideoQid onFailure ", e);
                sRequesting = false;
                if (listener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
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
                    // A body read error is routed through onFailure, which resets the flag and
                    // posts onError, so the caller still hears about it.
                    onFailure(response.request(), e);
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            AppLog.info("QuickVideoQidHelper", "getQuickVideoQid onResponse parse json start http_result = " + body);
                            QuickVideoQid quickVideoUrl = new Gson().fromJson(body, QuickVideoQid.class);
                            AppLog.info("QuickVideoQidHelper", "getQuickVideoQid onResponse parse json end quickVideoUrl = " + quickVideoUrl);

                            // Success needs errno 0, a data object and a non-empty qid. An empty
                            // body parses to null, and the resulting exception lands in the catch,
                            // which also reports onError.
                            if (quickVideoUrl.errno == 0 && quickVideoUrl.data != null
                                    && !TextUtils.isEmpty(quickVideoUrl.data.qid)) {
                                if (listener != null) listener.onQidReady(quickVideoUrl.data.qid);
                            } else {
                                if (listener != null) listener.onError();
                            }
                        } catch (Throwable e) {
                            AppLog.warnWithTrace("QuickVideoQidHelper", "parse json of " + body, e);
                            if (listener != null) listener.onError();
                        }
                    }
                });

                // Reset before the posted Runnable runs, so the flag covers only the network round
                // trip.
                sRequesting = false;
            }
        });
    }
}
