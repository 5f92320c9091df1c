/*
 * Drives a repeating frame loop for the mask overlay. frameTask asks requestFrame for a frame,
 * renders it through the helper taken from the attached VideoMaskView, and reposts itself on the
 * main-thread handler after frameIntervalMs. Subclasses load data in startLoading and call
 * setVideoMaskData, which stores it and starts the loop if it is idle; stop ends the loop.
 * attachSource must run first, because helper is null until then.
 */
package com.qihoo.dr.videomask;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.qihoo.dr.pojo.JavaBean.VideoMaskData;
import com.qihoo.dr.videomask.VideoMaskView.FrameData;

public abstract class VideoMaskDataGetter {
    private VideoMaskView source;
    protected VideoMaskHelper helper;
    private long startTime;
    private boolean running;
    public String url;
    public Handler handler = new Handler(Looper.getMainLooper());
    protected long frameIntervalMs = 33;

    interface FrameCallback {
        void onFrame(FrameData frame);
    }

    public void attachSource(VideoMaskView source) {
        this.source = source;
        this.helper = source.getPresenter();
    }

    public boolean updateUrl(String url) {
        // True only for a non-empty url that differs from the current one, so repeating the same
        // url returns false and reloads nothing.
        boolean changed = !TextUtils.isEmpty(url)
                && (TextUtils.isEmpty(this.url) || !this.url.equals(url));
        if (changed) {
            this.url = url;
        }
        if (changed) {
            startLoading();
        }
        return changed;
    }

    public void startIfPrepared() {
        if (isReady()) {
            startFrameLoop();
        }
    }

    public boolean isReady() {
        return helper != null && helper.hasMaskData();
    }

    public void startFrameLoop() {
        running = true;
        startTime = SystemClock.elapsedRealtime();
        frameTask.run();
    }

    private Runnable frameTask = new Runnable() {
        @Override
        public void run() {
            requestFrame(new FrameCallback() {
                @Override
                public void onFrame(FrameData frame) {
                    // A frame arriving after stop is dropped and nothing is reposted, so the loop
                    // ends.
                    if (running) {
                        onFrameData(frame);
                        handler.postDelayed(frameTask, frameIntervalMs);
                    }
                }
            });
        }
    };

    public void setVideoMaskData(VideoMaskData data) {
        if (helper != null) {
            helper.setMaskData(data);
        }

        if (!running) {
            startFrameLoop();
        }
    }

    public FrameData getFrameAt(long timeOffset) {
        return helper.getFrameData(timeOffset);
    }

    public void requestFrame(FrameCallback callback) {
        if (callback != null) {
            // The default uses the milliseconds elapsed since startFrameLoop as the time offset.
            callback.onFrame(helper.getFrameData(SystemClock.elapsedRealtime() - startTime));
        }
    }

    protected void onFrameData(FrameData frame) {
        if (frame != null) {
            helper.onFrameRendered(frame);
            // The next delay becomes the frame's gap; a null frame keeps the previous delay.
            frameIntervalMs = frame.gap;
        }
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(frameTask);
    }

    public boolean isStopped() {
        return !running;
    }

    public Context getContext() {
        return source != null ? source.getContext() : null;
    }

    public abstract void startLoading();
}
