/*
 * Drives a video maker from the imported editor library to cut a segment from an input file,
 * compose a whole file, or join a main video with an overlay clip, writing the result to an output
 * path. Each job builds a command handler, queues add-file, overlay and render-filter commands,
 * sets the shared edit config, then initialises the maker with a callback and starts saving.
 * Callbacks turn maker states into progress, completion, error, or a stop posted to the main
 * thread, and listener notifications are posted there too. Fields hold the job settings and the
 * current EditState, and a remote input with an overlay runs as two passes through a temporary
 * file.
 */
package com.qihoo.dr.utils.player.editor;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zenvoria.videoeditor.command.GPAddVideoFileCommand;
import com.zenvoria.videoeditor.command.GPAddVideoSegmentCommand;
import com.zenvoria.videoeditor.command.GPCommandHandler;
import com.zenvoria.videoeditor.command.GPOverlayCommand;
import com.zenvoria.videoeditor.command.GPVideoRenderMatrixFilterCommand;
import com.zenvoria.videoeditor.config.GPVideoEditorEditConfig;
import com.zenvoria.videoeditor.maker.GPVideoMaker;
import com.zenvoria.videoeditor.maker.GPVideoMakerCallback;
import com.qihoo.dr.editor.EditorHelper;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.FileUtil;
import com.qihoo.dr.utils.player.MediaInfo;
import com.qihoo.dr.utils.player.d.MediaInfoReader;

import java.io.File;

public class MediaEditorImpl implements MediaEditor {

    /**
     * Records a start that was requested while the editor was not yet Prepared; start() sets
     * doStart in that case.
     */
    private enum PendingAction {
        doNone,
        doStart
    }

    private Context context;
    /**
     * Reused across calls while non-null; release() and cancelAndRelease() clear it, so the next
     * job builds a new maker on that job's own command handler.
     */
    private GPVideoMaker videoMaker;
    /**
     * Bound to the main looper, so listener callbacks and stop requests coming from maker
     * callbacks run on the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private PendingAction pendingAction = PendingAction.doNone;
    /**
     * Written from maker callbacks and read through getProgress().
     */
    private int progress;
    /**
     * Set once the first pass of startClipThenOverlay() completes, so later callbacks from that
     * pass are ignored.
     */
    private boolean clipReleased = false;
    private String inputFilePath;
    private String[] inputFilePaths;
    private String outputFilePath;
    private String backgroundPath;
    private String audioPath, audioOutputPath;
    /**
     * Passed unchanged to the add-segment command as its start and end timestamps.
     */
    private int startTime;
    private int endTime;
    private int outputWidth;
    private int outputHeight;
    private int outputFps;
    private int outputBitRate;

    private String overlayFilePath;
    private int overlayDuration;
    private int overlayWidth;
    private int overlayHeight;

    /**
     * Null until setInputFilePath() or a start method sets it; start() only begins work when the
     * state is Prepared.
     */
    private EditState state;
    private MediaEditorListener listener;

    public MediaEditorImpl(Context context) {
        this.context = context;
    }

    public void setStartTime(int startTimeUs) {
        this.startTime = startTimeUs;
    }

    public void setEndTime(int endTimeUs) {
        this.endTime = endTimeUs;
    }

    @Override
    public String getInputFilePath() {
        return inputFilePath;
    }

    /**
     * Marks the editor Prepared, so it must be called after the other settings when start()
     * follows, as configAndStart() does.
     */
    public void setInputFilePath(String filePath) {
        this.inputFilePath = filePath;
        setState(EditState.Prepared);
    }

    public void setOutputFilePath(String inFilePath) {
        this.outputFilePath = inFilePath;
    }

    @Override
    public void setBackgroundPath(String backgroundPath) {
        this.backgroundPath = backgroundPath;
    }

    public void setOutputWidth(int outputWidth) {
        this.outputWidth = outputWidth;
    }

    public void setOutputHeight(int outputHeight) {
        this.outputHeight = outputHeight;
    }

    public void setOutputFps(int outputFps) {
        this.outputFps = outputFps;
    }

    /**
     * Stores eight times the given value, so 4 becomes 32, and that is what the edit config
     * receives as video bps.
     */
    public void setOutputBitRate(int outputBitRateMbpx) {
        this.outputBitRate = outputBitRateMbpx * 8;
    }


    @Override
    public void setListener(MediaEditorListener listener) {
        this.listener = listener;
    }

