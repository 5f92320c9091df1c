/*
 * Feeds live camera gyro and gps readings into the frame loop of VideoMaskDataGetter. Each request
 * reads the connector's RTSP data on one worker thread and posts the FrameData back to the
 * main-thread handler. Normal mode renders frames through the base class. Save mode instead
 * records them into the helper, timed from when saving began.
 */
package com.qihoo.dr.videomask;

import android.os.SystemClock;

import com.qihoo.drive.DrApplication;
import com.qihoo.dr.player.QHVCPlayerLiveView;
import com.qihoo.dr.pojo.RtspData;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.videomask.VideoMaskView.FrameData;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LiveVideoMaskDataGetter extends VideoMaskDataGetter {
    private QHVCPlayerLiveView liveView;
    private long buildTime;
    private int pollCount = 0;

    private boolean saveMode;
    private long saveStartTime;
    private ExecutorService executor;

    public LiveVideoMaskDataGetter(QHVCPlayerLiveView liveView) {
        this.liveView = liveView;
    }

    @Override
    public void startLoading() {
    }

    @Override
    public boolean isReady() {
        // Always true, so startIfPrepared always starts the loop without any loaded mask data.
        return true;
    }

    @Override
    public void requestFrame(final FrameCallback callback) {
        // Created lazily, and created again after stop sets it to null.
        if (executor == null) {
            executor = Executors.newFixedThreadPool(1);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final FrameData frame = fetchFrame();
                if (callback != null && handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFrame(frame);
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onFrameData(FrameData frame) {
        AppLog.warn("LivePlayerVideoMaskDataGeter", "onHandleOneFrameData isSaveMode = " + saveMode);
        // In save mode frames are recorded rather than rendered, and the next request is posted 50
        // ms later.
        if (saveMode) {
            emitSavedFrame(frame);
            frameIntervalMs = 50;
        } else {
            super.onFrameData(frame);
            // super.onFrameData sets the interval from frame.gap, which is 200 for live frames.
            // This line then overrides it to 0, so the next request is posted without delay.
            frameIntervalMs = 0;
        }
    }

    private void emitSavedFrame(FrameData frame) {
        // A null frame is recorded as an empty FrameData, so a failed read still takes a slot on
        // the saved timeline.
        if (frame == null) {
            frame = new FrameData();
        }
        if (helper != null) {
            // The offset is buildTime minus saveStartTime: saving begun at 10000 ms elapsed and a
            // frame built at 10450 ms gives 450.
            helper.addFrameData(frame, buildTime - saveStartTime);
        }
    }

    private FrameData fetchFrame() {
        try {
            FrameData frame = buildLiveFrame();
            if (frame != null) {
                frame.processGyro();
            }
            return frame;
        } catch (Throwable e) {
            AppLog.error("LivePlayerVideoMaskDataGeter", "getLivData");
        }
        return null;
    }

    private FrameData buildLiveFrame() {
        try {
            buildTime = SystemClock.elapsedRealtime();
            RtspData data = DrApplication.getInstance().getCameraSession().getConnector().getRtspData();
            if (data != null && data.msg != null) {
                FrameData frame = new FrameData();
                frame.gap = 200;
                frame.gyro = data.msg.gyro;
                frame.gps = data.msg.gps;
                return frame;
            }
        } catch (Throwable e) {
            AppLog.warnWithTrace("LivePlayerVideoMaskDataGeter", "getLiveDataJson", e);
        }
        return null;
    }

    @Override
    public void stop() {
        super.stop();
        try {
            if (executor != null) {
                executor.shutdownNow();
                executor = null;
            }
        } catch (Throwable e) {
            AppLog.warnWithTrace("LivePlayerVideoMaskDataGeter", "stop", e);
        }
    }

    public void setSaveMode(boolean saveMode) {
        if (saveMode) {
            if (helper != null) {
                helper.clearMaskData();
            }
            saveStartTime = SystemClock.elapsedRealtime();
        }
        // Leaving save mode only flips the flag; recorded data stays in the helper.
        this.saveMode = saveMode;
    }
}
