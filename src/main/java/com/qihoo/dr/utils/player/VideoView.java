package com.qihoo.dr.utils.player;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.qihoo.dr.utils.player.codec.MediaFileCache;
import com.qihoo.dr.utils.player.d.FileUtil;
import com.qihoo.videocloud.view.QHVCTextureView;

/**
 * The view a video plays in: the render target of its player (a PlayerControl, MediaPlayerImpl
 * unless another view's player is handed over with setPlayer) and the one place the screens drive
 * that player through. With a cache level above 0 a video that MediaFileCache holds plays from the
 * cached file, and finished ones are kept there.
 */
public class VideoView extends QHVCTextureView {
    private PlayerControl player;
    private PlayerListener mediaListener;
    private MessageListener screenShotListener;
    private MediaController mediaController;
    private int codecStyle;
    private int cacheLevel;
    private boolean cached;
    /** Height over width follows this ratio (width / height) when above 0. */
    private float viewAspectRatio;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        createPlayer();
    }

    /** Gives the view a new player of its own. */
    public void createPlayer() {
        setPlayer(new MediaPlayerImpl(getContext()));
    }

    public PlayerControl getMediaPlayer() {
        return player;
    }

    /**
     * Renders the given player, e.g. the one a feed row hands to the full-screen screen; this
     * view's listeners go to it. Null leaves the view without a player.
     */
    public void setPlayer(PlayerControl player) {
        this.player = player;
        if (player != null) {
            player.attachTextureView2(this);
            player.setPlayerListener(mediaListener);
            player.setScreenshotListener(screenShotListener);
        }
    }

    /** Stops rendering the player; the player itself goes on for whoever holds it. */
    public void release() {
        if (player != null) {
            player.detachTextureView2();
        }
    }

    public void setMediaController(MediaController controller) {
        if (mediaController != null) {
            mediaController.player = null;
        }
        mediaController = controller;
        if (controller != null) {
            controller.player = this;
        }
    }

    public void setOnMediaListener(PlayerListener listener) {
        mediaListener = listener;
        if (player != null) {
            player.setPlayerListener(listener);
        }
    }

    public void setOnMediaScreenShotListenter(MessageListener listener) {
        screenShotListener = listener;
        if (player != null) {
            player.setScreenshotListener(listener);
        }
    }

    /**
     * Level 0 plays the source as given; above 0 a copy in MediaFileCache is used and a finished
     * video is cached.
     */
    public void setCacheLevel(int cacheLevel) {
        this.cacheLevel = cacheLevel;
    }

    /** Whether the current video plays from MediaFileCache. */
    public boolean isCached() {
        return cached;
    }

    public void setCodecStyle(int codecStyle) {
        this.codecStyle = codecStyle;
    }

    public int getCodecStyle() {
        return codecStyle;
    }

    public void setDataSource(String path) {
        if (player == null) {
            return;
        }
        String source = path;
        cached = false;
        if (cacheLevel > 0 && !TextUtils.isEmpty(path)) {
            player.setUrl(path);
            String cachePath = MediaFileCache.getInstance().getFilePath(FileUtil.toCacheKey(path));
            if (FileUtil.exists(cachePath)) {
                source = cachePath;
                cached = true;
            }
        } else {
            player.setUrl(null);
        }
        player.setDataSource(source);
    }

    /** Where the next start begins, in milliseconds. */
    public void setStartTime(int startTimeMs) {
        if (player != null) {
            player.setStartPosition(startTimeMs);
        }
    }

    public void start() {
        if (player != null) {
            player.play3();
        }
    }

    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    public void stop() {
        if (player != null) {
            player.stop3();
        }
    }

    public void stopPlayback() {
        stop();
    }

    public void seekTo(int positionMs) {
        if (player != null) {
            player.seekTo(positionMs);
        }
    }

    public PlayerState getCurrentState() {
        return player != null ? player.getState() : PlayerState.Idle;
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public boolean isPaused() {
        return getCurrentState() == PlayerState.Paused;
    }

    /** Preparing, or prepared with no frame shown yet. */
    public boolean isPreparing() {
        PlayerState state = getCurrentState();
        return state == PlayerState.Preparing || state == PlayerState.Prepared;
    }

    /** Preparing or buffering: the video cannot go on yet. */
    public boolean isLoading() {
        return isPreparing() || getCurrentState() == PlayerState.Buffering;
    }

    public int getCurrentPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return player != null ? player.getDuration() : 0;
    }

    public int getVideoWidth() {
        return player != null ? player.getVideoWidth() : 0;
    }

    public int getVideoHeight() {
        return player != null ? player.getVideoHeight() : 0;
    }

    public float getAspectRatio() {
        return viewAspectRatio;
    }

    /** A ratio above 0 sizes the height from the width (1.77 for 16:9); 0 takes the layout's size. */
    public void setViewAspectRatio(float viewAspectRatio) {
        this.viewAspectRatio = viewAspectRatio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (viewAspectRatio > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = Math.round(width / viewAspectRatio);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