    @Override
    public void setAudioPaths(String audio, String audioOutPath) {
        this.audioPath = audio;
        this.audioOutputPath = audioOutPath;
    }


    /**
     * Adds the overlay from time zero of the output.
     */
    private void configMaskVideo(GPCommandHandler handler, MediaInfo mediaInfo) {
        configMaskVideoWithOffset(handler, mediaInfo, false);
    }

    /**
     * Queues the overlay clip and a full-frame render filter for it; does nothing when the overlay
     * path is unset or the file is missing. With bEndMask the overlay starts so that it ends with
     * the main video: a duration of 10000 and an overlay of 2960 give a start of 7040. Otherwise
     * it starts at 0.
     */
    private void configMaskVideoWithOffset(GPCommandHandler handler,
                                           MediaInfo mediaInfo, boolean bEndMask) {
        if (!isOverlayFileValid()) {
            return;
        }
        long startTime = bEndMask ? mediaInfo.duration - overlayDuration : 0;
        GPOverlayCommand overlayCommand = GPOverlayCommand.createCommand(handler);
        String[] paths = new String[]{overlayFilePath};
        overlayCommand.setFilePath(paths);
        overlayCommand.setStartTime(0);
        overlayCommand.setEndTime(overlayDuration);
        overlayCommand.setMute(false);
        overlayCommand.setVolume(100);
        overlayCommand.setDuration(overlayDuration);
        overlayCommand.setSpeed(1.0f);
        overlayCommand.setTime(startTime);
        // On a non-zero result the render filter is skipped, because the filter is keyed to this
        // overlay's id.
        int ret = overlayCommand.send();
        if (ret != 0) {
            AppLog.warn(TAG, "configMaskVideoIfNeed ret = " + ret);
            return;
        }
        int oid = (int) overlayCommand.getId();
        AppLog.error("GPTest", "oid = " + oid);

        // Draws the overlay centred on the output at full output size, from its start time to the
        // end of the main video; 1280x720 gives a centre of 640,360.
        GPVideoRenderMatrixFilterCommand renderMatrixFilterCommand = GPVideoRenderMatrixFilterCommand.createCommand(handler);

        renderMatrixFilterCommand.setStartTimeStampMs(startTime);
        renderMatrixFilterCommand.setEndTimeStampMs(mediaInfo.duration);
        renderMatrixFilterCommand.setOverlayId(oid);
        renderMatrixFilterCommand.setRenderX(outputWidth / 2);
        renderMatrixFilterCommand.setRenderY(outputHeight / 2);
        renderMatrixFilterCommand.setRenderWidth(outputWidth);
        renderMatrixFilterCommand.setRenderHeight(outputHeight);
        renderMatrixFilterCommand.setRenderRotation(0.0f);
        renderMatrixFilterCommand.setRenderScaleType(3);
        renderMatrixFilterCommand.setzOrder(3);
        AppLog.error("GPTest", "renderMatrixFilterCommand oid = " + renderMatrixFilterCommand.getOverlayId());
        renderMatrixFilterCommand.send();
    }

    /**
     * True only for a non-empty path that names an existing file; both overlay setup and the
     * two-pass choice in start() depend on it.
     */
    private boolean isOverlayFileValid() {
        if (TextUtils.isEmpty(overlayFilePath)) return false;
        File file = new File(overlayFilePath);
        return file.exists();
    }

    /**
     * Appends a suffix, so out.mp4 becomes out.mp4.tmp.mp4; a null or empty path is returned
     * unchanged.
     */
    private String buildTempOutputPath() {
        if (TextUtils.isEmpty(outputFilePath)) return outputFilePath;
        return outputFilePath + ".tmp.mp4";
    }

