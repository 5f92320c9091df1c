/*
 * A video player embedded in a feed item. It inflates a layout holding a cover thumbnail, a play
 * button, a loading spinner, a progress bar, a duration label, two pause-frame images and a
 * VideoView driven by a MediaControllerEx. bindData stores the item's metadata and loads its
 * cover, then startPlayback or playVideo hands the VideoView to a FeedSource that starts the
 * stream, and mediaListener turns player events into cover, spinner, button and timer changes. A
 * 100 ms progress loop on the main-thread handler updates the remaining time and the progress bar,
 * and its first tick with a positive position hides the cover. Going full screen pauses and stops
 * inline playback, publishes this view through FeedSourceImpl and launches
 * FullScreenVideoPlayerActivity; onExitFullScreen then resumes or resets, and an orientation
 * listener enabled during playback opens full screen when landscape holds for 500 ms.
 */
package com.qihoo.dr.community;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.OrientationEventListener;
import android.view.TextureView;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.qihoo.drive.MediaControllerEx;
import com.qihoo.dr.community.statistic.PlaySuccessReporter;
import com.qihoo.dr.community.item.ItemSharePhotoView;
import com.qihoo.dr.community.pojo.ShareItem;
import com.qihoo.dr.community.pojo.ShareVideoItem;
import com.qihoo.dr.community.share.FeedSource;
import com.qihoo.dr.community.share.FeedSourceImpl;
import com.qihoo.dr.community.share.UserAgentUtils;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.NetworkUtils;
import com.qihoo.dr.utils.SettingCommon;
import com.qihoo.dr.utils.ThumbnailUtil;
import com.qihoo.dr.utils.ToastUtil;
import com.qihoo.dr.utils.analytics.StatAgentHelper;
import com.qihoo.dr.utils.fresco.ThumbDraweeView;
import com.qihoo.dr.utils.player.PlayerControl;
import com.qihoo.dr.utils.player.PlayerControl2;
import com.qihoo.dr.utils.player.PlayerListener;
import com.qihoo.dr.utils.player.PlayerState;
import com.qihoo.dr.utils.player.VideoView;
import com.qihoo.dr.utils.player.codec.MediaFileCache;
import com.qihoo.dr.utils.ui.CustomViewPager;

import java.util.Locale;

