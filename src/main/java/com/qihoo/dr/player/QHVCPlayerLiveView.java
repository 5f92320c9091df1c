/*
 * Plays a live stream into this texture view through QHVCPlayer, records clips from it and saves
 * screenshots. play() builds a player whose listeners all funnel into the single playerCallback,
 * then openSource sets the data source and prepares asynchronously; once prepared, onStart binds
 * the player to this view and starts it. Player errors, completion and failed opens (while retries
 * remain) reopen the same url. Recording and screenshot outcomes come back through
 * playerCallback.onError with codes 65 and 48, posted on the main-looper handler. stopPlay and
 * detaching from the window cancel any recording and release the player.
 */
package com.qihoo.dr.player;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.View;

import com.qihoo.drive.DrApplication;
import com.qihoo.drive.AppResources;
import com.qihoo.dr.camera.DownloadListener;
import com.qihoo.dr.editor.DeviceCheck;
import com.qihoo.dr.utils.ImageUtil;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.FileUtil;
import com.qihoo.dr.utils.player.c.PlayerCallback2;
import com.qihoo.livecloud.play.VideoRecordConfig;
import com.qihoo.videocloud.IQHVCPlayer;
import com.qihoo.videocloud.IQHVCPlayerAdvanced;
import com.qihoo.videocloud.QHVCPlayer;
import com.qihoo.videocloud.view.QHVCTextureView;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class QHVCPlayerLiveView extends QHVCTextureView {

    private static final String TAG = "QHVCPlayerLiveView";

    public int videoWidth;
    public int videoHeight;


    private String url;
    private Context context;
    private QHVCPlayer player;
    /**
     * Single sink for player events; its onError is also fed codes made up in this class, and only
     * 3 (finish) and 65 (recording result) have cases, so 48, 701 and 702 pass through unhandled.
     */
    private PlayerCallback2 playerCallback = new PlayerCallback2() {
        @Override
        public void onStart() {
            // Reached from onPrepared; the player is attached to this view as its display before
            // start so the first frames render here.
            setStarted(true);
            if (player != null) {
                QHVCPlayerLiveView.this.onPlay();
                setPlayer(player);
                player.setDisplay(QHVCPlayerLiveView.this);
                player.start();
            }
        }

        @Override
        public void onStop() {
            // Reached on completion; the live source is reopened with the same url, so an ended
            // stream reconnects instead of stopping.
            restartPlayback(false);
        }

        @Override
        public boolean onError(int what, int arg1) {
            switch (what) {
                case 3:
                    if (playerStateListener != null)
                        playerStateListener.onFinish();
                    break;
                // recording finished: arg1 == 0 means success
                case 65:
                    if (arg1 == 0) {
                        if (recVideoListener != null)
                            recVideoListener.onRecVideoSuccess(outputPath);
                        AppLog.info(TAG, "onRecVideoSuccess outputPath=" + outputPath);
                    } else {
                        // The partial output file is removed before the listener hears of the
                        // failure.
                        FileUtil.deleteFile(outputPath);
                        if (recVideoListener != null)
                            recVideoListener.onRecVideoError(outputPath, arg1);
                        AppLog.info(TAG, "onRecVideoError outputPath=" + outputPath);
                    }
                    break;
            }
            // Returns true for every code, handled or not.
            return true;
        }

        @Override
        public void onSeek(int pos) {
        }

        @Override
        public boolean onInfo(int infoCode, int extra) {
            // Reached from the player's error listener and from openSource failures, so every
            // error first reports "connecting" and then reopens the stream.
            AppLog.error(TAG, "soft err=" + infoCode + " extra=" + extra);
            if (playerStateListener != null)
                playerStateListener.onVideoConnecting();
            restartPlayback(false);
            return true;
        }
    };
    private DownloadListener playerStateListener;
    private RecVideoListener recVideoListener;
    private boolean fullScreen;
    private String outputPath;
    private int surfaceWidth = 0;
    private int surfaceHeight = 0;
    private int surfaceFormat = 0;
    private boolean playing = true;
    /**
     * With maxRetry 4, a source that keeps failing to open is tried five times: retryCount goes 0
     * to 4, and on the fifth failure 4 < 4 is false, so no more reopens happen.
     */
    private int maxRetry = 4;
    /**
     * Counts consecutive failed opens; reset by play() and by each open whose setDataSource and
     * prepareAsync return without throwing.
     */
    private int retryCount = 0;
    private int frameCounter = 0;
    private float aspectRatio = 0.0F;
    /**
     * Main-looper handler: recorder and screenshot results are posted here so listeners run on the
     * main thread, and it also holds the recording timeout.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by interruptRecording so recorder callbacks caused by a deliberate stop are dropped;
     * cleared only when a new recording starts successfully.
     */
    private boolean recordInterrupted = false;
    /**
     * Posted by startRecording with the requested duration and removed in stopRecording, so a clip
     * stops on its own after that delay.
     */
    private Runnable recordTimeoutTask = new Runnable() {
        @Override
        public void run() {
            stopRecording();
        }
    };
    /**
     * Stores the latest surface size and format and forwards each surface event to the private
     * hooks below, whose bodies are empty.
     */
    SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            AppLog.info(TAG, "soft surface Created========= hash " + holder.getSurface().hashCode());
            onSurfaceCreated(0, holder);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            AppLog.info(TAG, "surface Changed width: " + width + " height " + height + " hash " + holder.getSurface().hashCode());
            surfaceWidth = width;
            surfaceHeight = height;
            surfaceFormat = format;
            onSurfaceChanged(0, holder, format, width, height);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            AppLog.info(TAG, "surface Destroyed hash " + holder.getSurface().hashCode());
            releaseSurface(0);
        }
    };

    /**
     * XML constructor: runs init first, then reads the aspect-ratio attribute that onMeasure uses.
     */
    public QHVCPlayerLiveView(Context context, AttributeSet attributes) {
        super(context, attributes);
        init(context);
        this.readAttributes(context, attributes);
    }

    public QHVCPlayerLiveView(Context context) {
        super(context);
        this.init(context);
    }

    private void init(Context context) {
        this.context = context;


        if (AppLog.consoleEnabled || AppLog.fileEnabled) {
            AppLog.warn(TAG, "onCreate LogDebug.SetDebug()");
        } else {
            AppLog.warn(TAG, "onCreate LogDebug.SetRelease()");
        }
    }

    private void readAttributes(Context context, AttributeSet attributes) {
        TypedArray array = context.obtainStyledAttributes(attributes, AppResources.ListCheckAttrs.PlayerLiveView);
        // A missing attribute gives 0, which makes onMeasure skip the aspect-ratio branch.
        this.setAspectRatio(array.getFloat(0, 0.0F));
        array.recycle();
    }

    private void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    /**
     * Builds a fresh player and wires its listeners; it does not open any source, that is left to
     * restartPlayback. Always returns 0.
     */
    private int createPlayer() {
        AppLog.warn(TAG, "1155MediaPlayerImpl createUIControl");
        player = new QHVCPlayer(context);
        player.setOnPreparedListener(new IQHVCPlayer.OnPreparedListener() {
            public void onPrepared() {
                AppLog.warn(TAG, "1155MediaPlayerImpl m_Ctrllistener.onCtrlPrepared()");
                playerCallback.onStart();
            }
        });
        player.setOnVideoSizeChangedListener(new IQHVCPlayer.OnVideoSizeChangedListener() {
            public void onVideoSizeChanged(int handle, int width, int height) {
                AppLog.warn(TAG, "onVideoSizeChanged width = " + width + " height = " + height);
                videoWidth = width;
                videoHeight = height;
            }
        });
        player.setOnPlayerNetStatsListener(new IQHVCPlayerAdvanced.OnPlayerNetStatsListener() {
            @Override
            public void onPlayerNetStats(int handle, long item1, long item2, long item3, long item4, long item5, long item6, long item7, long item8, long item9) {
            }
        });
        player.setOnInfoListener(new IQHVCPlayer.OnInfoListener() {
            public void onInfo(int handle, int what, int extra) {
                AppLog.debug(TAG, "onInfo handle: " + handle + " what: " + what + " extra: " + extra);
                // INFO_LIVE_PLAY_START is routed to the finish path, the same as error code 3.
                if (what == IQHVCPlayer.INFO_LIVE_PLAY_START) {
                    playerCallback.onError(3, 0);
                } else if (what == IQHVCPlayer.INFO_DEVICE_RENDER_ERR) {
                    AppLog.error(TAG, "mQHVCPlayer dvrender err");
                } else if (what == IQHVCPlayer.INFO_DEVICE_RENDER_QUERY_SURFACE) {
                    // The renderer asks for a surface; render_proc is only called while the player
                    // is not paused.
                    if (player != null && !player.isPaused()) {
                        AppLog.warn(TAG, "1155MediaPlayerImpl ((QHVCTextureView)mTextureView).render_proc");
                        render_proc(1L, 0L);
                    }
                } else if (what == IQHVCPlayer.INFO_RENDER_RESET_SURFACE) {
                    pauseSurface();
                }
            }
        });
        player.setOnErrorListener(new IQHVCPlayer.OnErrorListener() {
            @Override
            public boolean onError(int handle, int what, int extra) {
                AppLog.error(TAG, "setOnErrorListener onError " + "handle: " + handle + " what: " + what + " extra: " + extra);
                // Every player error goes to onInfo, which reopens the source.
                playerCallback.onInfo(what, extra);
                // Returning false leaves the error unconsumed on the player side; the reopen has
                // already been started above.
                return false;
            }
        });
        player.setOnBufferingEventListener(new IQHVCPlayer.OnBufferingEventListener() {
            public void onBufferingStart(int handle) {
                AppLog.warn(TAG, "1155MediaPlayerImpl onBufferingStart");
                // Buffering start and stop become codes 701 and 702, which playerCallback.onError
                // does not handle.
                playerCallback.onError(701, 0);
            }

            public void onBufferingProgress(int handle, int extra) {
                // Passes the handle, not a position, into onSeek, whose body is empty.
                playerCallback.onSeek(handle);
            }

            public void onBufferingStop(int handle) {
                AppLog.warn(TAG, "1155MediaPlayerImpl onBufferingStop");
                playerCallback.onError(702, 0);
            }
        });
        player.setOnBufferingUpdateListener(new IQHVCPlayer.OnBufferingUpdateListener() {
            public void onBufferingUpdate(int type, int progress) {
            }
        });
        player.setOnCompletionListener(new IQHVCPlayer.OnCompletionListener() {
            public void onCompletion(int handle) {
                AppLog.warn(TAG, "1155MediaPlayerImpl onCompletion");
                playerCallback.onStop();
            }
        });

        return 0;
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // setStarted has an empty body here, so attaching changes no state.
        this.setStarted(false);
    }

    /**
     * The flag is set before stopping so the recorder's resulting success or failure callback is
     * dropped instead of being reported to the listener.
     */
    private void interruptRecording() {
        recordInterrupted = true;
        stopRecording();
    }

    public void stopPlay() {
        AppLog.warn(TAG, "stopPlay start");
        // Recording is interrupted while the player still exists, since stopRecording only reaches
        // the recorder through a non-null player.
        interruptRecording();

        if (player != null) {
            player.stop();
            player.release();
            player = null;
            AppLog.warn(TAG, "stopPlay end");
        }

        // Clearing url and playing happens even when no player exists, so calling this twice is
        // harmless.
        url = null;
        playing = false;
    }

    protected void onDetachedFromWindow() {
        AppLog.info(TAG, "onDetachedFromWindow");
        // Interrupts the recording and releases the player here; the stopPlay call that follows
        // then finds player null and only interrupts again and clears url.
        interruptRecording();
        if (player != null) {
            this.stopRecording();
            player.stop();
            player.release();
            player = null;
        }
        playing = false;
        stopPlay();
        super.onDetachedFromWindow();
    }

    /**
     * Opens url on the current player, so createPlayer must have run first. Options: audio muted,
     * decodeMode 10 on devices flagged by DeviceCheck, 11 otherwise. Success here only means the
     * open was accepted; later playback errors arrive through the listeners.
     */
    private void openSource(SurfaceHolder holder, boolean isOpenContinuously) {
        Map<String, Object> mOpts = new HashMap<>();
        mOpts.put("mute", true);

        if (DeviceCheck.isSpecialDevice())
        {
            AppLog.warn(TAG, "stx_player_openc isInBlacklist LIVECLOUD_SOFT_DECODE_MODE");
            mOpts.put("decodeMode", 10);
        }
        else
        {
            AppLog.warn(TAG, "stx_player_openc LIVECLOUD_SMART_DECODE_MODE");
            mOpts.put("decodeMode", 11);
        }
        try {
            AppLog.warn(TAG, "1155MediaPlayerImpl mQHVCPlayer.setDataSource and mQHVCPlayer.prepareAsync()");
            player.setDataSource(0, url, "abc", mOpts);
            player.prepareAsync();
            retryCount = 0;
            AppLog.info(TAG, "setDataSource m_curUrl=" + url);
        } catch (Throwable e) {
            AppLog.warnWithTrace(TAG, "setDataSource", e);
            // A failed open is reported like a runtime play error, which triggers a reopen, up to
            // maxRetry consecutive times.
            if (retryCount < maxRetry) {
                retryCount++;
                // Recursion: onInfo reopens synchronously, so consecutive retries nest on the call
                // stack, bounded by maxRetry.
                playerCallback.onInfo(-1, -1);
            }
        }

    }

    /**
     * Returns false for an empty path or no player, and true only when startRecorder returns 0;
     * every other failure is also reported asynchronously as onError(65, 1), so the listener gets
     * onRecVideoError.
     */
    public boolean startRecording(String outputPath, long duration) {
        if (TextUtils.isEmpty(outputPath))
            return false;

        boolean result = false;
        try {
            if (null != player) {
                this.outputPath = outputPath;
                Map<String, Object> mediaInformation = player.getMediaInformation();
                AppLog.warn(TAG, "media infomation: " + mediaInformation.toString());
                // Output size and bitrate are derived from the stream's reported video_height and
                // the current camera model.
                CommonUtils.MediaEditorParams params = CommonUtils.genMediaEditorParams((Integer) mediaInformation.get("video_height"), DrApplication.getInstance().getCameraModel());
                int width = params.outWidth;
                int height = params.outHeight;
                // Integer division by 1024, e.g. a codeRate of 2097152 gives 2048.
                int video_file_bitrate = params.codeRate / 1024;
                VideoRecordConfig config = new VideoRecordConfig();
                config.setWidth(width);
                config.setHeight(height);
                config.setVideoBitrate(video_file_bitrate);
                AppLog.warn(TAG, "startRecorder config = " + config.toString());
                int startRecorderRet = player.startRecorder(outputPath, "mp4", config, new IQHVCPlayerAdvanced.OnRecordListener() {

                    @Override
                    public void onRecordSuccess() {
                        AppLog.warn(TAG, "onRecordSuccess isRecordInterrupt = " + recordInterrupted);
                        if (recordInterrupted)
                            return;
                        // Posted to the main-looper handler so the listener runs on the main
                        // thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                playerCallback.onError(65, 0);
                            }
                        });
                    }

                    @Override
                    public void onRecordFailed(int errorCode) {
                        AppLog.warn(TAG, "onRecordFailed i"+ errorCode + " isRecordInterrupt = " + recordInterrupted);
                        // Error code 4 also stops the recorder explicitly, which cancels the
                        // pending timeout.
                        if (4 == errorCode) stopRecording();
                        if (recordInterrupted)
                            return;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                playerCallback.onError(65, 1);
                            }
                        });
                    }
                });
                if (startRecorderRet == 0) {
                    // The flag is cleared only after startRecorder returns, so a callback fired
                    // during the start call still sees the previous value.
                    recordInterrupted = false;
                    // E.g. a duration of 10000 stops the recording after 10 s; the stop then leads
                    // to onRecordSuccess and onError(65, 0).
                    handler.postDelayed(recordTimeoutTask, duration);
                    result = true;
                } else
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            playerCallback.onError(65, 1);
                        }
                    });
                AppLog.info(TAG, "startRecVideo outputPath=" + outputPath + " ret = " + startRecorderRet);
            }
        } catch (Throwable t) {
            AppLog.warnWithTrace(TAG, "startRecVideo", t);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    playerCallback.onError(65, 1);
                }
            });
        }
        return result;
    }

    public void stopRecording() {
        try {
            // The timeout is removed first so a manual stop is not followed later by a second
            // stop.
            handler.removeCallbacks(recordTimeoutTask);
            if (null != player) {
                int stopRet = player.stopRecorder();
                AppLog.warn(TAG, "stopRecorder ret = " + stopRet);
            }
        } catch (Throwable t) {
            AppLog.warnWithTrace(TAG, "stopRecorder", t);
        }
    }

    public void setOnRecVideoListenter(RecVideoListener l) {
        this.recVideoListener = l;
    }

    /**
     * Shows the view, tears down any previous player and recording, resets the retry count, then
     * builds a new player and opens url.
     */
    public void play(String url) {
        this.setVisibility(View.VISIBLE);
        if (player != null)
            stopPlay();
        this.url = url;
        retryCount = 0;
        this.createPlayer();
        this.restartPlayback(false);
    }

    private void resetCount(boolean isOpenContinuously) {
        // Every shown caller passes false, so each reopen clears frameCounter.
        if (!isOpenContinuously) {
            frameCounter = 0;
        }
    }

    private void restartPlayback(boolean isOpenContinuously) {
        resetCount(isOpenContinuously);
        openSource(null, isOpenContinuously);
    }

    private void releaseSurface(int mIndex) {
    }

    private void onSurfaceCreated(int mIndex, SurfaceHolder holder) {
    }

    private void onSurfaceChanged(int mIndex, SurfaceHolder holder, int format, int width, int height) {
    }

    private void setStarted(boolean started) {
    }

    /**
     * Always returns 0; the size reported by the player is kept in the public videoWidth and
     * videoHeight fields.
     */
    public int getVideoHeight() {
        return 0;
    }

    public int getVideoWidth() {
        return 0;
    }

    private int get_play_core_style() {
        return 0;
    }


    /**
     * Grabs the current frame on the calling thread, then compresses it as JPEG at quality 90 on a
     * new thread and posts onError(48, 0) on success or onError(48, -1) on failure. Returns true
     * even when capture or thread start fails.
     */
    public boolean takeScreenshot(final String outputPath) {
        try {
            final Bitmap bitmap = this.getBitmap();
            (new Thread(new Runnable() {
                public void run() {
                    boolean saved = false;

                    try {
                        AppLog.warn(TAG, "doScreenShot2 bitmap = " + bitmap);
                        if (null != bitmap) {
                            saved = ImageUtil.saveBitmapToFile(bitmap, Bitmap.CompressFormat.JPEG, 90, outputPath);
                        }
                    } catch (Throwable e) {
                        AppLog.warnWithTrace(TAG, "doScreenShot", e);
                    }

                    final boolean result = saved;
                    handler.post(new Runnable() {
                        public void run() {
                            playerCallback.onError(48, result ? 0 : -1);
                        }
                    });
                }
            })).start();
        } catch (Throwable e) {
            AppLog.warnWithTrace(TAG, "doScreenShot", e);
        }
        return true;
    }

    private int screenWidth = 0;
    private int screenHeight = 0;


    /**
     * Requires the context to be an Activity. Reads the full display size:
     * getRealWidth/getRealHeight by reflection on API 13, getRawWidth/getRawHeight on API 14 to
     * 16, getRealMetrics on API 17 and up, plain metrics otherwise.
     */
    public void getPhyResolution() {
        DisplayMetrics physicalMetrics = new DisplayMetrics();
        Display display = ((Activity) this.context).getWindowManager().getDefaultDisplay();
        display.getMetrics(physicalMetrics);
        int physicalWidth = physicalMetrics.widthPixels;
        int physicalHeight = physicalMetrics.heightPixels;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                Method realWidth;
                Method realHeight;
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB_MR2) {
                    realWidth = Display.class.getMethod("getRealWidth");
                    realHeight = Display.class.getMethod("getRealHeight");
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    realWidth = Display.class.getMethod("getRawWidth");
                    realHeight = Display.class.getMethod("getRawHeight");
                } else {
                    realWidth = null;
                    realHeight = null;
                }

                if (realWidth != null && realHeight != null) {
                    physicalWidth = ((Integer) realWidth.invoke(display)).intValue();
                    physicalHeight = ((Integer) realHeight.invoke(display)).intValue();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Point realPoint = new Point();
            display.getRealSize(realPoint);
            int realWidth = realPoint.x;
            int realHeight = realPoint.y;
            display.getRealMetrics(physicalMetrics);
            physicalWidth = physicalMetrics.widthPixels;
            physicalHeight = physicalMetrics.heightPixels;
        }

        int orientation = this.getResources().getConfiguration().orientation;
        int realWidth = physicalWidth;
        int realHeight = physicalHeight;
        // Orientation 1 is portrait and 2 landscape. Combined with the swapped assignment below,
        // screenWidth ends as the short side in portrait and the long side in landscape: portrait
        // 1920x1080 or 1080x1920 both give 1080x1920, landscape either way gives 1920x1080.
        if ((orientation != 1 || physicalWidth <= physicalHeight) && (orientation != 2 || physicalWidth >= physicalHeight)) {
            realWidth = physicalHeight;
            realHeight = physicalWidth;
        }

        this.screenWidth = realHeight;
        this.screenHeight = realWidth;
    }

    public void setListener(DownloadListener l) {
        playerStateListener = l;
    }

    /**
     * Recomputes the screen size on every pass, then picks a size: full screen takes the whole
     * screen regardless of the specs; with an aspect ratio the width is the spec width capped at
     * the screen and the height follows from it; otherwise both sides are clamped to the screen.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        this.getPhyResolution();
        String tag = "QHVCPlayerLiveView";
        AppLog.warn(tag, "onMeasure mFullScreen = " + this.fullScreen + " mAspectRatio = " + this.aspectRatio + " widthMeasureSpec = " + widthMeasureSpec + " heightMeasureSpec = " + heightMeasureSpec);
        if (this.fullScreen) {
            int width = this.screenWidth;
            int height = this.screenHeight;
            String logTag = "QHVCPlayerLiveView";
            StringBuilder message = new StringBuilder();
            message.append("onMeasure1 width=");
            message.append(width);
            message.append("height=");
            message.append(height);
            AppLog.warn(logTag, message.toString());
            this.setMeasuredDimension(width, height);
        } else if (this.aspectRatio > 0.0F) {
            int width = Math.min(MeasureSpec.getSize(widthMeasureSpec), this.screenWidth);
            if (width > 0) {
                // E.g. width 1080 and ratio 1.5 give height 720; Math.round takes fractional
                // results to the nearest pixel.
                int height = Math.round((float) width / this.aspectRatio);
                this.setMeasuredDimension(width, height);
                AppLog.warn("QHVCPlayerLiveView", "onMeasure2 width=" + width + "height=" + height);
                return;
            }

            // A width of 0 (unspecified spec or unknown screen) leaves sizing to the parent view.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            int width = Math.min(MeasureSpec.getSize(widthMeasureSpec), this.screenWidth);
            if (width > 0) {
                int height = Math.min(MeasureSpec.getSize(heightMeasureSpec), this.screenHeight);
                String logTag = "QHVCPlayerLiveView";
                StringBuilder message = new StringBuilder();
                message.append("onMeasure3 width=");
                message.append(width);
                message.append("height=");
                message.append(height);
                AppLog.warn(logTag, message.toString());
                this.setMeasuredDimension(width, height);
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }

    }
}
