/*
 * Wraps a QHVCPlayer video-on-demand player behind PlayerControl and keeps its own PlayerState
 * machine, positions and listener callbacks. Events from the listeners installed in createPlayer
 * are passed into m_Ctrllistener. It updates the state and forwards events to the PlayerListener,
 * posting end and error events to the main thread. Callers attach a TextureView, set a path and
 * then play. setDataSource only prepares when a QHVCTextureView is attached, and play3 records a
 * pending play while preparation runs so that onCtrlPrepared can start it. stop3 releases the
 * native player and resets the duration, size and position fields, while a wake lock and the
 * screen-on flag follow whether playback is active.
 */
package com.qihoo.dr.utils.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.TextureView;

import com.qihoo.dr.utils.ImageUtil;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.DeviceUtils2;
import com.qihoo.dr.utils.analytics.StatAgentHelper;
import com.qihoo.dr.utils.player.callback.CQCamPlayerCallback2;
import com.qihoo.dr.utils.player.codec.MediaFileCache;
import com.qihoo.dr.utils.player.d.FileUtil;
import com.qihoo.videocloud.IQHVCPlayer;
import com.qihoo.videocloud.IQHVCPlayerAdvanced;
import com.qihoo.videocloud.QHVCPlayer;
import com.qihoo.videocloud.view.QHVCTextureView;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MediaPlayerImpl implements PlayerControl {
    /**
     * Held only between setKeepAwake(true) and setKeepAwake(false); each awake call replaces it
     * with a freshly acquired lock.
     */
    private PowerManager.WakeLock wakeLock;
    private TextureView textureView;
    private String url;
    /**
     * Path last passed to setDataSource; play3 reuses it to rebuild the player after stop3 has
     * released it.
     */
    private String dataPath;
    private boolean autoPlay = false;
    private boolean loopPlayback = false;

    private PlayerState state = PlayerState.Idle;
    private PlayerListener playerListener;
    private MessageListener screenshotListener;

    private int duration;
    private int videoWidth;
    private int videoHeight;
    /**
     * Value reported by info code 14; onMediaCompletion caches the downloaded temp file only while
     * it is 0.
     */
    private int playbackFlag = 0;
    private int bufferPercent;
    private int seekOffset = 0;
    /**
     * Last valid position, returned by getCurrentPosition when the player reports -1; seekTo,
     * setDataSource and completion also overwrite it.
     */
    private int lastPosition;
    /**
     * Position requested before preparing; onCtrlPrepared pauses when it is positive and autoplay
     * is off, then clears it to 0.
     */
    private int startPosition;

    /**
     * State saved when buffering begins so onBufferingStop2 can restore it; set back to Idle after
     * each buffering stop.
     */
    private PlayerState stateBeforeBuffer;

    /**
     * Makes onMediaBegin fire at most once per data source.
     */
    private boolean playbackNotified;

    private Context context;
    private int displayMode = 1;

    private QHVCPlayer player;
    private TextureSurfaceHolder displayTarget = null;
    /**
     * Bound to the main looper so that end, error and screenshot results reach listeners on the UI
     * thread whichever thread produced them.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private int surfaceWidth = 0;
    private int surfaceHeight = 0;
    private int scaleMode = 4;

    private String screenshotPath;
    /**
     * Deferred request read by play3 and onCtrlPrepared; doPlay makes the next completed prepare
     * start playback even with autoplay off.
     */
    private PendingAction mTodo = PendingAction.doNone;

    /**
     * Set by the prepared callback and cleared at the first INFO_LIVE_PLAY_START, so
     * onMediaPrepared fires once per prepare, at render start rather than at preparation.
     */
    private boolean prepareNotified = false;

    /**
     * Central event sink: every player listener from createPlayer, and the screenshot worker, feed
     * into these methods, using the numeric codes handled in onCtrlInfo.
     */
    private CQCamPlayerCallback2 m_Ctrllistener = new CQCamPlayerCallback2() {
        @Override
        public void onCtrlPrepared() {
            AppLog.info("MediaPlayerImpl_ShareVideoPlayerView", "onCtrlPrepared()");
            setState(PlayerState.Prepared);
            bindDisplay(displayTarget, 0, 0, 0);

            Map<String, Object> map = player.getMediaInformation();
            if (map == null) {
            } else {
                // The casts unbox the size values; a missing key makes unboxing throw, which is
                // swallowed and leaves the previous width and height in place.
                try {
                    videoWidth = (Integer) map.get(IQHVCPlayer.KEY_MEDIA_INFO_VIDEO_WIDTH_INT);
                    videoHeight = (Integer) map.get(IQHVCPlayer.KEY_MEDIA_INFO_VIDEO_HEIGHT_INT);
                } catch (Throwable t) {
                }
            }

            AppLog.warn("MediaPlayerImpl_ShareVideoPlayerView", "2211onCtrlPrepared isAutoPlay = " + isAutoPlay());
            // Without autoplay or a pending play the player stays prepared, except that a positive
            // start position forces an explicit pause; otherwise the pending request is consumed
            // before play3 so it cannot trigger again.
            if (!isAutoPlay() && PendingAction.doPlay != mTodo) {
                if (startPosition > 0) {
                    pause();
                }
            } else {
                AppLog.warn("MediaPlayerImpl_ShareVideoPlayerView", "2211onCtrlPrepared isAutoPlay = " + isAutoPlay() + "  Todo.doPlay == mTodo");
                mTodo = PendingAction.doNone;
                play3();
            }

            // Cleared so that a start position only affects the first prepare after it was set.
            startPosition = 0;
        }

        @Override
        public void onCtrlCompletion() {
            AppLog.info("MediaPlayerImpl_ShareVideoPlayerView", "onCtrlCompletion()");
            onMediaCompletion();
        }

        @Override
        public void onCtrlSeekCompleted(int percent) {
            // Fed from buffering progress, so despite the method name it holds the latest
            // buffering percentage.
            bufferPercent = percent;
        }

        @Override
        public boolean onCtrlInfo(int what, int extra) {
            AppLog.warn("MediaPlayerImpl_ShareVideoPlayerView", "onCtrlInfo what = " + what + " extra = " + extra);
            switch (what) {
                // buffering started
                case 701:
                    onBufferingStart2();
                    break;
                // buffering finished
                case 702:
                    onBufferingStop2();
                    break;
                // rendering started
                case 3:
                    // A render start while paused keeps Paused, so a pause issued during
                    // preparation is not overridden.
                    if (PlayerState.Paused != getState()) {
                        setState(PlayerState.Playing);
                    }
                    notifyStarted();
                    break;
                // Routed to handleError, which for this code notifies listeners without entering
                // the Error state.
                case 64:
                    handleError(what, extra);
                    break;
                // playback flag reported in extra
                case 14:
                    playbackFlag = extra;
                    break;
                // screenshot finished, extra is 0 on success
                case 48:
                    if (screenshotListener != null) {
                        // Success needs extra 0, a non-empty path and the file present on disk;
                        // any other case reports an error with the same path, which may be null.
                        boolean exists = !TextUtils.isEmpty(screenshotPath) && new File(screenshotPath).exists();
                        if (extra == 0 && !TextUtils.isEmpty(screenshotPath) && exists) {
                            screenshotListener.onScreenShotSuccess(screenshotPath);
                        } else {
                            screenshotListener.onScreenShotError(screenshotPath);
                        }
                    }
                    // Cleared after every result so the next takeScreenshot starts with no
                    // leftover path.
                    screenshotPath = null;
                    break;
                default:
                    break;
            }
            return true;
        }

        @Override
        public boolean onPlayerError(int what, int extra) {
            handleError(what, extra);
            return true;
        }
    };

    /**
     * Android surface callbacks for the texture: once the surface is available, the player is
     * created if needed and attached to the view.
     */
    private TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            AppLog.info("MediaPlayerImpl_ShareVideoPlayerView", "onSurfaceTextureAvailable width=" + width + " height=" + height);
            surfaceWidth = width;
            surfaceHeight = height;
            ensurePlayerCreated(displayMode, displayTarget);
            bindDisplay(displayTarget, scaleMode, width, height);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            AppLog.info("MediaPlayerImpl_ShareVideoPlayerView", "onSurfaceTextureSizeChanged width=" + width + " height=" + height);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            AppLog.info("MediaPlayerImpl_ShareVideoPlayerView", "onSurfaceTextureDestroyed");
            // Returning false leaves releasing the SurfaceTexture to the caller instead of the
            // TextureView.
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };

    public MediaPlayerImpl(Context context) {
        AppLog.warn("MediaPlayerImpl_ShareVideoPlayerView", "9090 MediaPlayerImpl " + this);
        this.displayTarget = new TextureSurfaceHolder();
        this.context = context;
    }

    @Override
    public int getDisplayMode() {
        return displayMode;
    }

    @Override
    public void setDisplayMode(int mode) {
        this.displayMode = mode;
    }

    @Override
    public void attachTextureView2(TextureView view) {
        // Attaching the same view again does nothing, so the view is not bound twice.
        if (this.textureView == view) {
            return;
        }

        AppLog.info("MediaPlayerImpl_ShareVideoPlayerView", "attachTextureView() textureView = " + view);
        this.textureView = view;
        // Binds any existing player to the new view before the view is told its surface is ready.
        bindDisplay(null, 0, 0, 0);
        // Replays the availability callback with the view's current surface and size, because the
        // surface may already exist when the view is attached.
        if (textureView != null && textureView instanceof QHVCTextureView) {
            ((QHVCTextureView) textureView).onSurfaceTextureAvailable(view.getSurfaceTexture(),
                    view.getWidth(), view.getHeight());
        }
        return;
    }

    @Override
    public void detachTextureView2() {
        AppLog.info("MediaPlayerImpl_ShareVideoPlayerView", "detachTextureView()");
        // Only the view is detached; the player itself is not released here.
        if (textureView != null) {
            if (textureView != null && textureView instanceof QHVCTextureView) {
                ((QHVCTextureView) textureView).onStop();
                ((QHVCTextureView) textureView).setPlayer(null);
            }
            textureView = null;
        }
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String getUrl() {
        return url;
    }

    public String getTempPath() {
        // Temp file derived from the URL; onMediaCompletion registers it in MediaFileCache, and
        // resetState deletes it.
        return url + ".tmp";
    }

    @Override
    public void setDataSource(String path) {
        AppLog.warn("MediaPlayerImpl_ShareVideoPlayerView", "9090 setDataSource path = " + path + " this = " + this);
        this.dataPath = path;
        int flag = 0;
        // createPlayer returns 0 on success; a nonzero result would skip preparation after the
        // state reset below.
        if (player == null) {
            flag = createPlayer();
        }
        // State and per-source flags are reset before preparing, so that the start notification
        // and position tracking apply to the new source.
        setState(PlayerState.Idle);
        playbackNotified = false;
        lastPosition = 0;
        // The new source begins from the requested start position, for example 5000 after
        // setStartPosition(5000).
        lastPosition = startPosition;
        if (flag != 0) {
            return;
        }
        // Preparation requires a QHVCTextureView; without one the state stays Idle and nothing is
        // prepared.
        if (textureView != null && textureView instanceof QHVCTextureView) {
            Map<String, Object> options = new HashMap<>();
            // Requests the smart decode mode; isSoftDecode later reads back the mode actually in
            // use.
            options.put(IQHVCPlayerAdvanced.KEY_OPTION_DECODE_MODE, IQHVCPlayerAdvanced.LIVECLOUD_SMART_DECODE_MODE);
            try {
                AppLog.warn("MediaPlayerImpl_ShareVideoPlayerView", "1155MediaPlayerImpl mQHVCPlayer.setDataSource and mQHVCPlayer.prepareAsync()");
                player.setDataSource(IQHVCPlayer.PLAYTYPE_VOD, dataPath, "driving_media", options);
                player.prepareAsync();
                setState(PlayerState.Preparing);

                AppLog.info("MediaPlayerImpl_ShareVideoPlayerView", "setDataSource path=" + dataPath);
            } catch (Throwable t) {
                AppLog.warnWithTrace("MediaPlayerImpl_ShareVideoPlayerView", "setDataSource", t);
                // A failed setDataSource or prepare is reported as error -1/-1, which moves to
                // Error and notifies listeners.
                m_Ctrllistener.onPlayerError(-1, -1);
            }
        }
    }

    @Override
    public boolean isH265() {
        boolean isH265 = false;
        if (player != null) {
            Map map = player.getMediaInformation();
            AppLog.warn("MediaPlayerImpl_ShareVideoPlayerView", "isH265 map = " + map);
            if (map != null) {
                String decoder = (String) map.get(IQHVCPlayer.KEY_MEDIA_INFO_VIDEO_FORMAT_STRING);
                // The match ignores case, so "HEVC" and "hevc" both count as H.265; a missing
                // format or media map yields false.
                isH265 = (decoder != null) && (0 == "hevc".compareToIgnoreCase(decoder));
            }
        }
        AppLog.warn("MediaPlayerImpl_ShareVideoPlayerView", "isH265 = " + isH265);
        return isH265;
    }

    @Override
    public boolean isSoftDecode() {
        boolean isSoftDecode = false;
        if (player != null) {
            int decoderMode = player.getDecoderMode();
            AppLog.warn("MediaPlayerImpl_ShareVideoPlayerView", "isSoftDecode decoderMode = " + decoderMode);
            // Any other mode, including the smart mode, counts as not soft decode.
            if (decoderMode == IQHVCPlayerAdvanced.LIVECLOUD_SOFT_DECODE_MODE)
                isSoftDecode = true;
        }
        return isSoftDecode;
    }

    @Override
    public String getDataSource() {
        return dataPath;
    }

    /**
     * Creates the player and attaches its listeners, translating each event into an m_Ctrllistener
     * call; it returns 0 in every path.
     */
    private int createPlayer() {
        AppLog.warn("MediaPlayerImpl_ShareVideoPlayerView", "1155MediaPlayerImpl createUIControl");
        player = new QHVCPlayer(context);
        player.setOnPreparedListener(new IQHVCPlayer.OnPreparedListener() {
            @Override
            public void onPrepared() {
                AppLog.warn("MediaPlayerImpl_ShareVideoPlayerView", "1155MediaPlayerImpl m_Ctrllistener.onCtrlPrepared()");
                prepareNotified = true;
                m_Ctrllistener.onCtrlPrepared();
            }
        });
        player.setOnVideoSizeChangedListener(new IQHVCPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(int handle, int width, int height) {
                AppLog.warn("MediaPlayerImpl_ShareVideoPlayerView", "1155MediaPlayerImpl m_Ctrllistener.setOnVideoSizeChangedListener()");
                videoWidth = width;
                videoHeight = height;
            }
        });
        player.setOnPlayerNetStatsListener(new IQHVCPlayerAdvanced.OnPlayerNetStatsListener() {
            @Override
            public void onPlayerNetStats(int handle, long readTotalBytes, long readTotalTimeMs,
                                         long read60, long read600, long read3000, long read30000, long readcount,
                                         long readerrorcount, long extra) {
            }
        });
        player.setOnInfoListener(new IQHVCPlayer.OnInfoListener() {
            @Override
            public void onInfo(int handle, int what, int extra) {
                AppLog.debug("MediaPlayerImpl_ShareVideoPlayerView", "1155MediaPlayerImpl onInfo handle: " + handle + " what: " + what + " extra: " + extra);
                // Render start: the duration is only read here, so getDuration and the clamping in
                // seekTo see 0 until this event first arrives.
                if (what == IQHVCPlayer.INFO_LIVE_PLAY_START) {
                    duration = player.getDuration();
                    AppLog.warn("MediaPlayerImpl_ShareVideoPlayerView", "1155MediaPlayerImpl INFO_LIVE_PLAY_START mDuration = " + duration);
                    if(prepareNotified) {
                        if(playerListener != null) {
                            playerListener.onMediaPrepared();
                        }
                        prepareNotified = false;
                    }
                    m_Ctrllistener.onCtrlInfo(3, 0);
                } else if (what == IQHVCPlayer.INFO_DEVICE_RENDER_ERR) {
                    AppLog.error("MediaPlayerImpl_ShareVideoPlayerView", "mQHVCPlayer dvrender err");
                } else if (what == IQHVCPlayer.INFO_DEVICE_RENDER_QUERY_SURFACE) {
                    // The view is asked to render only while the player is not paused.
                    if (textureView != null && textureView instanceof QHVCTextureView
                            && player != null && !player.isPaused()) {
                        AppLog.warn("MediaPlayerImpl_ShareVideoPlayerView", "1155MediaPlayerImpl ((QHVCTextureView)mTextureView).render_proc");
                        ((QHVCTextureView) textureView).render_proc(1L, 0L);
                    }
                } else if (what == IQHVCPlayer.INFO_RENDER_RESET_SURFACE) {
                    if (textureView != null && textureView instanceof QHVCTextureView) {
                        ((QHVCTextureView) textureView).pauseSurface();
                    }
                } else if(what == IQHVCPlayer.INFO_PLAY_H265){
                    AppLog.warn("MediaPlayerImpl_ShareVideoPlayerView", "IQHVCPlayer.INFO_PLAY_H265");
                }
            }
        });
        player.setOnErrorListener(new IQHVCPlayer.OnErrorListener() {
            @Override
            public boolean onError(int handle, int what, int extra) {
                AppLog.error("MediaPlayerImpl_ShareVideoPlayerView", "setOnErrorListener onError handle: " + handle + " what: " + what + " extra: " + extra);
                m_Ctrllistener.onPlayerError(what, extra);
                return false;
            }
        });
        player.setOnBufferingEventListener(new IQHVCPlayer.OnBufferingEventListener() {
            @Override
            public void onBufferingStart(int handle) {
                AppLog.warn("MediaPlayerImpl_ShareVideoPlayerView", "1155MediaPlayerImpl onBufferingStart");
                // Buffering start and stop are mapped to codes 701 and 702 so that onCtrlInfo
                // drives the Buffering state.
                m_Ctrllistener.onCtrlInfo(701, 0);
            }

            @Override
            public void onBufferingProgress(int handle, int percent) {
                m_Ctrllistener.onCtrlSeekCompleted(percent);
            }

            @Override
            public void onBufferingStop(int handle) {
                AppLog.warn("MediaPlayerImpl_ShareVideoPlayerView", "1155MediaPlayerImpl onBufferingStop");
                m_Ctrllistener.onCtrlInfo(702, 0);
            }
        });
        player.setOnBufferingUpdateListener(new IQHVCPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(int handle, int percent) {
            }
        });
        player.setOnCompletionListener(new IQHVCPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(int handle) {
                AppLog.warn("MediaPlayerImpl_ShareVideoPlayerView", "1155MediaPlayerImpl onCompletion");
                m_Ctrllistener.onCtrlCompletion();
            }
        });
        return 0;
    }

    /**
     * Binding happens only when a player and a QHVCTextureView both exist: the view starts
     * rendering and the player outputs to it.
     */
    private void bindDisplay(final SurfaceHolder surfaceHolder, int scaleMode, int actualWidth, int actualHeight) {
        if (player != null) {
            if (textureView != null && textureView instanceof QHVCTextureView) {
                AppLog.warn("MediaPlayerImpl_ShareVideoPlayerView", "1155MediaPlayerImpl setDisplay mTextureView = " + textureView);
                ((QHVCTextureView) textureView).onPlay();
                ((QHVCTextureView) textureView).setPlayer(player);
                player.setDisplay((QHVCTextureView) textureView);
            }

        }
    }

    private void releasePlayer() {
        if (player != null) {
            AppLog.warn("MediaPlayerImpl_ShareVideoPlayerView", "1155MediaPlayerImpl releaseUIControl");
            // Stopping is timed and reported as statistics events, with the elapsed milliseconds
            // attached to the end event.
            StatAgentHelper.onEvent(context, "Video_Stop_Start");
            long beginTime = new Date().getTime();
            // The view stops rendering and drops its player reference before the player is stopped
            // and released.
            if (textureView != null && textureView instanceof QHVCTextureView) {
                ((QHVCTextureView) textureView).stopRender();
                ((QHVCTextureView) textureView).setPlayer(null);
            }
            player.stop();
            player.release();
            // With the player nulled, the next play3 rebuilds it through setDataSource.
            player = null;
            long endTime = new Date().getTime();
            StatAgentHelper.onEventWithParam(context, "Video_Stop_End",
                    "Time_Consuming", String.valueOf(endTime - beginTime));
            AppLog.info("MediaPlayerImpl_ShareVideoPlayerView", "releaseUIControl");
        }
    }

    @Override
    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    @Override
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    @Override
    public void setLoopPlayback(boolean loop) {
        loopPlayback = loop;
    }

    public boolean isLoopPlayback() {
        return loopPlayback;
    }

    @Override
    public void play3() {
        // A pending data source request is upgraded so that the source is set and then played,
        // instead of starting now.
        if (PendingAction.doSetDataSource == mTodo) {
            mTodo = PendingAction.doSetDataSourceAndPlay;
            return;
        }

        // After stop3 there is no player: it is recreated from dataPath, and doPlay is set after
        // setDataSource so that onCtrlPrepared starts playback.
        if (player == null) {
            setDataSource(dataPath);
            mTodo = PendingAction.doPlay;
            setKeepAwake(true);
            return;
        }
        PlayerState state = getState();
        // A start requested during preparation is deferred to onCtrlPrepared.
        if (PlayerState.Preparing == state) {
            mTodo = PendingAction.doPlay;
            return;
        }

        AppLog.warn("MediaPlayerImpl_ShareVideoPlayerView", "1155MediaPlayerImpl mQHVCPlayer.start()");
        player.start();
        AppLog.info("MediaPlayerImpl_ShareVideoPlayerView", "play()");
        state = getState();
        // Only Paused is switched here; from Prepared, the Playing state comes from render start
        // info code 3.
        if (PlayerState.Paused == state) {
            setState(PlayerState.Playing);
        }
        setKeepAwake(true);
    }

    @Override
    public void pause() {
        // With no player, the call is ignored and the state stays as it was.
        if (player != null) {
            AppLog.warn("MediaPlayerImpl_ShareVideoPlayerView", "1155MediaPlayerImpl pause");
            try {
                player.pause();
            } catch (Throwable t) {
                AppLog.warnWithTrace("MediaPlayerImpl_ShareVideoPlayerView", "pause", t);
            }
            setKeepAwake(false);
            // Paused is set even if player.pause threw.
            setState(PlayerState.Paused);
        }
    }

    public void resetState() {
        AppLog.info("MediaPlayerImpl_ShareVideoPlayerView", "onStop()");
        duration = 0;
        videoWidth = 0;
        videoHeight = 0;
        playbackNotified = false;
        lastPosition = 0;
        startPosition = 0;

        final String tempPath = getTempPath();
        if (TextUtils.isEmpty(tempPath)) {
        } else {
            // Deletion runs on its own thread so that stopping does not wait on file I/O.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    FileUtil.delete(tempPath);
                }
            }).start();
        }

        setKeepAwake(false);

        // When already stopped, a second onMediaStopped callback is skipped.
        if (PlayerState.Stopped == getState()) {
            return;
        }

        setState(PlayerState.Stopped);
        if (playerListener != null) {
            playerListener.onMediaStopped();
        }

    }

    @Override
    public void stop3() {
        AppLog.info("MediaPlayerImpl_ShareVideoPlayerView", "9090 stop() start this = " + this);
        // Releasing first and resetting afterwards leaves the state Stopped with no player, which
        // play3 treats as needing a new setDataSource.
        releasePlayer();
        resetState();
        AppLog.info("MediaPlayerImpl_ShareVideoPlayerView", "9090 stop() end this = " + this);
    }

    @Override
    public void seekTo(final int position) {
        int pos = position;
        // Clamped to [0, duration]: with a duration of 60000, seekTo(-5) gives 0 and seekTo(70000)
        // gives 60000; while the duration is still 0, every seek goes to 0.
        if (pos < 0) {
            pos = 0;
        }
        if (pos > duration) {
            pos = duration;
        }
        if (player != null) {
            // Recorded so that getCurrentPosition reports the seek target while the player returns
            // -1.
            lastPosition = pos;
            player.seekTo(pos);
        }
    }

    @Override
    public boolean takeScreenshot(String path) {
        if (player != null) {
            screenshotPath = path;
            // Returns true whenever a player exists; the real outcome arrives later through the
            // screenshot listener.
            boolean ok = saveScreenshot(path);
            AppLog.warn("MediaPlayerImpl_ShareVideoPlayerView", "screenShot=" + ok);
            return ok;
        }
        return false;
    }

    private boolean saveScreenshot(final String path) {
        try {
            // The bitmap is captured on the calling thread; only the JPEG encoding at quality 90
            // runs on the worker.
            final Bitmap bitmap = textureView != null ? textureView.getBitmap() : null;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // textureView is read again on the worker, so a detach in between is reported
                    // as failure even though a bitmap was captured.
                    if(textureView != null){
                        boolean ok = false;
                        try {
                            AppLog.warn("MediaPlayerImpl_ShareVideoPlayerView", "doScreenShot2 bitmap = " + String.valueOf(bitmap));
                            if (bitmap != null) {
                                ok = ImageUtil.saveBitmapToFile(bitmap, Bitmap.CompressFormat.JPEG, 90, path);
                            }
                        } catch (Throwable t) {
                            AppLog.warnWithTrace("MediaPlayerImpl_ShareVideoPlayerView", "doScreenShot", t);
                        }

                        final boolean outResult = ok;
                        // The result is posted to the main thread as info 48, with extra 0 on
                        // success and -1 on failure.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                m_Ctrllistener.onCtrlInfo(48, outResult ? 0 : -1);
                            }
                        });
                    } else {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                m_Ctrllistener.onCtrlInfo(48, -1);
                            }
                        });
                    }
                }
            }).start();
        } catch (Throwable t) {
            AppLog.warnWithTrace("MediaPlayerImpl_ShareVideoPlayerView", "doScreenShot2", t);
        }

        return true;
    }

    @Override
    public void setSeekOffset(int seekOffset) {
        this.seekOffset = seekOffset;
    }

    @Override
    public int getSeekOffset() {
        return seekOffset;
    }

    @Override
    public int getDuration() {
        return duration;
    }

    @Override
    public int getCurrentPosition() {
        // A value of -1 from the player means unknown, so the last recorded position is returned;
        // with no player the result is 0, which is also stored.
        int position = player != null ? player.getCurrentPosition() : 0;
        if (-1 != position) {
            lastPosition = position;
        } else {
            position = lastPosition;
        }

        // After completion the position is pinned to the duration, for example 60000 for a
        // 60-second clip.
        if (PlayerState.End == getState())
            position = duration;

        return position;
    }

    protected void setState(PlayerState state) {
        // Only a change is logged, but the screen-on rule below runs on every call.
        if (this.state != state) {
            this.state = state;
            AppLog.info("MediaPlayerImpl_ShareVideoPlayerView", "22111setCurrentState MediaState=" + state);

        }

        // Playing keeps the screen on; Idle, Paused, End, Stopped and Error release it; Preparing,
        // Prepared and Buffering leave it unchanged.
        if (state == PlayerState.Playing) {
            DeviceUtils2.setScreenOn(context, true);

        } else if (state == PlayerState.Idle || state == PlayerState.Paused || state == PlayerState.End
                || state == PlayerState.Stopped || state == PlayerState.Error) {
            DeviceUtils2.setScreenOn(context, false);

        }
    }

    @Override
    public PlayerState getState() {
        return state;
    }

    @Override
    public boolean isPlaying() {
        return PlayerState.Playing == getState();
    }

    @Override
    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }

    @Override
    public void setPlayerListener(PlayerListener listener) {
        playerListener = listener;
    }

    @Override
    public PlayerListener getPlayerListener() {
        return playerListener;
    }

    @Override
    public void setScreenshotListener(MessageListener listener) {
        this.screenshotListener = listener;
    }

    @Override
    public int getBufferPercent() {
        return bufferPercent;
    }

    public void notifyStarted() {
        // Fires onMediaBegin once per source; setDataSource and a loop restart clear the flag.
        if (playbackNotified) return;
        playbackNotified = true;

        if (playerListener != null) {
            playerListener.onMediaBegin();
        }
    }

    public void onBufferingStart2() {
        AppLog.warn("MediaPlayerImpl_ShareVideoPlayerView", "onMediaBufferBegin");
        PlayerState currentState = getState();
        // Buffering is entered only from Playing or Paused, so buffering events during preparation
        // are ignored.
        if (PlayerState.Playing == currentState || PlayerState.Paused == currentState) {
            stateBeforeBuffer = currentState;
            setState(PlayerState.Buffering);

            if (playerListener != null) {
                playerListener.onMediaBufferBegin();
            }
        }
    }

    public void onBufferingStop2() {
        // Restores the saved state only if buffering was actually entered; resetting to Idle turns
        // a repeated stop event into a no-op.
        if (PlayerState.Paused == stateBeforeBuffer || PlayerState.Playing == stateBeforeBuffer) {
            setState(stateBeforeBuffer);
            if (playerListener != null) {
                playerListener.onMediaBufferEnd();
            }
        }
        stateBeforeBuffer = PlayerState.Idle;

    }

    public void onMediaCompletion() {
        lastPosition = duration;
        boolean loopPlayback = isLoopPlayback();
        final String tempPath = getTempPath();
        // The downloaded temp file is cached under the URL's key only when playbackFlag is 0 and
        // is deleted in either case; with no URL or no temp file this step is skipped.
        if (TextUtils.isEmpty(getUrl()) || TextUtils.isEmpty(tempPath) || !FileUtil.exists(tempPath)) {
        } else {
            if (0 == playbackFlag) {

                String mediaKey = FileUtil.toCacheKey(url);
                MediaFileCache.getInstance().putFile(mediaKey, tempPath);

            }

            FileUtil.delete(tempPath);
        }

        String cachePath = null;
        if (!TextUtils.isEmpty(url)) {
            String mediaKey = FileUtil.toCacheKey(url);
            cachePath = MediaFileCache.getInstance().getFilePath(mediaKey);

        }
        // Looping replays from the cached copy and resets the start position and begin
        // notification; without a cached file, playback ends even when looping is on.
        if (loopPlayback && FileUtil.exists(cachePath)) {
            playbackNotified = false;
            startPosition = 0;
            setDataSource(cachePath);
            AppLog.warn("MediaPlayerImpl_ShareVideoPlayerView", "2211 onMediaEnd play()");
            play3();

        } else {
            setState(PlayerState.End);
            setKeepAwake(false);
            notifyCompletion();
        }
    }

    /**
     * Posted so that onMediaEnd runs on the main thread.
     */
    private void notifyCompletion() {
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (playerListener != null) {
                        playerListener.onMediaEnd();
                    }
                }
            });
        }
    }

    public void handleError(int what, int extra) {
        // Code 64 only notifies listeners; every other code moves to Error and releases the wake
        // lock before onMediaError is posted.
        if (64 == what) {
        } else {
            setState(PlayerState.Error);
            setKeepAwake(false);
        }
        notifyPlayerEvent(what, extra);
    }

    private void notifyPlayerEvent(final int what, final int extra) {
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (playerListener != null) {
                        playerListener.onMediaError(MediaPlayerImpl.this, what, extra);
                    }
                }
            });
        }
    }

    /**
     * Creates the player only when none exists; an existing one is reused.
     */
    private void ensurePlayerCreated(int displayMode, SurfaceHolder surfaceHolder) {
        if (player == null) {
            createPlayer();
        }
    }

    private void setKeepAwake(boolean awake) {
        // Needs the view's context, so without an attached view no lock is taken.
        if (awake && textureView == null) return;
        if (awake) {
            // The PowerManager is reached through the attached view's context.
            Context context = textureView.getContext();
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (pm != null) {
                // drop a lock still held from an earlier call so it is not leaked
                if (wakeLock != null) {
                    wakeLock.release();
                    wakeLock = null;
                }
                // SCREEN_BRIGHT_WAKE_LOCK keeps the display bright, and ON_AFTER_RELEASE restarts
                // the screen timeout on release so the screen does not go dark immediately.
                wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                        "MediaPlayerImpl_WakeLock");
                if (wakeLock != null) {
                    wakeLock.acquire();
                }
            }
        } else {
            if (wakeLock != null) {
                wakeLock.release();
                wakeLock = null;
            }
        }
    }

    /**
     * Deferred requests are set by play3 and consumed when preparation completes in
     * onCtrlPrepared.
     */
    private enum PendingAction {
        doNone,
        doSetDataSource,
        doPlay,
        doPause,
        doSetDataSourceAndPlay
    }
}