public class ShareVideoPlayerView extends FrameLayout
        implements View.OnClickListener {
    /**
     * Picks which pause-frame ImageView receives a captured bitmap: FG_ONLY the foreground one,
     * BG_ONLY the background one, BOTH fills both, and NONE returns before touching either view or
     * the frame tag.
     */
    enum PauseFrameMode {
        FG_ONLY, BG_ONLY, BOTH, NONE
    }

    /*Constants*/
    private static final String TAG = "ShareVideoPlayerView";
    /**
     * Static, so it is shared by every instance: captureVideoPauseBitmap stores a snapshot here,
     * onExitFullScreen shows it and clears it, and hideVideoPauseFrame on any instance also sets
     * it to null.
     */
    public static Bitmap videoPauseBitmap = null;

    /**
     * Kept for building the full-screen Intent in startFullScreenActivity.
     */
    private Context context;
    private View itemView;
    /**
     * Width divided by height, used by onMeasure. For example, 1.77 gives a 1080-pixel-wide view a
     * height of round(1080 / 1.77) = 610. A value of zero or less turns the override off.
     */
    private float viewAspectRatio = 1.77F;
    /* Views */
    private View contrlerLayout;
    private MediaControllerEx mediaController;
    private ImageView pauseFrameBgView;
    private ImageView pauseFrameView;
    private CustomViewPager viewPager;
    private View fullScreenButton;
    private View videoPlayerLayout;
    private VideoView videoView;
    private TextView durationText;
    private ProgressBar progressBar;
    private View playButton;
    public ThumbDraweeView thumbView;
    private View loadingLayout;
    private View loadingIcon;

    /**
     * Data
     */
    private String videoUrl;
    private String coverUrl;
    private int duration;
    public ShareVideoItem shareVideoItem;
    /**
     * Source that binds and plays the video. bindData takes it from the item and startPlayback
     * replaces it; while it is null, playVideo returns without doing anything.
     */
    private FeedSource playerManager;
    /**
     * Latch so that updateProgress hides the cover only once each time the cover is shown;
     * setCoverVisible(true) clears it again.
     */
    private boolean frameHideStarted;

    /**
     * Bound to the main looper, so the progress loop, the delayed reset, the orientation check and
     * the delayed pause-frame hide all run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Checked only before enabling the orientation listener on media begin and on resume. The
     * full-screen button, the controller's full-screen click and onExitFullScreen do not consult
     * it.
     */
    private boolean canFullScreen = true;
    private String tagId;
    private String shareId;
    private String tagName;
    private String nickName;
    /**
     * Set by the orientation listener when the device turns to landscape with auto-rotate on;
     * orientationRunnable reads it 500 ms later to decide whether to go full screen.
     */
    private boolean landscape;
    private OrientationEventListener orientationListener;
    private CoverListener coverListener;

    /**
     * Returns the UI to its idle look: play button shown, progress zero, cover shown, full
     * duration text and controller progress reset. Because showPlayButton(true) removes any
     * pending post of this runnable, a stop or error before the delay expires cancels a delayed
     * reset.
     */
    private Runnable resetPlaybackRunnable = new Runnable() {
        @Override
        public void run() {
            showPlayButton(true);
            setSeekBarProgress(0);
            showLoading(false);
            setCoverVisible(true);
            setDuration(duration);

            if (mediaController != null) {
                mediaController.resetProgress();
            }
        }
    };

    /**
     * Attached to videoView by playVideo, onClickPlay and onExitFullScreen; each callback maps one
     * player event to the cover, spinner, button and timer state.
     */
    private PlayerListener mediaListener = new PlayerListener() {
        @Override
        public void onMediaPrepared() {
            AppLog.warn(TAG, "onMediaPrepared");
        }

        @Override
        public void onMediaBegin() {
            AppLog.warn(TAG, "onMediaBegin");
            // The orientation listener starts only once frames begin, so rotating the device
            // before playback does not open full screen.
            if (isFullScreenEnabled()) {
                toggleOrientationListener(true);
            }

            startTimer();

            // Reports a successful start on each begin, passing whether the stream is served from
            // cache. The tag event is sent only when the item carries a tag id.
            PlaySuccessReporter.reportPlaySuccess(getContext(), shareId, videoView.isCached());
            if (!TextUtils.isEmpty(tagId)) {
                StatAgentHelper.onEventWithTwoParams(getContext(), "VV_Tag", "ID",
                        tagId, "Name", tagName);
            }
            AppLog.info(TAG, "onMediaBegin() nickName=" + nickName);

            // The still frame covering the player is hidden once real playback begins; the views
            // themselves disappear 200 ms later.
            hideVideoPauseFrame();
        }

        @Override
        public void onMediaBufferBegin() {
            AppLog.warn(TAG, "onMediaBufferBegin");
            // While buffering, the controller's play/pause button is hidden and the progress loop
            // is stopped, so the time label freezes while the spinner shows.
            if (mediaController != null && mediaController.isShowing()) {
                mediaController.showPlayPauseButton(false);
            }
            stopTimer();
            showLoading(true);
        }

        @Override
        public void onMediaBufferEnd() {
            AppLog.warn(TAG, "onMediaBufferEnd");
            // Buffer-end events that arrive while the player is Preparing or Prepared are ignored;
            // the UI changes only once the player is actually playing or paused.
            if (PlayerState.Preparing != videoView.getCurrentState()
                    && PlayerState.Prepared != videoView.getCurrentState()) {
                if (isPlaying()) {
                    startTimer();
                    // The spinner stays up while the cover is visible. The first progress tick
                    // with a positive position then hides both of them through resetPlaybackUi.
                    if (!isCoverVisible()) {
                        showLoading(false);
                    }

                    if (mediaController != null && mediaController.isShowing()) {
                        mediaController.showPlayPauseButton(true);
                    }
                } else if (isPausedState()) {
                    showLoading(false);
                    showPlayButton(true);
                }
            }
        }

        @Override
        public void onMediaEnd() {
            stopTimer();
            // Quick videos reset at once. Other videos keep their last frame for 2000 ms before
            // the reset, unless a showPlayButton(true) call in between cancels it.
            if (shareVideoItem != null && shareVideoItem.isQuickVideo()) {
                resetPlaybackRunnable.run();
            } else {
                handler.postDelayed(resetPlaybackRunnable, 2000);
            }
            AppLog.info(TAG, "onMediaEnd() nickName=" + nickName);
        }

        @Override
        public void onMediaError(PlayerControl player, int what, int extra) {
            AppLog.warn(TAG, "onMediaError what = " + what + " extra = " + extra);
            // Any code other than 64 triggers a full UI reset and stops the player. Code 64 only
            // shows the network-error toast and leaves the player as it is.
            if (64 != what) {
                stopTimer();
                showPlayButton(true);
                showLoading(false);
                setSeekBarProgress(0);
                setCoverVisible(true);
                setDuration(duration);
                if (orientationListener != null) {
                    orientationListener.disable();
                }
                stopPlayback();
            } else
                ToastUtil.showToast(getContext(), getContext().getString(AppResources.CommunityStringRes.media_player_network_error));
            AppLog.info(TAG, "onMediaError() nickName=" + nickName + " err=" + what);
            afterMediaError();
        }

        @Override
        public void onMediaStopped() {
            AppLog.warn(TAG, "onMediaStopped");
            stopTimer();
            showPlayButton(true);
            showLoading(false);
            setSeekBarProgress(0);
            setCoverVisible(true);
            setDuration(duration);
            if (orientationListener != null) {
                orientationListener.disable();
            }
            AppLog.info(TAG, "onMediaStopped() nickName=" + nickName);
        }

        private void afterMediaError() {
        }
    };
    /**
     * Runs 500 ms after landscape is detected. While Playing, it removes its own pending posts and
     * opens full screen without animation if landscape is still set. In any other state it clears
     * landscape, so the next landscape reading can schedule it again.
     */
    private Runnable orientationRunnable = new Runnable() {
        @Override
        public void run() {
            PlayerState state = videoView.getCurrentState();
            AppLog.warn(TAG, "22111mScreenOrientationRunnable state = " + state);
            if (state == PlayerState.Playing) {
                handler.removeCallbacks(this);
                if (landscape)
                    switchToFullScreen(false);
            } else {
                landscape = false;
            }
        }
    };

    public ShareVideoPlayerView(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Each constructor inflates the views first, then applies attributes where an AttributeSet is
     * given.
     */
    public ShareVideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
        initAttributes(context, attrs);
    }

    public ShareVideoPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
        initAttributes(context, attrs);
    }

    public ShareVideoPlayerView(Context context, AttributeSet attrs,
                                int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
        initAttributes(context, attrs);
    }

    /**
     * Used to stop the pager from scrolling while the seek bar is dragged, so a horizontal drag
     * seeks rather than pages.
     */
    public void setViewPager(CustomViewPager viewPager) {
        this.viewPager = viewPager;
    }

    public boolean isFullScreenEnabled() {
        return canFullScreen;
    }

    public void setCanFullScreen(boolean fullScreen) {
        this.canFullScreen = fullScreen;
    }

    /**
     * Attaches the double-tap-to-like handler to every touchable surface of the player, this view
     * included, so a double tap anywhere over the video likes the item.
     */
    public void bindPhotoViews(View itemView, ShareItem shareItem, ItemSharePhotoView.LikeSuccessListener listener) {
        this.itemView = itemView;
        ItemSharePhotoView.bindDoubleTapLike(playButton, this.itemView, shareItem, listener);
        ItemSharePhotoView.bindDoubleTapLike(videoPlayerLayout, this.itemView, shareItem, listener);
        ItemSharePhotoView.bindDoubleTapLike(fullScreenButton, this.itemView, shareItem, listener);
        ItemSharePhotoView.bindDoubleTapLike(this, this.itemView, shareItem, listener);
        ItemSharePhotoView.bindDoubleTapLike(loadingLayout, this.itemView, shareItem, listener);
    }

    /**
     * Order matters here. initMediaController must run before initVideoView, because
     * setMediaController needs the controller field already assigned. The controller callbacks
     * also use playButton and progressBar, which are looked up above.
     */
    private void initViews(Context context) {
        this.context = context;
        inflate(context, AppResources.CommunityLayoutRes.share_video_player_view, this);

        durationText = findViewById(AppResources.ViewIds.text_duration);
        progressBar = findViewById(AppResources.ViewIds.progress_bar);
        playButton = findViewById(AppResources.ViewIds.btn_play);
        playButton.setOnClickListener(this);
        fullScreenButton = findViewById(AppResources.ViewIds.btn_fullscreen);
        fullScreenButton.setOnClickListener(this);
        thumbView = findViewById(AppResources.ViewIds.video_curtain);

        initMediaController();
        initVideoView();
        initLoadingViews();

        pauseFrameView = findViewById(AppResources.ViewIds.video_pause_frame);
        pauseFrameBgView = findViewById(AppResources.ViewIds.video_pause_frame_bg);

        contrlerLayout = findViewById(AppResources.ViewIds.contrler_layout);
    }

    private void initMediaController() {
        mediaController = findViewById(AppResources.ViewIds.media_controller);
        mediaController.setFullScreen(false);
        // start hides the inline progress bar and the play button, and shows the controller's
        // play/pause button only when the video is not loading. stop restores the progress bar and
        // shows the play button only when the video is neither playing nor loading.
        mediaController.setOnMediaControllerListenter(new PlayerControl2() {
            @Override
            public void start() {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (playButton != null) {
                    playButton.setVisibility(View.GONE);
                }
                if (videoView != null) {
                    if (videoView.isLoading()) {
                        mediaController.showPlayPauseButton(false);
                    } else {
                        mediaController.showPlayPauseButton(true);
                    }
                }
            }

            @Override
            public void stop() {
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                if (playButton != null && videoView != null
                        && !videoView.isPlaying()
                        && !videoView.isLoading()) {
                    playButton.setVisibility(View.VISIBLE);
                }
            }
        });

        // This listener handles only pager scrolling, the inline progress bar and keeping the
        // controller on screen. On release, the seek bar's final value is copied into the inline
        // bar.
        mediaController.setSeekListenerPublic(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int newPosition = seekBar.getProgress();
                setSeekBarProgress(newPosition);
                if (viewPager != null) {
                    viewPager.setScrollEnabled(true);
                }
                mediaController.show();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (viewPager != null) {
                    viewPager.setScrollEnabled(false);
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // no-op
            }
        });

        mediaController.showPrevButton(false);
        mediaController.showNextButton(false);
        mediaController.showPlayPauseButton(true);
        // The controller's full-screen button opens full screen with animation, the same as the
        // inline button.
        mediaController.setFullScreenClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToFullScreen(true);
            }
        });
        mediaController.setFullScreen(false);
    }

    public void hideFullScreenButton() {
        if (mediaController != null) {
            mediaController.hideFullScreenButton();
        }
    }

    public void hideControllerLayout() {
        if (contrlerLayout != null) {
            contrlerLayout.setVisibility(GONE);
        }
    }

    /**
     * Counts as hidden only when the layout exists and is not VISIBLE. A missing layout counts as
     * shown, so taps on the player go to mediaController.show.
     */
    private boolean isControllerHidden() {
        return contrlerLayout != null
                && contrlerLayout.getVisibility() != View.VISIBLE;
    }

    private void initVideoView() {
        videoPlayerLayout = findViewById(AppResources.ViewIds.video_player_layout);
        videoPlayerLayout.setOnClickListener(this);

        videoView = findViewById(AppResources.ViewIds.player);
        videoView.setMediaController(mediaController);
        // The player is created once per view, here at construction; later binds reuse it.
        videoView.createPlayer();
        videoView.setCacheLevel(3);
        // The codec style is changed only on KitKat and newer; older devices keep the player's
        // default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            videoView.setCodecStyle(1);
        }
    }

    private void initLoadingViews() {
        loadingIcon = findViewById(AppResources.ViewIds.loading);
        loadingLayout = findViewById(AppResources.ViewIds.loading_layout);
        // Starts INVISIBLE so that isLoadingShowing reports false and the first showLoading(true)
        // is not skipped as a no-op.
        loadingLayout.setVisibility(INVISIBLE);
        loadingLayout.setOnClickListener(this);
    }

    /**
     * Stores a snapshot from any TextureView, for example another player's, in the shared static
     * field so onExitFullScreen can display it.
     */
    public static void captureVideoPauseBitmap(TextureView textureView) {
        videoPauseBitmap = getVideoPauseBitmapFromTextreView(textureView);
    }

    /**
     * getBitmap can throw. Any Throwable is logged and null is returned, and callers treat null as
     * having no frame to show.
     */
    public static Bitmap getVideoPauseBitmapFromTextreView(TextureView textureView) {
        Bitmap videoPauseBitmap = null;
        try {
            videoPauseBitmap = textureView.getBitmap();
        } catch (Throwable e) {
            AppLog.warn(TAG, "getVideoPauseBitmapFromTextreView", e);
        }
        return videoPauseBitmap;
    }

    /**
     * Captures from this view's own VideoView, which is passed where a TextureView is expected.
     */
    public void showVideoPauseFrame(PauseFrameMode mode) {
        Bitmap videoPauseBitmap = getVideoPauseBitmapFromTextreView(videoView);
        doShowVideoPauseFrame(videoPauseBitmap, mode);
    }

    private void doShowVideoPauseFrame(Bitmap videoPauseBitmap, PauseFrameMode mode) {
        AppLog.warn(TAG, "doShowVideoPauseFrame bitmap = " + videoPauseBitmap);
        // A null or recycled bitmap is ignored, leaving both pause-frame views exactly as they
        // were.
        if (videoPauseBitmap != null && !videoPauseBitmap.isRecycled()) {
            switch (mode) {
                case FG_ONLY:
                    pauseFrameView.setImageBitmap(videoPauseBitmap);
                    pauseFrameView.setVisibility(View.VISIBLE);
                    pauseFrameBgView.setVisibility(View.GONE);
                    break;
                case BG_ONLY:
                    pauseFrameBgView.setImageBitmap(videoPauseBitmap);
                    pauseFrameBgView.setVisibility(View.VISIBLE);
                    pauseFrameView.setVisibility(View.GONE);
                    break;
                case BOTH:
                    pauseFrameView.setImageBitmap(videoPauseBitmap);
                    pauseFrameView.setVisibility(View.VISIBLE);

                    pauseFrameBgView.setImageBitmap(videoPauseBitmap);
                    pauseFrameBgView.setVisibility(View.VISIBLE);
                    break;
                case NONE:
                    return;
            }

            // The tag records which URL the displayed frame belongs to; bindData compares it with
            // the new URL to decide whether a recycled view should drop the frame.
            setPauseFrameTag(videoUrl);
        }
    }

    /**
     * Clears the shared bitmap at once but hides the views only after 200 ms, so the still frame
     * covers the player briefly while playback starts. Clearing the tag makes the next
     * needHideVideoPauseFrame return true.
     */
    private void hideVideoPauseFrame() {
        AppLog.warn(TAG, "hideVideoPauseFrame");
        videoPauseBitmap = null;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pauseFrameView.setVisibility(View.GONE);
                pauseFrameBgView.setVisibility(View.GONE);
                pauseFrameView.setTag(null);
            }
        }, 200);
    }

    private void setPauseFrameTag(String tag) {
        pauseFrameView.setTag(tag);
    }

    /**
     * Keeps the frame only when the tag is a non-empty String equal to the current videoUrl. For
     * example, tag "a.mp4" with videoUrl "a.mp4" gives false; a null tag, an empty tag or URL, or
     * a different URL gives true.
     */
    private boolean needHideVideoPauseFrame() {
        Object tag = pauseFrameView.getTag();
        if (tag != null && tag instanceof String) {
            String oldTag = (String) tag;
            if (TextUtils.isEmpty(oldTag)) {
                return true;
            }
            if (TextUtils.isEmpty(videoUrl)) {
                return true;
            }
            if (oldTag.equals(videoUrl)) {
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Called on return from full screen with whether playback was running. It shows the captured
     * frame in the background view only, then after 500 ms reattaches this view's listener and
     * surface and either resumes, pauses at the current position, or resets.
     */
    public void onExitFullScreen(final boolean isPlaying) {
        AppLog.warn(TAG, "onExitFullScreen mVideoPauseBitmap = "
                + videoPauseBitmap);

        doShowVideoPauseFrame(videoPauseBitmap, PauseFrameMode.BG_ONLY);
        videoPauseBitmap = null;

        videoView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // mediaListener is set again so player callbacks reach this view from here on.
                videoView.setOnMediaListener(mediaListener);
                AppLog.warn(TAG, "22111onExitFullScreen isPlaying = "
                        + isPlaying
                        + " mLandscape = "
                        + landscape
                        + " mVideoPlayerView.getCurrentState = "
                        + videoView.getCurrentState()
                );

                toggleOrientationListener(true);
                if (isPlaying) {
                    // The player's output is redirected to this view's TextureView before start,
                    // so frames render inline again.
                    attachMediaPlayer();
                    showLoading(false);
                    showPlayButton(false);
                    videoView.start();
                    startTimer();
                } else {
                    // If the player came back Stopped, it is stopped and released here and the UI
                    // is reset. Otherwise the surface is reattached and the player seeks to its
                    // current position before pausing, so the paused frame is redrawn.
                    if (videoView.getCurrentState() == PlayerState.Stopped) {
                        videoView.stop();
                        videoView.stopPlayback();
                        resetPlayerState();
                    } else {
                        attachMediaPlayer();
                        videoView.seekTo(videoView.getCurrentPosition());
                        pauseVideo();
                    }
                }
            }
        }, 500);
    }

    public void attachMediaPlayer() {
        // The VideoView's media player must already exist; initVideoView creates it through
        // createPlayer.
        videoView.getMediaPlayer().attachTextureView2(videoView);
    }

    /**
     * A URL counts as remote when it starts with "http" or "HTTP", which also covers "https". Any
     * other non-empty value, including a mixed-case "Http", is treated as a local path.
     */
    private boolean isLocalVideoUrl() {
        return shareVideoItem != null
                && !TextUtils.isEmpty(shareVideoItem.video_url)
                && !(shareVideoItem.video_url.startsWith("http") ||
                shareVideoItem.video_url.startsWith("HTTP"));
    }

    /**
     * For local files, a thumbnail is decoded synchronously from the file. For remote items, quick
     * videos use photo, others use thumb, and an empty thumb falls back to a URL derived from
     * photo.
     */
    private void loadThumbnail() {
        if (shareVideoItem == null)
            return;

        if (isLocalVideoUrl()) {
            if (shareVideoItem.video_url != null) {
                Bitmap thumbBitmap = ThumbnailUtil.createVideoThumbnail(
                        shareVideoItem.video_url, 2);
                if (thumbBitmap != null)
                    thumbView.setImageBitmap(thumbBitmap);
            }
        } else {
            if (shareVideoItem.isQuickVideo()) {
                coverUrl = shareVideoItem.photo;
            } else if (!TextUtils.isEmpty(shareVideoItem.thumb)) {
                coverUrl = shareVideoItem.thumb;
            } else {
                coverUrl = UserAgentUtils.getPhotoUrl(shareVideoItem.photo, true);
            }

            if (thumbView != null) {
                // The request is sized to the cover's current width with height 0; before the
                // first layout that width can be 0.
                thumbView.setImageURIWithSize(Uri.parse(coverUrl), thumbView.getWidth(), 0);
            }
        }
    }

    /**
     * A null item returns at once and leaves the previous binding in place. length is taken as
     * seconds and stored in milliseconds; for example, 15 becomes 15000 and is shown as "00:15".
     */
    public void bindData(ShareVideoItem shareVideoItem, CoverListener coverListener) {
        if (shareVideoItem == null)
            return;

        this.shareVideoItem = shareVideoItem;
        this.tagId = shareVideoItem.tag_id;
        this.tagName = shareVideoItem.tag_name;
        this.coverListener = coverListener;
        shareId = shareVideoItem.id;
        nickName = shareVideoItem.getNickName();
        duration = shareVideoItem.length * 1000;
        setDuration(duration);
        videoUrl = shareVideoItem.video_url;
        loadThumbnail();

        playerManager = shareVideoItem.getVideoPlayerManager();

        // The UI is reset only when the player is Idle, End or Stopped, so rebinding while playing
        // or paused keeps the current state.
        PlayerState mediaState = videoView.getCurrentState();
        if (PlayerState.Idle == mediaState
                || PlayerState.End == mediaState
                || PlayerState.Stopped == mediaState) {
            setCoverVisible(true);
            showPlayButton(true);
            showLoading(false);
            setSeekBarProgress(0);
        }

        // A pause frame survives a rebind only when it was captured for this same video URL.
        boolean needHideVideoPauseFrame = needHideVideoPauseFrame();
        AppLog.warn(TAG, "initData needHideVideoPauseFrame = " + needHideVideoPauseFrame);
        if (needHideVideoPauseFrame) {
            hideVideoPauseFrame();
        }

        if (mediaController != null) {
            mediaController.resetProgress();
        }
    }

    public void setViewAspectRatio(float viewAspectRatio) {
        this.viewAspectRatio = viewAspectRatio;
    }

    /**
     * Height is derived from the measured width, and the height spec reuses the width spec's mode.
     * For example, EXACTLY 720 with a ratio of 1.77 gives EXACTLY round(406.78) = 407.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (viewAspectRatio > 0) {
            int initialWidth = MeasureSpec.getSize(widthMeasureSpec);
            final int height = Math.round(initialWidth / viewAspectRatio);
            // the height spec takes the width spec's mode
            int finalHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.getMode(widthMeasureSpec));
            super.onMeasure(widthMeasureSpec, finalHeightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public VideoView getVideoView() {
        return videoView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AppResources.ViewIds.btn_play) {
            onClickPlay();
        } else if (id == AppResources.ViewIds.btn_fullscreen) {
            switchToFullScreen(true);
        } else if (id == AppResources.ViewIds.video_player_layout) {
            // With the controller layout hidden, a tap on the video toggles between pause and
            // play. Otherwise the tap shows the controller, or pauses when there is no controller.
            if (isControllerHidden()) {
                if (isPlaying()) {
                    pauseWithFrame(PauseFrameMode.NONE);
                } else {
                    onClickPlay();
                }
            } else {
                if (mediaController != null) {
                    mediaController.show();
                } else {
                    pauseWithFrame(PauseFrameMode.NONE);
                }
            }
        } else if (id == AppResources.ViewIds.loading_layout) {
            if (mediaController != null) {
                mediaController.show();
            }
        }
    }

    /**
     * Reads the position and duration before prepareFullScreen pauses and stops the player, so the
     * activity can start where inline playback was.
     */
    public void switchToFullScreen(final boolean animated) {
        if (videoView == null) {
            return;
        }
        prepareFullScreen(videoView.getCurrentPosition(), videoView.getDuration(), animated);
    }

    /**
     * The inline player is paused and stopped before the activity starts. This view is registered
     * with FeedSourceImpl, and rotation no longer triggers full screen.
     */
    public void prepareFullScreen(int currentPosition, int duration, final boolean animated) {
        videoView.pause();
        videoView.stopPlayback();

        // The feed source and this view are published through FeedSourceImpl's static state before
        // the activity launches.
        FeedSourceImpl.currentVideoSource = playerManager;
        FeedSourceImpl.setCurrentVideoView(this);

        toggleOrientationListener(false);

        startFullScreenActivity(currentPosition, duration, animated);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    private void startFullScreenActivity(int currentPosition, int duration, boolean animated) {
        // The ShareItem comes from this view's tag. Without a tag nothing is launched, although
        // prepareFullScreen has already stopped inline playback.
        ShareItem shareItem = (ShareItem) getTag();
        if (shareItem == null)
            return;

        String video_url = shareItem.video_url;
        String thumb = shareItem.thumb;
        // An empty thumb falls back to a photo URL built from the item's photo.
        String thumbUrl = TextUtils.isEmpty(thumb) ? UserAgentUtils.getPhotoUrl(shareItem.photo, true) : thumb;
        Intent fullscreenIntent = new Intent(context,
                FullScreenVideoPlayerActivity.class);
        fullscreenIntent.putExtra("videoPath", video_url);
        fullscreenIntent.putExtra("isLocalVideo", false);
        fullscreenIntent.putExtra("networkImgUri", thumbUrl);
        fullscreenIntent.putExtra("isLoopPlay", false);
        fullscreenIntent.putExtra("share_id", shareId);
        fullscreenIntent.putExtra("tag_id", this.tagId);
        fullscreenIntent.putExtra("tag_name", this.tagName);
        fullscreenIntent.putExtra("start_time", currentPosition);
        fullscreenIntent.putExtra("duration", duration);
        fullscreenIntent.putExtra("ARG_SHARE_ITEM", shareItem);
        fullscreenIntent.putExtra("ARG_FROM_FULLSCREEN_BTN", animated);

        if (getVideoView() != null) {
            // The video's pixel size is passed along so the activity has the dimensions without
            // waiting for its own player.
            fullscreenIntent.putExtra("ARG_PARAM_VIDEO_WIDTH", getVideoView().getVideoWidth());
            fullscreenIntent.putExtra("ARG_PARAM_VIDEO_HEIGHT", getVideoView().getVideoHeight());
        }

        getContext().startActivity(fullscreenIntent);
    }

    /**
     * With Wi-Fi auto-play enabled and the device on Wi-Fi, playback starts at once. Otherwise the
     * video is only bound to the source, with refresh called when bindVideo returns true; a quick
     * video with an empty URL refreshes without binding.
     */
    public void startPlayback(FeedSource playerManager) {
        this.playerManager = playerManager;
        if (SettingCommon.isWifiAutoPlayVideo(getContext())
                && NetworkUtils.isWifi(getContext(), Constants2.hostList)) {
            playVideo();
            AppLog.info(TAG, "playNewVideo nickName=" + nickName);
        } else if (playerManager != null) {
            if (shareVideoItem != null && shareVideoItem.isQuickVideo()) {
                if (!TextUtils.isEmpty(shareVideoItem.video_url)) {
                    if (playerManager.bindVideo(videoView, shareVideoItem.video_url)) {
                        playerManager.refresh();
                    }
                } else {
                    playerManager.refresh();
                }
            } else {
                if (playerManager.bindVideo(videoView, videoUrl)) {
                    playerManager.refresh();
                }
            }
        }
    }

    public void playVideo() {
        // Refuses to play a remote video when the network is unusable and the file is not in the
        // media cache, showing the network-error toast instead.
        if (!isLocalVideoUrl()
                && !NetworkUtils.isNetworkUsable(getContext(), Constants2.hostList)
                && !MediaFileCache.getInstance().isCached(videoUrl)) {
            ToastUtil.showToast(getContext(),
                    getContext().getString(AppResources.CommunityStringRes.media_player_network_error));
            return;
        }

        if (playerManager == null
                || shareVideoItem == null) {
            return;
        }

        // Playback needs a VideoView and either a quick video or a non-empty URL; otherwise the
        // player is stopped and the UI reset.
        if (videoView == null
                || !(shareVideoItem.isQuickVideo() || !TextUtils.isEmpty(videoUrl))) {
            stopPlayback();
            return;
        }

        attachMediaPlayer();
        videoView.setOnMediaListener(mediaListener);
        // play reports whether it started. Its failure callback resets the UI and shows a toast.
        // On success, the spinner and cover stay up until the first progress tick with a positive
        // position.
        if (playerManager.play(videoView, shareVideoItem, false, new Runnable() {
            @Override
            public void run() {
                resetPlayerState();
                ToastUtil.showToast(getContext(),
                        getContext().getString(AppResources.CommunityStringRes.media_player_network_error));
            }
        })
                ) {
            showLoading(true);
            setCoverVisible(true);
        }

        hideVideoPauseFrame();
    }

    /**
     * Stops the player and resets the UI directly, without waiting for the onMediaStopped
     * callback.
     */
    public void stopPlayback() {
        AppLog.warn(TAG, "stop");
        if (videoView != null) {
            videoView.stop();
        }

        resetPlayerState();
        AppLog.info(TAG, "stop() nickName=" + nickName + " MediaState="
                + videoView.getCurrentState() + " video_url=" + videoUrl);
    }

    /**
     * The same idle reset as resetPlaybackRunnable, plus disabling the orientation listener; the
     * controller's progress is left alone.
     */
    private void resetPlayerState() {
        stopTimer();
        showPlayButton(true);
        setSeekBarProgress(0);
        showLoading(false);
        setCoverVisible(true);
        setDuration(duration);
        toggleOrientationListener(false);
    }

    /**
     * Uses the same offline check as playVideo. A paused video resumes in place with its surface
     * and listener reattached; any other state goes through the full playVideo path.
     */
    public void onClickPlay() {
        AppLog.warn(TAG, "onClickPlay");
        if (!isLocalVideoUrl()
                && !NetworkUtils.isNetworkUsable(getContext(), Constants2.hostList)
                && !MediaFileCache.getInstance().isCached(videoUrl)) {
            ToastUtil.showToast(getContext(),
                    getContext().getString(AppResources.CommunityStringRes.media_player_network_error));
            return;
        }

        if (videoView.isPaused()) {
            attachMediaPlayer();
            videoView.setOnMediaListener(mediaListener);
            if (isFullScreenEnabled()) {
                toggleOrientationListener(true);
            }
            resumePlayback();
            showPlayButton(false);
            setCoverVisible(false);
        } else {
            playVideo();
        }
    }

    /**
     * The listener is created lazily once and reused; disabling it keeps the instance for the next
     * enable.
     */
    private void toggleOrientationListener(boolean enabled) {
        if (!enabled) {
            if (orientationListener != null) {
                orientationListener.disable();
            }
            return;
        }
        if (orientationListener == null) {
            orientationListener = new OrientationEventListener(getContext()) {
                @Override
                public void onOrientationChanged(int rotation) {
                    // Degrees 45 to 134 and 225 to 314 count as landscape, so 90 is landscape and
                    // 30 is portrait. The unknown value -1, reported when the device lies flat,
                    // counts as portrait and cancels a pending check.
                    int newOritaion = ((45 <= rotation && rotation < 135)
                            || (225 <= rotation && rotation < 315)) ?
                            Configuration.ORIENTATION_LANDSCAPE
                            : Configuration.ORIENTATION_PORTRAIT;


                    if (newOritaion == Configuration.ORIENTATION_LANDSCAPE
                            && !landscape) {
                        // Follows the system auto-rotate setting, reading 0 when it is absent;
                        // with auto-rotate off, landscape readings are ignored.
                        int flag = Settings.System.getInt(
                                getContext().getContentResolver(),
                                Settings.System.ACCELEROMETER_ROTATION,
                                0);
                        if (flag == 0) {
                            return;
                        }

                        AppLog.warn(TAG, "22111onOrientationChanged mLandscape = "
                                + landscape + " newOritaion = " + newOritaion
                                + " flag = " + flag);
                        // The latch stops each later landscape reading from scheduling the check
                        // again until the device returns to portrait.
                        landscape = true;
                        handler.postDelayed(orientationRunnable, 500);
                    } else if (newOritaion != Configuration.ORIENTATION_LANDSCAPE) {
                        handler.removeCallbacks(orientationRunnable);
                        landscape = false;
                    }
                }
            };
        }
        orientationListener.enable();
    }


    private void resumePlayback() {
        if (videoView != null) {
            videoView.start();
            startTimer();
            AppLog.info(TAG, "2211play() nickName=" + nickName);
        }

        // The pause frame is hidden on resume even though onMediaBegin may also hide it.
        hideVideoPauseFrame();
    }

    public void onPause() {
        AppLog.warn(TAG, "onPause mVideoPlayerView = " + videoView);
        if (videoView == null) {
            return;
        }

        if (videoView == null) {
            return;
        }

        PlayerState mediaState = videoView.getCurrentState();
        AppLog.warn(TAG, "onPause mediaState = " + mediaState);
        // A playing video is paused. A Paused video with its foreground frame hidden goes through
        // showVideoPauseFrame(NONE). A video still preparing or buffering is stopped outright, and
        // any other state is left alone.
        if (mediaState == PlayerState.Playing) {
            pauseWithFrame(PauseFrameMode.NONE);
        } else if (mediaState == PlayerState.Paused) {
            if (pauseFrameView.getVisibility() != View.VISIBLE) {
                showVideoPauseFrame(PauseFrameMode.NONE);
            }
        } else if (mediaState == PlayerState.Prepared
                || mediaState == PlayerState.Preparing
                || mediaState == PlayerState.Buffering) {
            stopPlayback();
        }
    }

    /**
     * Always disables the orientation listener; the pause and the controller display happen only
     * while the video is playing.
     */
    private void pauseWithFrame(PauseFrameMode mode) {
        AppLog.warn(TAG, "pause");
        toggleOrientationListener(false);
        if (isPlaying()) {
            showVideoPauseFrame(mode);
            pauseVideo();
            if (mediaController != null) {
                mediaController.show();
            }
        }
    }

    /**
     * Pauses the player and switches the UI to the paused look, hiding the spinner, showing the
     * play button and stopping the progress loop.
     */
    private void pauseVideo() {
        if (videoView != null) {
            videoView.pause();
        }
        showLoading(false);
        showPlayButton(true);
        stopTimer();
        AppLog.info(TAG, "pause() nickName=" + nickName);
    }

    public boolean isPlaying() {
        if (videoView == null)
            return false;

        return videoView.isPlaying();
    }

    public boolean isPausedState() {
        if (videoView == null)
            return false;

        return videoView.isPaused();
    }

    /**
     * Shows the remaining time and a 0 to 100 progress value. For example, duration 20000 and
     * position 5000 give 15000 ms left, shown as "00:15", and progress 25. When the player is
     * Stopped, the method returns without touching the bar.
     */
    private void updateProgress() {
        int seekbarPosition = 0;
        if (videoView != null) {
            if (PlayerState.Stopped == videoView.getCurrentState()) {
                return;
            }
            int videoDuration = videoView.getDuration();
            int currentPos = videoView.getCurrentPosition();
            int mLeftTime = videoDuration - currentPos;
            if (mLeftTime < 0) {
                mLeftTime = 0;
            }
            setDuration(mLeftTime);

            // The first tick with a positive position while the cover is up hides the cover, the
            // spinner and the play button; this is the point where the cover gives way to the
            // video.
            if (currentPos > 0 && isCoverVisible() && !frameHideStarted) {
                frameHideStarted = true;
                resetPlaybackUi();
            }

            if (videoDuration > 0) {
                // Progress is a truncated percentage, and a zero duration leaves it at 0 rather
                // than dividing by zero.
                double doublePb = ((float) currentPos) / videoDuration;
                double chargePb = 100 * doublePb;
                seekbarPosition = (int) chargePb;
            }
        }
        setSeekBarProgress(seekbarPosition);
    }

    public void setDuration(int time) {
        if (durationText != null) {
            durationText.setText(formatDuration(time));
        }
    }

    public void setSeekBarProgress(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    /**
     * Removing the callback first keeps at most one pending post, and progressRunnable reschedules
     * itself every 100 ms until stopTimer.
     */
    private void startTimer() {
        stopTimer();
        handler.postDelayed(progressRunnable, 100);
    }

    private void stopTimer() {
        AppLog.warn(TAG, "stopTimer");
        handler.removeCallbacks(progressRunnable);
    }

    /**
     * Hiding uses INVISIBLE so the button keeps its layout space. Showing cancels any delayed
     * resetPlaybackRunnable.
     */
    private void showPlayButton(boolean show) {
        if (playButton != null) {
            playButton.setVisibility(show ? View.VISIBLE : INVISIBLE);
        }

        if (show) {
            handler.removeCallbacks(resetPlaybackRunnable);

            PlayerState mediaState = videoView.getCurrentState();
            AppLog.info(TAG, "showBtnPlay bShow=" + show + " nickName="
                    + nickName + " MediaState= " + mediaState + " video_url="
                    + videoUrl);
        }
    }

    private void showLoading(boolean isVisible) {
        // Returns early when the spinner is already in the requested state, so its rotation
        // animation is not restarted.
        if (isVisible == isLoadingShowing()) {
            return;
        }

        if (loadingLayout != null) {
            loadingLayout.setVisibility(isVisible ? View.VISIBLE : INVISIBLE);
        }

        if (loadingIcon != null) {
            if (isVisible) {
                loadingIcon.startAnimation(AnimationUtils.loadAnimation(getContext(),
                        AppResources.Anim.anim_rotate_community));
            } else {
                loadingIcon.clearAnimation();
            }
        }

        AppLog.info(TAG, "showLoadingView bShow=" + isVisible + " nickNmae="
                + nickName);

        // Showing the spinner always hides the play button.
        if (isVisible) {
            showPlayButton(false);
        }
    }

    private boolean isLoadingShowing() {
        return loadingLayout != null && loadingLayout.getVisibility() == VISIBLE;
    }

    /**
     * The listener is notified only when visibility actually changes. Showing the cover also
     * re-arms frameHideStarted for the next progress tick.
     */
    private void setCoverVisible(boolean isVisible) {
        boolean wasCoverVisible = isCoverVisible();

        if (thumbView != null) {
            thumbView.setVisibility(isVisible ? View.VISIBLE : INVISIBLE);
        }

        if (isVisible) {
            frameHideStarted = false;
        }

        if (wasCoverVisible != isVisible && coverListener != null) {
            if (isVisible) {
                coverListener.onCoverShown();
            } else {
                coverListener.onCoverHidden();
            }
        }
    }

    private boolean isCoverVisible() {
        return thumbView != null && thumbView.getVisibility() == VISIBLE;
    }

    private void resetPlaybackUi() {
        showPlayButton(false);
        showLoading(false);
        setCoverVisible(false);
    }

    /**
     * Self-rescheduling loop: each run updates the UI and then posts itself again through
     * startTimer.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            startTimer();
        }
    };

    /**
     * Adds 800 ms before integer division, so a remainder of 200 ms or more rounds up: 4200 gives
     * "00:05" and 4199 gives "00:04". Minutes are not capped, so 3725000 ms gives "62:05".
     */
    public String formatDuration(long millis) {
        long totalSeconds = (millis + 800) / DateUtils.SECOND_IN_MILLIS;
        long minute = totalSeconds / 60;

        long second = totalSeconds % 60;

        return String.format(Locale.getDefault(), "%02d:%02d", minute, second);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
    }

    /**
     * Told by setCoverVisible only when the cover's visibility changes, and never on a repeated
     * show or hide.
     */
    public interface CoverListener {
        void onCoverShown();

        void onCoverHidden();
    }
}
