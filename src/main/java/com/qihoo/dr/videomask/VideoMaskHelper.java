/*
 * Replays recorded per-frame sensor data (gyro and GPS) through a VideoMaskView and turns the
 * result into an overlay video. A timeline position is mapped to a data entry by dividing it by
 * the entry gap. Offline generation walks the timeline from startTime to endTime. For each step,
 * genNextFrame picks the entry and updates the renderer, sendFrame draws the view into a bitmap,
 * and the FrameListener's continuation starts the next step, so only one frame is in flight at a
 * time. startCompressVideo connects that chain to WebmWriter, which encodes VP8 on a single worker
 * thread, and can then pass the VP8 file as an overlay to a MediaEditor that composes a new MP4
 * from the source.
 */
package com.qihoo.dr.videomask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zenvoria.videoeditor.maker.GPWebm;
import com.qihoo.drive.DrApplication;
import com.qihoo.dr.config.AppConfig;
import com.qihoo.dr.pojo.JavaBean.VideoMaskData;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.FileUtil;
import com.qihoo.dr.utils.ProgressCalculator;
import com.qihoo.dr.utils.player.editor.MediaEditor;
import com.qihoo.dr.utils.player.editor.MediaEditorImpl;
import com.qihoo.dr.utils.player.editor.MediaEditorListener;
import com.qihoo.dr.utils.player.d.MediaInfoReader;
import com.qihoo.dr.videomask.VideoMaskView.FrameData;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideoMaskHelper {
    /**
     * Entries are looked up by index = time / gap. They are loaded by setMaskData or appended by
     * addFrameData.
     */
    protected VideoMaskData maskData;
    private ProgressCalculator progressCurve;
    private long lastDataTime;
    private long currentFrameTime;//当前帧时间，轴上 ms
    private long prevFrameTime;
    /**
     * GPS of the most recent frame that had one. It lets checkOverSpeed keep the over-speed state
     * across frames that have no GPS.
     */
    private VideoMaskData.Gps lastGps;
    /**
     * Milliseconds added to currentFrameTime per generation step. It is normally the data gap, is
     * forced to 33 while over speed, and becomes 200 if it is not positive.
     */
    private long frameInterval = 33;
    private long startTime;
    private long endTime;
    private VideoMaskView renderer;
    /**
     * Data for currentFrameTime. The MaskCallback and checkOverSpeed read it, so it must be set
     * before the renderer calls back.
     */
    private FrameData currentData;
    /**
     * Checked by sendFrame, genNextFrame and the frame listener; once true, the generation chain
     * stops advancing. startCompressVideo clears it.
     */
    private boolean stopped;
    private MediaEditor transcoder;
    private WebmWriter webmWriter;
    private FrameListener frameListener;
    private float playbackSpeed = 0f;

    public VideoMaskHelper(VideoMaskView renderer) {
        this.renderer = renderer;
    }

    public void setFrameListener(FrameListener frameListener) {
        this.frameListener = frameListener;
    }

    /**
     * Replaces the whole data set. getFrameData then reads entries by index = time / maskData.gap.
     */
    public void setMaskData(VideoMaskData maskData) {
        this.maskData = maskData;
        this.lastDataTime = SystemClock.elapsedRealtime();
    }

    /**
     * Appends one entry to the end of the list without checking its time. Frames must therefore be
     * added in order with a constant gap, or the index lookup in getFrameData lands on the wrong
     * entry.
     */
    public void addFrameData(FrameData frameData, long currentFrameTime) {
        if (null == frameData) {
            return;
        }
        AppLog.warn("VideoMaskHelper", "putOneFrameVideoMaskData currentFrameTime = " + currentFrameTime);
        if (maskData == null) {
            // The first frame fixes the gap for the whole set; the gaps of later frames are
            // ignored.
            maskData = new VideoMaskData();
            maskData.gap = frameData.gap;
        }

        if (maskData != null && maskData.data == null) {
            maskData.data = new ArrayList<>();
        }

        VideoMaskData.Data data = new VideoMaskData.Data();
        data.currentFrameTimeCustom = currentFrameTime;
        data.gyro = frameData.gyro;
        data.gps = frameData.gps;

        maskData.data.add(data);
    }


    /**
     * 根据播放时间(videoPosition)获取对应的数据
     */
    public FrameData getFrameData(long frameTime) {
        // Uses findGps=false, so a frame without its own GPS comes back with gps null.
        return getFrameData(frameTime, false);
    }

    /**
     * 根据播放时间(videoPosition)获取对应的数据
     */
    public FrameData getFrameData(long frameTime, boolean findGps) {
        if (null == maskData || maskData.gap <= 0 || maskData.data == null) {
            return null;
        }
        // Integer division floors positive times, so with gap 200 both 1000 and 1199 map to index
        // 5. Java division truncates toward zero, so times from -199 to -1 also map to index 0,
        // and only -200 and below give a negative index that is rejected.
        int index = (int) (frameTime / maskData.gap);

        return getFrameDataByIndex(frameTime, findGps, index);
    }

    /**
     * Builds a fresh FrameData for the entry and returns null when the index is outside the list.
     */
    public FrameData getFrameDataByIndex(long frameTime, boolean findGps, int index) {
        if (null == maskData || maskData.data == null) {
            return null;
        }
        if (index < 0 || index >= maskData.data.size()) {
            return null;
        }

        // time and gap come from the whole data set. currentFrameTime is the requested time, not
        // the entry's own recorded time.
        FrameData frameData = new FrameData();
        frameData.time = maskData.time;
        frameData.gap = maskData.gap;
        frameData.currentFrameTime = frameTime;
        VideoMaskData.Data data = maskData.data.get(index);
        AppLog.warn("VideoMaskHelper", "getDataByTimeOffset index = " + index + " data = " + data);
        if (null != data) {
            if(null != data.gyro) {
                // New Gyro and Gps objects are built from the stored ones, so the result holds no
                // reference to those stored instances.
                frameData.gyro = new VideoMaskData.Gyro(data.gyro);
            }

            if(null != data.gps) {
                frameData.gps = new VideoMaskData.Gps(data.gps);
            }

            if(null == frameData.gps && findGps) {
                // A GPS borrowed from another entry is the stored instance itself, not a new
                // object as above.
                frameData.gps = findGps(index);
            }
        }

        // Runs even when the entry is null, in which case gyro and gps stay unset.
        frameData.processGyro();

        AppLog.warn("VideoMaskHelper", "refreshUi timeOffset = " + frameTime + " data = " + data + " ret = " + frameData);
        return frameData;
    }

    /**
     * The nearest earlier entry with GPS wins, and later entries are searched only when none
     * exists before index. With GPS at entries 2 and 9, index 5 gets entry 2's GPS and index 1
     * gets entry 9's.
     */
    private VideoMaskData.Gps findGps(int index) {
        VideoMaskData.Gps gps = findPrevGps(index);
        if(null == gps) {
            gps = findNextGps(index);
        }

        return gps;
    }

    private VideoMaskData.Gps findPrevGps(int index) {
        if (null == maskData || maskData.data == null) {
            return null;
        }
        VideoMaskData.Gps gps = null;
        for(int i = index - 1; i >= 0; i--) {
            try {
                VideoMaskData.Data data = maskData.data.get(i);
                if(null != data && null != data.gps) {
                    gps = data.gps;
                    break;
                }
            } catch (Throwable e) {
                AppLog.warnWithTrace("VideoMaskHelper", "findPrevGps", e);
                break;
            }
        }
        AppLog.warn("VideoMaskHelper", "findPrevGps index = " + index + " ret = " + gps);

        return gps;
    }

    private VideoMaskData.Gps findNextGps(int index) {
        if (null == maskData || maskData.data == null) {
            return null;
        }
        VideoMaskData.Gps gps = null;
        try {
            // Starts at index + 1. The entry at index is not checked, because getFrameDataByIndex
            // only asks when that entry lacked GPS.
            for(int i = index + 1; i < maskData.data.size(); i++) {
                VideoMaskData.Data data = maskData.data.get(i);
                if(null != data && null != data.gps) {
                    gps = data.gps;
                    break;
                }
            }
        } catch (Throwable e) {
            AppLog.warnWithTrace("VideoMaskHelper", "findPrevGps", e);
        }
        AppLog.warn("VideoMaskHelper", "findPrevGps index = " + index + " ret = " + gps);

        return gps;
    }

    /**
     * Makes each generation step move time forward. With an interval of 0, genNextFrame would
     * retry the same time forever whenever it has no data.
     */
    private void clampFrameInterval() {
        if (frameInterval <= 0) {
            frameInterval = 200;
        }
    }

    /**
     * Playback-side counterpart of genNextFrame: it pushes the frame to the view and adopts its
     * interval, e.g. gap 200 normally but 33 when its GPS reports over speed. Unlike generation, a
     * frame without GPS does not keep the previous over-speed state.
     */
    public void onFrameRendered(FrameData frameData) {
        if (null != frameData) {
            renderer.setData(frameData);
            frameInterval = frameData.gap;
            if (null != frameData.gps && frameData.gps.isOverSpeed()) {
                //over speed, make gap short
                frameInterval = 33;
            }
        }
    }

    /**
     * Starts offline generation. startCompressVideo calls it after setting the frame listener,
     * since every frame goes to whichever listener is set.
     */
    public void startGenFrame(final long startTime, final long endTime) {
        AppLog.warn("VideoMaskHelper", "startGenFrame startTime = " + startTime + " endTime = " + endTime);

        this.startTime = startTime;
        this.endTime = endTime;
        // Both cursors start at startTime, so the first emitted frame has pts 0.
        this.currentFrameTime = startTime;
        this.prevFrameTime = startTime;

        renderer.resetViews();
        renderer.setOnlyDrawMode(true);
        renderer.setListener(new VideoMaskView.MaskCallback() {
            @Override
            public void onWeatherUpdated() {
                renderer.refreshGyroIfNeed(currentData);
                if (checkOverSpeed()) {
                    renderer.setFrameTime(currentFrameTime);
                }
                if (!renderer.updateData(currentData)) {
                    sendFrame();
                }
            }

            @Override
            public void onMapLoaded() {
                // Map readiness also emits the current frame, without a data update.
                sendFrame();
            }
        });

        // findGps is true only for this first frame, so it shows the nearest GPS even when its own
        // entry has none. Later frames use getFrameData without that search.
        currentData = getFrameData(currentFrameTime, true);
        AppLog.warn("VideoMaskHelper", "startGenFrame mCurrentFrameTime = " + currentFrameTime + " mCurrentData = " + currentData);
        if (currentData != null) {
            frameInterval = currentData.gap;
            if (checkOverSpeed()) {
                //over speed, make gap short
                frameInterval = 33;
            }

            // No sendFrame is called here; this first frame is only emitted through the
            // MaskCallback above.
            renderer.refreshUi();
        } else {
            // When there is no data at startTime, generation skips ahead, so nothing is emitted
            // for startTime itself.
            genNextFrame();
        }
    }

    /**
     * Returns the current frame's GPS over-speed flag, or the flag of lastGps when the frame has
     * no GPS. It also stores the current GPS in lastGps, so calling it twice for the same frame
     * gives the same answer.
     */
    private boolean checkOverSpeed() {
        boolean overSpeed = false;
        if (currentData != null && currentData.gps != null) {
            overSpeed = currentData.gps.isOverSpeed();
        } else {
            // no gps in this frame, keep the last known gps state
            if (lastGps != null && lastGps.isOverSpeed()) {
                overSpeed = true;
            }
        }
        if (currentData != null && currentData.gps != null) {
            lastGps = currentData.gps;
        }
        return overSpeed;
    }

    /**
     * Renders the current view state into a new ARGB bitmap through renderer.postRunnable and
     * hands it to frameListener, with a continuation that generates the next frame. Without a
     * frameListener, nothing is drawn and no next frame is requested.
     */
    private void sendFrame() {
        if (stopped) {
            return;
        }

        renderer.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (null != frameListener) {
                    PicFrame picFrame = new PicFrame();
                    picFrame.bitmap = Bitmap.createBitmap(renderer.getViewWidth(),
                            renderer.getViewHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(picFrame.bitmap);
                    renderer.drawOn(canvas);
                    // pts and progress are relative to the range: start 1000, end 11000 and
                    // current 6000 give pts 5000 and progress 50.
                    picFrame.pts = currentFrameTime - startTime;
                    long total = endTime - startTime;
                    // Prevents division by zero when endTime equals startTime; a negative range
                    // also reports 0.
                    if (total > 0) {
                        picFrame.progress = (int) (((float) picFrame.pts / (float) total) * 100);
                    } else {
                        picFrame.progress = 0;
                    }
                    frameListener.onFrameReady(picFrame, new Runnable() {
                        @Override
                        public void run() {
                            genNextFrame();
                        }
                    });
                }
            }
        });
    }

    /**
     * A frame exactly at endTime is still generated. Only passing endTime ends generation. Steps
     * without data are skipped in a loop, one iteration per step, and they keep the previous
     * interval.
     */
    private void genNextFrame() {
        if (stopped) {
            return;
        }
        do {
            prevFrameTime = currentFrameTime;
            clampFrameInterval();
            // E.g. an interval of 200 from 900 with endTime 1000 gives 1100, which is past the
            // end, so onGenerationEnd fires and no frame at 1000 is made.
            currentFrameTime += frameInterval;
            if (currentFrameTime > endTime) {
                if (frameListener != null) {
                    frameListener.onGenerationEnd();
                }
                return;
            }

            // Uses getFrameData without the GPS search, so gps may be null, in which case
            // checkOverSpeed falls back to lastGps.
            currentData = getFrameData(currentFrameTime);
            AppLog.warn("VideoMaskHelper", "startGenNextFrame mCurrentFrameTime = " + currentFrameTime + " mCurrentData = " + currentData);
        } while (currentData == null && !stopped);
        // After the loop, currentData is null only if stopped was set, and the recursive call
        // below then returns at once.
        if (currentData != null) {
            frameInterval = currentData.gap;
            if (checkOverSpeed()) {
                //over speed, make gap short
                frameInterval = 33;
            }

            renderer.refreshGyroIfNeed(currentData);
            // This second call sees the same state as the first, since lastGps was just updated
            // from the same frame.
            if (checkOverSpeed()) {
                renderer.setFrameTime(currentFrameTime);
            }
            // When updateData returns true, sending the frame is left to the MaskCallback.
            if (!renderer.updateData(currentData)) {
                sendFrame();
            }
        } else {
            genNextFrame();
        }
    }

    /**
     * Runs the whole pipeline. It generates mask frames and encodes them to a VP8 file named after
     * the source. It then either composes them onto the source when needMask is set, or reports
     * the VP8 path. An empty srcPath returns without any callback.
     */
    public void startCompressVideo(final long startTime, final long endTime, final String srcPath,
                                   final boolean needMask, final CompressListener listener) {
        if (TextUtils.isEmpty(srcPath)) {
            return;
        }
        // Two progress stages. advance() moves from frame encoding to transcoding, and both stages
        // report through calcProgress.
        progressCurve = new ProgressCalculator(new float[] { 0.3f, 0.7f });
        stopped = false;
        // The writer is reused across runs; reset drops its executor, buffers and encoder state
        // from the previous run.
        if (webmWriter == null) {
            webmWriter = new WebmWriter();
        } else {
            webmWriter.reset();
        }
        // Only onFinish is used. The writer calls it when the encoder fails to be created or
        // started, and it ends the run.
        webmWriter.setListener(new CompressListener() {
            @Override
            public void onSuccess(String videoPath) {
            }

            @Override
            public void onSuccessWithMask(String videoPath, String maskFile, int duration) {
            }

            @Override
            public void onFinish() {
                if(webmWriter != null) {
                    webmWriter.shutdownExecutor();
                }
                if (listener != null) {
                    listener.onFinish();
                }
                stopped = true;
            }

            @Override
            public void onProgress(int percent) {
            }
        });
        webmWriter.setRenderer(renderer);
        final String vp8FilePath = VideoMaskUtils.getVp8Path(srcPath);
        AppLog.warn("VideoMaskHelper", "startCompVideo vp8FilePath = " + vp8FilePath
                + " startTime = " + startTime + " endTime = " + endTime);
        File vp8File = new File(vp8FilePath);
        // Older output is removed first, so the existence check after finishing reflects this run.
        if (vp8File.exists()) {
            vp8File.delete();
        }
        webmWriter.setOutputPath(vp8FilePath);
        setFrameListener(new FrameListener() {
            @Override
            public void onFrameReady(PicFrame picFrame, Runnable runnable){
                AppLog.warn("VideoMaskHelper", "onGenOne picFrame = " + picFrame + " stopGenFrame = " + stopped);
                // Returning without running the continuation ends the frame chain.
                if (stopped) {
                    if(webmWriter != null) {
                        webmWriter.shutdownExecutor();
                    }
                    return;
                }
                // A frame without a bitmap is skipped, and generation moves on to the next one.
                if (picFrame == null || picFrame.bitmap == null) {
                    if (runnable != null) {
                        runnable.run();
                    }
                    return;
                }
                if (listener != null) {
                    int progress = picFrame.progress;
                    if (progressCurve != null) {
                        progress = progressCurve.calcProgress(progress);
                    }
                    listener.onProgress(progress);
                }
                if (webmWriter != null) {
                    // The continuation runs only after the frame is encoded, so at most one frame
                    // is being encoded at a time.
                    webmWriter.encodeAsync(picFrame, runnable);
                }
            }

            @Override
            public void onGenerationEnd() {
                if(webmWriter != null){
                    // Finishing is queued behind any pending encode on the same single thread, so
                    // the file is complete before the check below.
                    webmWriter.finishAsync(new Runnable() {
                        @Override
                        public void run() {
                            if(webmWriter != null) {
                                webmWriter.shutdownExecutor();
                            }
                            if (new File(vp8FilePath).exists()) {
                                if (progressCurve != null) {
                                    progressCurve.advance();
                                }
                                if (needMask) {
                                    // duration is the range in ms; e.g. 2000 to 17000 gives 15000.
                                    transcodeVideo(srcPath, vp8FilePath, (int) (endTime - startTime), listener);
                                } else {
                                    if (listener != null) {
                                        listener.onSuccessWithMask(srcPath, vp8FilePath, (int) (endTime - startTime));
                                    }
                                }
                            } else {
                                if (listener != null) {
                                    listener.onFinish();
                                }
                            }
                        }
                    });
                }
            }
        });
        startGenFrame(startTime, endTime);
    }

    private Context getRenderContext() {
        if (renderer != null) {
            return renderer.getContext();
        }
        return null;
    }

    /**
     * Composes the source video with the VP8 overlay into a _comp.mp4 file at 30 fps. Output size
     * and bitrate are chosen from the source's video height and the camera model. Any earlier
     * transcoder is released first.
     */
    private void transcodeVideo(final String srcPath, final String vp8Path, int maxDuration, final CompressListener listener) {
        final String compPath = getCompOutputPath(srcPath);
        if (transcoder != null) {
            transcoder.setListener(null);
            transcoder.release();
            transcoder = null;
        }
        if(transcoder == null) {
            transcoder = new MediaEditorImpl(getRenderContext());
            transcoder.setListener(new MediaEditorListener() {
                @Override
                public void onProgress(int i) {
                    if(listener != null) {
                        int progress = i;
                        if (progressCurve != null) {
                            progress = progressCurve.calcProgress(progress);
                        }
                        listener.onProgress(progress);
                    }
                }

                @Override
                public void onComplete(MediaEditor mediaEditor, final String outputPath) {
                    // When AppConfig.loggedIn is false, the VP8 file and the source file are
                    // deleted on a background thread after success.
                    if(!AppConfig.loggedIn) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                FileUtil.deleteFile(vp8Path);
                                FileUtil.deleteFile(srcPath);
                            }
                        }).start();
                    }
                    if(listener != null) {
                        listener.onSuccess(outputPath);
                    }
                }

                @Override
                public void onError(MediaEditor mediaEditor, String s, int i) {
                    // On error or stop, the VP8 file and the partial composed output are deleted
                    // under the same condition, and the source is kept.
                    if(!AppConfig.loggedIn) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                FileUtil.deleteFile(vp8Path);
                                FileUtil.deleteFile(compPath);
                            }
                        }).start();
                    }
                    if(listener != null) {
                        listener.onFinish();
                    }
                }

                @Override
                public void onStopped(MediaEditor mediaEditor, String s) {
                    if(!AppConfig.loggedIn) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                FileUtil.deleteFile(vp8Path);
                                FileUtil.deleteFile(compPath);
                            }
                        }).start();
                    }
                    if(listener != null) {
                        listener.onFinish();
                    }
                }
            });
        } else {
            transcoder.release();
        }
        // The overlay is sized to the mask view, the same size used for the VP8 frames.
        transcoder.setOverlayVideo(vp8Path, maxDuration, renderer.getViewWidth(), renderer.getViewHeight());
        CommonUtils.MediaEditorParams params = CommonUtils.genMediaEditorParams(
                MediaInfoReader.getMediaInfo(srcPath).videoHeight, DrApplication.getInstance().getCameraModel());
        transcoder.startCompose(srcPath, compPath, params.outWidth, params.outHeight,
                                30, params.codeRate);
    }

    /**
     * E.g. /a/clip.mp4 becomes /a/clip_comp.mp4, and /a/clip.mov becomes /a/clip.mov_comp.mp4.
     */
    private String getCompOutputPath(String srcPath) {
        if (TextUtils.isEmpty(srcPath)) {
            return srcPath;
        }
        if (srcPath.endsWith(".mp4")) {
            return srcPath.replace(".mp4", "_comp.mp4");
        }
        return srcPath + "_comp.mp4";
    }

    /**
     * Stops generation and transcoding and detaches listeners, so neither the transcoder nor the
     * writer reports after this. The writer still finalizes any open file on its worker thread.
     */
    public void stop() {
        stopped = true;
        if (transcoder != null) {
            transcoder.stop();
            transcoder.setListener(null);
        }
        transcoder = null;
        if(null != webmWriter) {
            webmWriter.finishAsync(null);
            webmWriter.setListener((CompressListener) null);
        }
    }

    public boolean hasMaskData() {
        return maskData != null;
    }

    public VideoMaskData getMaskData() {
        return maskData;
    }

    /**
     * A VideoMaskData obtained earlier from getMaskData is emptied too, and its data is set to
     * null.
     */
    public void clearMaskData() {
        if (maskData != null) {
            if (maskData.data != null) {
                maskData.data.clear();
                maskData.data = null;
            }
            maskData = null;
        }
    }

    /**
     * In this class, onFinish is the failure path: encoder failure, a missing VP8 file, or
     * transcoder error or stop.
     */
    public interface CompressListener {
        void onSuccess(String compPath);
        void onSuccessWithMask(String maskPath, String maskFile, int duration);
        void onFinish();
        void onProgress(int progress);
    }

    public interface FrameListener {
        void onFrameReady(PicFrame picFrame, Runnable runnable);
        void onGenerationEnd();
    }

    /**
     * pts is in ms from startTime, and progress runs from 0 to 100 across the range.
     */
    public static class PicFrame {
        public Bitmap bitmap;
        public long pts;
        public int progress;

        @Override
        public String toString() {
            return "PicFrame{" +
                    "bitmap=" + bitmap +
                    ", pts=" + pts +
                    ", progress=" + progress +
                    '}';
        }
    }

    /**
     * Encodes bitmaps to a VP8 file through GPWebm. Encoding and finishing run on one
     * single-thread executor, so they happen in submission order. Continuations and error
     * callbacks are posted to the main looper.
     */
    public static class WebmWriter {
        private CompressListener listener;
        /**
         * Native encoder handle; 0 means none was created.
         */
        private long webmHandle;
        GPWebm.WebmFrame webmFrame;
        ByteBuffer frameBuffer; // should be a direct buffer
        /**
         * Heap buffer used only for odd widths, so that its backing array can be copied row by
         * row.
         */
        ByteBuffer tempBuffer;
        private GPWebm webm = null;
        private ExecutorService executor;
        private Handler mainHandler = new Handler(Looper.getMainLooper());
        private VideoMaskView renderer;
        private String outputPath;

        /**
         * shutdownNow interrupts pending work. The field is cleared so the next encodeAsync or
         * finishAsync creates a new executor.
         */
        public void shutdownExecutor() {
            try {
                if(executor != null) {
                    executor.shutdownNow();
                    executor = null;
                }
            } catch (Throwable e) {
                AppLog.warnWithTrace("VideoMaskHelper", "destroy", e);
            }
        }

        public void reset() {
            shutdownExecutor();
            frameBuffer = null;
            tempBuffer = null;
            webmFrame = null;
            webm = null;
            webmHandle = 0;
        }

        public void setListener(CompressListener listener) {
            this.listener = listener;
        }

        private void notifyError() {
            if (listener != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFinish();
                    }
                });
            }
        }

        /**
         * The continuation is posted only when encodeFrame returns true, so a failure stops the
         * caller's chain.
         */
        public void encodeAsync(final PicFrame picFrame, final Runnable runnable) {
            if (executor == null) {
                executor = Executors.newFixedThreadPool(1);
            }
            final PicFrame frame = picFrame;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (WebmWriter.this.encodeFrame(frame)) {
                        if (runnable != null) {
                            mainHandler.post(runnable);
                        }
                    }
                }
            });
        }

        /**
         * Creates and starts the encoder lazily on the first frame, using the renderer's current
         * size and outputPath. A create handle of 0, or a non-zero start result, reports onFinish
         * and returns false. The result of sendFrame does not affect the return value.
         */
        private boolean encodeFrame(PicFrame picFrame) {
            GPWebm.WebmFrame frame = toWebmFrame(picFrame.bitmap);
            // pts is narrowed to int milliseconds.
            frame.setPts((int) (picFrame.pts));
            AppLog.warn("VideoMaskHelper", "onGenOne picFrame.bitmap = " + picFrame.bitmap.getWidth() + " " + picFrame.bitmap.getHeight());
            AppLog.warn("VideoMaskHelper", "onGenOne frame = " + frame.getWidth() + " " + frame.getHeight());
            AppLog.warn("VideoMaskHelper", "onGenOne mVideoMaskView = " + renderer.getViewWidth() + " " + renderer.getViewHeight());

            if (webm == null) {
                GPWebm.WebmConfig config = new GPWebm.WebmConfig(outputPath, 1);
                config.setOutputWidth(renderer.getViewWidth());
                config.setOutputHeight(renderer.getViewHeight());
                webm = new GPWebm();
                webmHandle = webm.create(config);
                AppLog.warn("VideoMaskHelper", "mGPWebm.create handle = " + webmHandle);
                if (webmHandle == 0) {
                    notifyError();
                    return false;
                }
                int ret = webm.start(webmHandle);
                AppLog.warn("VideoMaskHelper", "mGPWebm.start startRet = " + ret);
                if (ret != 0) {
                    notifyError();
                    return false;
                }
            }

            int sendFrameRet = webm.sendFrame(webmHandle, frame);
            AppLog.warn("VideoMaskHelper", "onGenOne sendFrameRet = " + sendFrameRet);

            return true;
        }

        /**
         * Copies the bitmap's ARGB_8888 pixels into the direct frameBuffer at 4 bytes per pixel.
         * Odd widths get one zero pixel appended to each row: width 5 gives a stride of 24 bytes,
         * 20 copied plus 4 zero bytes. Buffers are sized on the first frame and reused, so every
         * frame must match that first frame's size.
         */
        private GPWebm.WebmFrame toWebmFrame(Bitmap bitmap) {
            AppLog.warn("VideoMaskHelper", "genFrame " + bitmap.getWidth() + " " + bitmap.getHeight());
            int rowbytes = bitmap.getWidth() * 4;
            int halfPix = 0;
            if ((bitmap.getWidth() & 1) != 0) {
                rowbytes += 4;
                halfPix = 1;
            }
            if (frameBuffer == null) {
                frameBuffer = ByteBuffer.allocateDirect(rowbytes * bitmap.getHeight());
                frameBuffer.order(ByteOrder.nativeOrder());
            }
            if (halfPix != 0) {
                if(tempBuffer == null) {
                    tempBuffer = ByteBuffer.allocate(rowbytes * bitmap.getHeight());
                }
                tempBuffer.clear();
                bitmap.copyPixelsToBuffer(tempBuffer);

                frameBuffer.clear();
                byte[] halfPixBytes = new byte[4];
                for (int j = 0; j < bitmap.getHeight(); j++) {
                    // Row j starts at byte j * 4 * width in the unpadded copy.
                    frameBuffer.put(tempBuffer.array(), j * 4 * bitmap.getWidth(), 4 * bitmap.getWidth());
                    frameBuffer.put(halfPixBytes);
                }
            } else {
                frameBuffer.clear();
                bitmap.copyPixelsToBuffer(frameBuffer);
            }

            if (webmFrame == null) {
                webmFrame = new GPWebm.WebmFrame(new ByteBuffer[]{frameBuffer},
                        new int[]{rowbytes},bitmap.getWidth(), bitmap.getHeight(), 0);
            } else {
                // The frame keeps its first stride and size; only the buffer is replaced.
                webmFrame.setData(new ByteBuffer[]{frameBuffer});
            }

            return webmFrame;
        }

        public void setRenderer(VideoMaskView renderer) {
            this.renderer = renderer;
        }

        public void setOutputPath(String outputPath) {
            this.outputPath = outputPath;
        }

        /**
         * Queues finishWebm behind any pending encodes, then posts the optional continuation to
         * the main looper.
         */
        public void finishAsync(final Runnable runnable) {
            if (executor == null) {
                executor = Executors.newFixedThreadPool(1);
            }
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    WebmWriter.this.finishWebm();
                    if (runnable != null) {
                        mainHandler.post(runnable);
                    }
                    AppLog.warn("VideoMaskHelper", "onAllFinish3");
                }
            });
        }

        /**
         * Stops and frees the encoder once. Clearing webm makes later calls skip this block, and
         * the next encodeFrame creates a new encoder.
         */
        public void finishWebm() {
            AppLog.warn("VideoMaskHelper", "onAllFinish0");
            if (webm != null && webmHandle != 0) {
                webm.stop(webmHandle);
                AppLog.warn("VideoMaskHelper", "onAllFinish1");
                webm.free(webmHandle);
                webm = null;
            }
            AppLog.warn("VideoMaskHelper", "onAllFinish2");
        }
    }
}