    /**
     * Two-pass job. The segment is first rendered into a temporary file with no overlay, because
     * startVideoMaker skips it for http input. That file is then composed with the overlay into
     * the real output, and computeProgress scales the first pass to 60 percent and the second to
     * 40.
     */
    private void startClipThenOverlay() {
        // Holds the final output path while outputFilePath points at the temporary file during the
        // first pass.
        final String tmpOutputPath = outputFilePath;
        outputFilePath = buildTempOutputPath();
        // Reset so that the callbacks of this new first pass are handled.
        clipReleased = false;

        startVideoMaker(new GPVideoMakerCallback() {
            @Override
            public void onMakerState(int makerState, float makerProgress) {
                AppLog.warn(TAG, "startClipThenOverlay onMakerState i = " + makerState +
                        " i1 = " + makerProgress + " isClipRelease = " + clipReleased);

                // Drops anything the first maker reports after the job has been handed to the
                // second pass.
                if (clipReleased) {
                    return;
                }

                if (makerState == 1) {
                    // Order matters here. The flag is set before release so late callbacks are
                    // dropped, and the old maker is freed so startCompVideo builds a new one. The
                    // temporary file then becomes the input and the real output path is restored.
                    clipReleased = true;
                    release();
                    inputFilePath = outputFilePath;
                    outputFilePath = tmpOutputPath;

                    startCompVideo(new GPVideoMakerCallback() {
                        @Override
                        public void onMakerState(int makerState, float makerProgress) {
                            AppLog.warn(TAG, "startCompVideo onMakerState i = " + makerState +
                                    " i1 = " + makerProgress);

                            if (makerState == 1) {
                                // The temporary first-pass file is removed once the second pass
                                // completes, whether or not the output turns out to be valid.
                                FileUtil.deleteFile(inputFilePath);
                                if (com.qihoo.dr.utils.player.d.FileUtil.isValidMediaFile(outputFilePath)) {
                                    onEditFinished();
                                } else {
                                    handleError(-100, 0);
                                }
                            } else if (makerState == -100) {
                                //remove tmp files
                                FileUtil.deleteFile(inputFilePath);
                                handleError(-100, 0);
                            } else if (makerState == 0) {
                                // The second pass fills 60 to 100 percent: 50 gives 80, and 100
                                // gives 100.
                                progress = computeProgress(1, (int) makerProgress);
                            } else if (makerState == 2) {
                                FileUtil.deleteFile(inputFilePath);
                                // Stop runs later on the main thread instead of inside the maker
                                // callback.
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        stop();
                                    }
                                });
                            }
                        }
                    });
                } else if (makerState == -100) {
                    // A failed first pass removes the temporary file and restores the real path
                    // before handleError deletes that output and reports the error.
                    FileUtil.deleteFile(outputFilePath);
                    outputFilePath = tmpOutputPath;
                    handleError(-100, 0);
                } else if (makerState == 0) {
                    // The first pass fills 0 to 60 percent, so 50 gives 30.
                    progress = computeProgress(0, (int) makerProgress);
                } else if (makerState == 2) {
                    FileUtil.deleteFile(outputFilePath);
                    outputFilePath = tmpOutputPath;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            stop();
                        }
                    });
                }
            }
        });
    }

    /**
     * Single pass that renders the segment straight to the output; startVideoMaker adds the
     * overlay when the input is local. Progress is stored but not pushed to the listener.
     */
    private void startClipAndOverlay() {
        startVideoMaker(new GPVideoMakerCallback() {
            @Override
            public void onMakerState(int makerState, float makerProgress) {
                AppLog.warn(TAG, "statClipAndOverlay onMakerState i = " + makerState + " i1 = " + makerProgress);
                if (makerState == 1) {
                    // A completed state still counts as an error unless the output checks as a
                    // valid media file.
                    if (com.qihoo.dr.utils.player.d.FileUtil.isValidMediaFile(outputFilePath)) {
                        onEditFinished();
                    } else {
                        handleError(-100, 0);
                    }
                } else if (makerState == -100) {
                    handleError(-100, 0);
                } else if (makerState == 0) {
                    progress = (int) makerProgress;
                } else if (makerState == 2) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            stop();
                        }
                    });
                }
            }
        });
    }

    /**
     * Runs only from the Prepared state and otherwise just records a pending start. A valid
     * overlay with an input starting with http takes the two-pass route; any other case takes the
     * single pass.
     */
    public void start() {
        progress = 0;
        if (EditState.Prepared == getState()) {
            if (isOverlayFileValid() && !TextUtils.isEmpty(inputFilePath) && inputFilePath.startsWith("http")) {
                startClipThenOverlay();
            } else {
                startClipAndOverlay();
            }
            // Editing is set after the maker has started, and stop() calls onStopped only while
            // this state holds.
            setState(EditState.Editing);
        } else {
            pendingAction = PendingAction.doStart;
        }
    }

    /**
     * Queues the input segment between startTime and endTime and applies output size, fps and bit
     * rate to the shared edit config. It adds the overlay only for local input, then initialises
     * the maker with the callback and starts saving to outputFilePath.
     */
    private void startVideoMaker(GPVideoMakerCallback callback) {

        AppLog.warn(TAG, "start mInputFilePath = " + inputFilePath
                + " mOutputFilePath = " + outputFilePath
                + " mOutputWidth = " + outputWidth
                + " mOutputHeight = " + outputHeight
                + " mOutputFps = " + outputFps
                + " mOutputCodeRate = " + outputBitRate
        );

        GPCommandHandler handler = EditorHelper.createCommandHandler(context);

        GPAddVideoSegmentCommand addVideoFileCommand = GPAddVideoSegmentCommand.createCommand(handler);
        addVideoFileCommand.setFilePath(inputFilePath);
        addVideoFileCommand.setStartTimeStampMs(startTime);
        addVideoFileCommand.setEndTimeStampMs(endTime);
        addVideoFileCommand.send();

        GPVideoEditorEditConfig editConfig = GPVideoEditorEditConfig.getInstance();
        editConfig.setOutputSize(outputWidth, outputHeight);
        editConfig.setVideoFps(outputFps);
        editConfig.setVideoBps(outputBitRate);
        editConfig.setVideoScaleMode(3);

        //判断只有是本地路径的时候才加
        if (!TextUtils.isEmpty(inputFilePath) && !inputFilePath.startsWith("http")) {
            // The overlay's timing needs the input duration, read here from the local file.
            MediaInfo mediaInfo = MediaInfoReader.getMediaInfo(inputFilePath);
            configMaskVideo(handler, mediaInfo);
        }
        //new videoMaker
        if (videoMaker == null) {
            videoMaker = new GPVideoMaker(handler);
            // This path always encodes in software.
            videoMaker.setEnableHardwareEncode(false);
            AppLog.warn(TAG, "start new GPVideoMaker");
        }

        // init attaches the callback before saveToFile starts the render.
        videoMaker.init(callback);
        videoMaker.saveToFile(outputFilePath);
    }

    @Override
    public void setOverlayVideo(String filePath, int dur, int width, int height) {
        overlayFilePath = filePath;
        overlayDuration = dur;
        overlayWidth = width;
        overlayHeight = height;
    }

    /**
     * Composes the whole input file into the output with the overlay from time zero. Unlike
     * start(), it does not check the state, and it pushes each progress value to the listener.
     */
    @Override
    public void startCompose(String inputFilePath, String outputFilePath,
                             int width, int height, int fps, int bitRatate) {
        this.inputFilePath = inputFilePath;
        this.outputFilePath = outputFilePath;
        // bitRatate goes through setOutputBitRate, so it is multiplied by 8 as in the other entry
        // points.
        setOutputWidth(width);
        setOutputHeight(height);
        setOutputFps(fps);
        setOutputBitRate(bitRatate);
        progress = 0;

        //Compose
        startCompVideo(new GPVideoMakerCallback() {
            @Override
            public void onMakerState(int makerState, float makerProgress) {
                AppLog.warn(TAG, "startCompVideo onMakerState i = " + makerState + " i1 = " + makerProgress);
                if (makerState == 1) {
                    if (com.qihoo.dr.utils.player.d.FileUtil.isValidMediaFile(MediaEditorImpl.this.outputFilePath)) {
                        onEditFinished();
                    } else {
                        handleError(-100, 0);
                    }
                } else if (makerState == -100) {
                    handleError(-100, 0);
                } else if (makerState == 0) {
                    progress = (int) makerProgress;
                    notifyProgress(progress);
                } else if (makerState == 2) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            stop();
                        }
                    });
                }
            }
        });

        setState(EditState.Editing);
    }

    /**
     * Same steps as startVideoMaker, but it adds the whole file instead of a segment and reads
     * media info and adds the overlay whatever the input path looks like.
     */
    private void startCompVideo(GPVideoMakerCallback callback) {
        AppLog.warn(TAG, "startCompVideo mInputFilePath = " + inputFilePath
                + " mOutputFilePath = " + outputFilePath
                + " mOutputWidth = " + outputWidth
                + " mOutputHeight = " + outputHeight
                + " mOutputFps = " + outputFps
                + " mOutputCodeRate = " + outputBitRate
        );

        GPCommandHandler handler = EditorHelper.createCommandHandler(context);
        GPAddVideoFileCommand addVideoFileCommand = GPAddVideoFileCommand.createCommand(handler);
        addVideoFileCommand.setFilePath(inputFilePath);
        addVideoFileCommand.send();

        GPVideoEditorEditConfig editConfig = GPVideoEditorEditConfig.getInstance();
        editConfig.setOutputSize(outputWidth, outputHeight);
        editConfig.setVideoFps(outputFps);
        editConfig.setVideoBps(outputBitRate);
        editConfig.setVideoScaleMode(3);

        MediaInfo mediaInfo = MediaInfoReader.getMediaInfo(inputFilePath);
        configMaskVideo(handler, mediaInfo);

        //new videoMaker
        if (videoMaker == null) {
            videoMaker = new GPVideoMaker(handler);
            videoMaker.setEnableHardwareEncode(false);
            AppLog.warn(TAG, "start new GPVideoMaker");
        }

        videoMaker.init(callback);
        videoMaker.saveToFile(outputFilePath);
    }

    /**
     * Sets every parameter and starts a single clip job.
     */
    @Override
    public void configAndStart(String inputFilePath, String outputFilePath,
                               int startTimeUs, int endTimeUs,
                               int width, int height, int fps, int rateMbpx) {
        setOutputFilePath(outputFilePath);
        setStartTime(startTimeUs);
        setEndTime(endTimeUs);
        setOutputWidth(width);
        setOutputHeight(height);
        setOutputFps(fps);
        setOutputBitRate(rateMbpx);
        //input last
        setInputFilePath(inputFilePath);

        // start() sees the Prepared state that setInputFilePath just set, so it begins at once.
        start();
    }


    /**
     * Frees the maker without cancelling its save; clearing the field lets the next pass create a
     * fresh maker.
     */
    @Override
    public void release() {
        if (null != videoMaker) {

            videoMaker.release();
            videoMaker = null;
        }
    }

    /**
     * onStopped fires only while Editing. The maker is then cancelled and released, and the state
     * moves to Stopped only if a maker existed.
     */
    @Override
    public void stop() {
        if (EditState.Editing == getState()) {
            if (listener != null) {
                listener.onStopped(this, outputFilePath);
            }
        }

        if (videoMaker != null) {
            cancelAndRelease();
            setState(EditState.Stopped);
        }
    }

    @Override
    public int getProgress() {
        return progress;
    }

    protected EditState getState() {
        return state;
    }

    protected void setState(EditState state) {
        this.state = state;
    }

    /**
     * End is set before the listener is posted, so the state is final when onComplete runs.
     */
    private void onEditFinished() {
        setState(EditState.End);
        notifyFinished();
    }

    /**
     * outputFilePath is read when the posted runnable runs, not when it is posted.
     */
    private void notifyFinished() {
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onComplete(MediaEditorImpl.this, outputFilePath);
                    }
                }
            });
        }
    }

    /**
     * Deletes whatever was written at outputFilePath, then sets Error and posts onError with the
     * code.
     */
    private void handleError(int what, int extra) {
        com.qihoo.dr.utils.player.d.FileUtil.delete(outputFilePath);
        setState(EditState.Error);
        notifyError(what, extra);
    }

    private void notifyError(final int what, final int extra) {
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onError(MediaEditorImpl.this, outputFilePath, what);
                    }
                }
            });
        }
    }

    private void notifyProgress(final int progress) {
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onProgress(progress);
                    }
                }
            });
        }
    }

    /**
     * Cancels the pending save and frees the maker; any Throwable is logged and swallowed, so
     * stop() does not throw from here.
     */
    private void cancelAndRelease() {
        try {
            if (videoMaker != null) {
                AppLog.warn(TAG, "releaseUIControl cancelSaveToFile");
                videoMaker.cancelSaveToFile();
                videoMaker.release();
                videoMaker = null;

                AppLog.info(TAG, "releaseUIControl");
            }

        } catch (Throwable t) {
            AppLog.warnWithTrace(TAG, "releaseUIControl", t);
        }
    }

    private static final String TAG = "GPMediaEditorImpl";

    /**
     * Joins paths[0], the main video, with paths[1] laid over its final seconds, so paths needs at
     * least two entries. Hardware encoding is chosen per device, and progress is pushed to the
     * listener.
     */
    @Override
    public void startAddVideos(String[] paths, String outputFilePath, int width, int height, int fps, int bitRatate) {
        this.inputFilePaths = paths;
        this.outputFilePath = outputFilePath;
        setOutputWidth(width);
        setOutputHeight(height);
        setOutputFps(fps);
        setOutputBitRate(bitRatate);
        progress = 0;

        inputFilePath = inputFilePaths[0];
        MediaInfo mediaInfo = MediaInfoReader.getMediaInfo(inputFilePath);

        overlayFilePath = inputFilePaths[1];
        MediaInfo maskInfo = MediaInfoReader.getMediaInfo(overlayFilePath);

        // A non-positive overlay duration falls back to 2960.
        int duration = (int) maskInfo.duration;
        if (duration <= 0) {
            duration = 2960;
        }
        overlayDuration = duration;

        overlayWidth = maskInfo.videoWidth;
        overlayHeight = maskInfo.videoHeight;
        // If either dimension is non-positive, both are reset to 1280x720.
        if (overlayWidth <= 0 || overlayHeight <= 0) {
            overlayWidth = 1280;
            overlayHeight = 720;
        }

        AppLog.warn(TAG, "startAddVideo mInputFilePathForAdd = " + inputFilePaths
                + " mOutputFilePath = " + this.outputFilePath
                + " mOutputWidth = " + outputWidth
                + " mOutputHeight = " + outputHeight
                + " mOutputFps = " + outputFps
                + " mOutputCodeRate = " + outputBitRate
        );

        GPCommandHandler handler = EditorHelper.createCommandHandler(context);
        //在最开始添加一个视频片段
        GPAddVideoFileCommand addVideoFileCommand = GPAddVideoFileCommand.createCommand(handler);
        addVideoFileCommand.setFilePath(inputFilePath);
        addVideoFileCommand.setIndex(0);
        addVideoFileCommand.send();


        GPVideoEditorEditConfig editConfig = GPVideoEditorEditConfig.getInstance();
        boolean isSupportHardWareEncode = isHardwareEncodeSupported();

        AppLog.warn(TAG, "startAddVideos isSupportHardWareEncode = " + isSupportHardWareEncode);

        editConfig.setOutputSize(outputWidth, outputHeight);
        editConfig.setVideoFps(outputFps);
        editConfig.setVideoBps(outputBitRate);
        editConfig.setVideoScaleMode(3);

        // The overlay is end-aligned: it starts at the main video's duration minus
        // overlayDuration.
        configMaskVideoWithOffset(handler, mediaInfo, true);

        //new videoMaker
        if (videoMaker == null) {
            videoMaker = new GPVideoMaker(handler);
            // The device check is applied only when the maker is created here.
            videoMaker.setEnableHardwareEncode(isSupportHardWareEncode);
            AppLog.warn(TAG, "start new GPVideoMaker");
        }

        videoMaker.init(new GPVideoMakerCallback() {
            @Override
            public void onMakerState(int makerState, float makerProgress) {
                AppLog.warn(TAG, "startAddVideo onMakerState i = " + makerState + " i1 = " + makerProgress);

                if (makerState == 1) {
                    if (com.qihoo.dr.utils.player.d.FileUtil.isValidMediaFile(MediaEditorImpl.this.outputFilePath)) {
                        onEditFinished();
                    } else {
                        handleError(-100, 0);
                    }

                } else if (makerState == -100) {
                    handleError(-100, 0);

                } else if (makerState == 0) {
                    progress = (int) makerProgress;
                    notifyProgress(progress);

                } else if (makerState == 2) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            stop();
                        }
                    });
                }
            }
        });

        // Editing is set only after saving has been started.
        videoMaker.saveToFile(this.outputFilePath);
        setState(EditState.Editing);


    }

    /**
     * Returns false for a fixed set of device model, manufacturer, brand and product strings and
     * true for any other device; the brand and product check needs both to match.
     */
    public boolean isHardwareEncodeSupported() {
        if (Build.MODEL.equals("STF-AL00")) {
            return false;
        }
        if (Build.MANUFACTURER.contains("HUAWEI") || Build.MANUFACTURER.contains("huawei")) {
            return false;
        }
        if (Build.BRAND.contains("OnePlus") && Build.PRODUCT.contains("OnePlus6T")) {
            return false;
        }
        if (Build.MODEL.contains("vivo X21")) {
            return false;
        }
        return true;
    }

    /**
     * 计算总进度
     *
     * @param stage    当前处于第几阶段，从0开始
     * @param subValue 该阶段的进度
     * @return 总进度
     */
    private int computeProgress(int stage, int subValue) {
        //总共两个阶段，第0阶段的进度缩放为总进度的60%，第1阶段的进度缩放为总进度的40%
        return (int) (stage == 0 ? subValue * 0.6f : subValue * 0.39999998f + 60.000004f);
    }

}
