/*
 * Fetches mask data over HTTP and serves frames keyed to the player's position. startLoading skips
 * an empty url, and doLoadData then queues an OkHttp request. The response body is parsed with
 * Gson on the callback thread, and setVideoMaskData runs on the main handler, which starts the
 * frame loop. Each frame request reads the player's current position instead of elapsed time.
 */
package com.qihoo.dr.videomask;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.qihoo.drive.DrApplication;
import com.qihoo.dr.pojo.JavaBean.VideoMaskData;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.PlainStringUtil;
import com.qihoo.dr.utils.player.PlayerControl;
import com.qihoo.dr.videomask.VideoMaskView.FrameData;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class OnlineVideoMaskDataGetter extends VideoMaskDataGetter {
    private PlayerControl player;

    public OnlineVideoMaskDataGetter(PlayerControl player) {
        this.player = player;
    }

    @Override
    public void startLoading() {
        AppLog.warn("OnlineVideoMaskDataGeter", "startLoadData mVideoMaskDataUrl = " + url);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        doLoadData();
    }

    public void doLoadData() {
        final String finalUrl = url;
        AppLog.warn("OnlineVideoMaskDataGeter", "doLoadData url = " + finalUrl);
        Request request = CommonUtils.buildRequestHeaders(getContext()).url(finalUrl).build();
        DrApplication.getInstance().getHttpClient().newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Request request, IOException e) {
                // Failures are only logged; no retry is made and the loop is not started.
                AppLog.warnWithTrace("OnlineVideoMaskDataGeter", "doLoadData onFailure", e);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String str = response.body().string();
                parseResponse(str);
            }
        });
    }

    private void parseResponse(String str) {
        String instr = PlainStringUtil.passThrough(str);
        try {
            AppLog.info("OnlineVideoMaskDataGeter", "doLoadData onResponse parse json start http_result = " + instr);
            if (!TextUtils.isEmpty(instr)) {
                // Malformed JSON throws inside Gson and is logged below; nothing is posted.
                final VideoMaskData data =  new Gson().fromJson(instr, VideoMaskData.class);
                if (data != null) {
                    handler.post(new Runnable() {
                        public void run() {
                            setVideoMaskData(data);
                        }
                    });
                }
            }
        } catch (Exception e) {
            AppLog.warnWithTrace("OnlineVideoMaskDataGeter", "parse json of ", e);
        }
    }

    @Override
    public void requestFrame(FrameCallback callback) {
        // When the player is missing or not playing, the callback gets null. The base loop then
        // skips rendering and keeps the previous interval.
        if (player != null && player.isPlaying()) {
            if (callback != null) {
                FrameData frame = super.getFrameAt(player.getCurrentPosition());
                if (frame != null) {
                    frame.processGyro();
                }
                callback.onFrame(frame);
            }
        } else {
            if (callback != null) {
                callback.onFrame(null);
            }
        }
    }
}
