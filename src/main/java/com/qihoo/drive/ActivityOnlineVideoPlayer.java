package com.qihoo.drive;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.drive.DrAccount.AccountManager;
import com.qihoo.dr.ShareVideo.ActivityLocalVideo;
import com.qihoo.dr.ShareVideo.VideoUtils;
import com.qihoo.dr.community.ResultForwardActivity;
import com.qihoo.dr.camera.DownloadCallback;
import com.qihoo.dr.camera.DownloadFileTask;
import com.qihoo.dr.videomask.LocalVideoMaskDataGetter;
import com.qihoo.dr.videomask.OnlineVideoMaskDataGetter;
import com.qihoo.dr.videomask.VideoMaskUtils;
import com.qihoo.dr.videomask.VideoMaskView;
import com.qihoo.dr.pojo.BaseResponse;
import com.qihoo.dr.pojo.Camera;
import com.qihoo.dr.pojo.CameraAP;
import com.qihoo.dr.pojo.GPSInfo;
import com.qihoo.dr.pojo.ICameraFileDownloadItem;
import com.qihoo.dr.pojo.TodoTask;
import com.qihoo.dr.pojo.Video;
import com.qihoo.dr.pojo.VideoDataTypeListItem;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.BroadcastUtils;
import com.qihoo.dr.utils.BroadcastUtils2;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.DensityUtils;
import com.qihoo.dr.utils.DialogUtils;
import com.qihoo.dr.utils.DirectoryConfig;
import com.qihoo.dr.utils.ImageUtil;
import com.qihoo.dr.utils.LocationHelper;
import com.qihoo.dr.utils.OrientationListener;
import com.qihoo.dr.utils.PermissionHelper;
import com.qihoo.dr.utils.SettingCommon;
import com.qihoo.dr.utils.ItemSizeUtils;
import com.qihoo.dr.utils.StatusBarUtils;
import com.qihoo.dr.utils.ToastUtil;
import com.qihoo.dr.utils.fresco.FrescoUtils;
import com.qihoo.dr.utils.fresco.ThumbDraweeView;
import com.qihoo.dr.utils.player.MediaInfo;
import com.qihoo.dr.utils.player.MessageListener;
import com.qihoo.dr.utils.player.PlayerControl;
import com.qihoo.dr.utils.player.PlayerControl2;
import com.qihoo.dr.utils.player.PlayerListener;
import com.qihoo.dr.utils.player.PlayerState;
import com.qihoo.dr.utils.player.VideoView;
import com.qihoo.dr.utils.pojo.LocalVideo;
import com.qihoo.dr.utils.analytics.StatAgentHelper;
import com.qihoo.dr.utils.ui.FullScreenHelper;
import com.qihoo.dr.utils.ui.TextLoadingDialog;
import com.qihoo.dr.utils.view.VideoMaskRootView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Activity hosting the player; it also receives camera connection events (registered in onCreate
 * for online videos only) and location fixes that startScreenShot requests so the saved JPEG can
 * be geotagged.
 */
public class ActivityOnlineVideoPlayer extends ResultForwardActivity implements View.OnClickListener, CameraCallback, LocationHelper.LocationCallback {

    private static final String LOG_TAG = "ActivityOnlineVideoPlayer";

    /**
     * Request code passed to the permission helper when a screenshot asks for fine location;
     * onRequestPermissionsResult only reacts to this code.
     */
    private static final int PERMISSION_REQ_CODE_SCREEN_SHOT = 3;

    /**
     * Action to repeat in onResume after a login broadcast has arrived; only doClickBtnShare
     * triggers anything there, and onResume resets the field to doNone each time.
     */
    private enum PendingAction {
        doNone, doClickBtnShare
    }

    /**
     * URI of the video now playing; it is the key for every lookup in videoList and changes on
     * next, previous and after a delete.
     */
    private String videoUri;
    private String tagName;
    private String tagId;

    private ThumbDraweeView thumbnailView;
    private MediaControllerEx mediaController;
    private VideoView videoView;
    private boolean hasThumbnail = false;
    /**
     * Duration and size captured in onMediaPrepared; share passes this object to the editor only
     * for online videos and null for local ones.
     */
    private MediaInfo mediaInfo = new MediaInfo();
    private View progressBar;
    private View progressBarLayout;
    private ScreenShotTask screenShotTask;
    private DeleteVideoTask deleteTask;
    private DownloadProgressDialog downloadProgressDialog;
    private DownloadFileTask downloadTask;
    private VideoEditHelper shareHelper;
    private Dialog errorDialog;
    private LocationHelper sensorHelper;
    private PermissionHelper screenShotPermissionHelper;
    /**
     * Read from the is_online_video extra; it selects the camera or local path for mask data,
     * deletion, download buttons, transitions, camera callbacks and the error dialogs.
     */
    private boolean isOnlineVideo;
    private Dialog deleteDialog;
    private BanmaClient cameraService;
    /**
     * Set in onPause and cleared in onResume; while set, resumeTodoTask skips the restart for
     * codes 1 to 4 but still clears the task.
     */
    private boolean paused = false;
    /**
     * Set in onStop and cleared in onStart; while set, the camera disconnect callbacks still
     * finish the activity but do not post the disconnect message.
     */
    private boolean stopped;
    /**
     * Becomes true when the enter transition ends, or at once when there is no transition;
     * onResume replays pending tasks only after that, so the first resume does not start a video
     * that is not loaded yet.
     */
    private boolean transitionFinished;
    private boolean needEnterAnim;
    /**
     * Pending resume action; its what code selects the case in resumeTodoTask, and arg1 holds a
     * playback position in milliseconds for codes 2, 4, 7 and 8.
     */
    private TodoTask todoTask;
    /**
     * Static handoff list filled by setSharedVideoList or setSharedVideoItems before the activity
     * starts; onCreate takes this same object as videoList, and finish clears it.
     */
    private static ArrayList<VideoDataTypeListItem> sharedVideoList;
    private ArrayList<VideoDataTypeListItem> videoList;
    /**
     * Set when sharing is disabled or the current camera is an intelligence camera; it stops
     * updateEditButtons from making the edit buttons visible again.
     */
    private boolean hardDecodeBlocked;
    /**
     * Turns player events into UI state: the loading overlay, controller visibility, enabling of
     * edit and share, the H.265 notice and auto-advance at the end of a video.
     */
    private PlayerListener mediaEventListener = new PlayerListener() {

        @Override
        public void onMediaPrepared() {
            AppLog.warn(LOG_TAG, "1329 onMediaPrepared ");
            // Recorded here because share forwards mediaInfo to the editor for online videos.
            mediaInfo.duration = videoView.getDuration();
            mediaInfo.videoWidth = videoView.getVideoWidth();
            mediaInfo.videoHeight = videoView.getVideoHeight();
            showProgressBar();
        }

        @Override
        public void onMediaBegin() {
            AppLog.warn(LOG_TAG, "1329 onMediaBegin mMediaController = " + mediaController);

            if (mediaController != null) {
                mediaController.showControls();
            }

            // Once playback begins the overlay becomes transparent and loses the touch blocker set
            // in onCreate, so later buffering shows the spinner without swallowing taps.
            progressBarLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
            progressBarLayout.setOnTouchListener(null);
            hideProgressBar();
            setControllerShown(true);
            // Edit and share become usable only after the current video actually starts, undoing
            // the disabling done by loadVideo for each new source.
            setEditButtonsEnabled(true);
            setShareButtonsEnabled(true);
            // The H.265 check runs each time playback begins, because isH265 can only be answered
            // after the player has opened the stream.
            showPlaybackDialog();
        }

        @Override
        public void onMediaBufferBegin() {
            AppLog.warn(LOG_TAG, "1329 onMediaBufferBegin ");
            showProgressBar();
        }

        @Override
        public void onMediaBufferEnd() {
            AppLog.warn(LOG_TAG, "1329 onMediaBufferEnd ");

            hideProgressBar();
            setControllerShown(true);

            if (mediaController != null) {
                mediaController.showControls();
            }
        }

        @Override
        public void onMediaEnd() {
            AppLog.warn(LOG_TAG, "1329 onMediaEnd ");

            hideProgressBar();

            // Reaching the end advances to the next list item; on the last one playNextVideo shows
            // the controller end state instead.
            playNextVideo();
        }

        @Override
        public void onMediaError(PlayerControl player, int what, int extra) {
            AppLog.warn(LOG_TAG, "1329 onMediaError what = " + what);
            ActivityOnlineVideoPlayer.this.onMediaError(player, what, extra);
        }

        @Override
        public void onMediaStopped() {
            AppLog.warn(LOG_TAG, "1329 onMediaStopped ");

            hideProgressBar();
            setControllerShown(true);
        }
    };

    /**
     * Receives the result of the player's own screenshot call; startScreenShot registers it only
     * on that path, and both results unregister it again.
     */
    MessageListener screenShotListener = new MessageListener() {
        @Override
        public void onScreenShotSuccess(String msg) {
            ActivityOnlineVideoPlayer.this.onScreenShotSuccess(msg);
        }

        @Override
        public void onScreenShotError(String msg) {
            ActivityOnlineVideoPlayer.this.onScreenShotError();
        }
    };
    /**
     * Controller visibility callbacks: the landscape title bar and share button are shown with the
     * controls only in full screen, but they are hidden on every hide regardless of mode.
     */
    private PlayerControl2 mediaControllerListener = new PlayerControl2() {

        @Override
        public void onShow() {
            if (fullScreen) {
                setLandTitleBarVisible(true);
                setLandShareButtonVisible(true);
            }
        }

        @Override
        public void onHide() {
            if (fullScreen) {
                StatusBarUtils.setStatusBarVisible(ActivityOnlineVideoPlayer.this, false);
                // Hides the system bars again after the controls fade while in full screen.
                rootViewHelper.scheduleHide();
            }
            setLandTitleBarVisible(false);
            setLandShareButtonVisible(false);
        }
    };
    boolean fullScreen = false;
    private View titleBar;
    private View landTitleBar;
    private View shareButton;
    private View editButton;
    private View landShareButton;
    private View landEditButton;
    private FullScreenHelper rootViewHelper;
    /**
     * Delayed loading check posted by showProgressBarDelayed; it shows the overlay only if the
     * player is still preparing, prepared or buffering when it fires, so short loads never flash
     * the spinner.
     */
    private Runnable progressRunnable = new Runnable() {

        @Override
        public void run() {
            if (progressBar != null) {
                // Drops any other queued copy so at most one check is pending.
                progressBar.removeCallbacks(progressRunnable);
            }

            PlayerState mediaState = videoView.getCurrentState();
            if (PlayerState.Buffering == mediaState || PlayerState.Preparing == mediaState
                    || PlayerState.Prepared == mediaState) {
                showProgressBar();
            }
        }
    };
    private PendingAction pendingAction;
    private boolean needRefreshList = false;
    /**
     * One-shot receiver: it unregisters itself on the first broadcast and only marks
     * accountLoggedIn when the account manager reports a login; onResume then repeats the pending
     * action.
     */
    private BroadcastReceiver accountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BroadcastUtils.unregisterReceiver(ActivityOnlineVideoPlayer.this, this);

            if (!AccountManager.getInstance().isLoggedIn()) {
                return;
            }

            accountLoggedIn = true;
        }
    };
    private boolean accountLoggedIn = false;
    private OrientationListener orientationListener;
    private UserGuideOverlay userGuideWindow;

    /**
     * Copies the list in reverse into a new static list; a null or empty argument leaves the
     * previous list untouched. Example: [A, B, C] is stored as [C, B, A], so playNextVideo moves
     * from C toward A.
     */
    public static void setSharedVideoList(List<VideoDataTypeListItem> list) {
        if (list != null && list.size() > 0) {
            // Clearing the old list also empties it for any player that still holds it as
            // videoList.
            if (null != sharedVideoList) {
                sharedVideoList.clear();
            }

            // stored in reverse order
            sharedVideoList = new ArrayList<VideoDataTypeListItem>();
            for (int i = list.size() - 1; i >= 0; --i) {
                sharedVideoList.add(list.get(i));
            }
        }

    }

    /**
     * Wraps each local video as a list item whose URI and mask data URL are both the file path, so
     * isVideoMaskSupported checks for mask data at that path; a null or empty argument keeps the
     * previous list, and order is kept as given.
     */
    public static void setSharedVideoItems(List<LocalVideo> localVideoList) {
        if (localVideoList == null || localVideoList.size() <= 0) {
            return;
        }
        if (null != sharedVideoList) {
            sharedVideoList.clear();
        }
        sharedVideoList = new ArrayList<>();
        for (LocalVideo item : localVideoList) {
            VideoDataTypeListItem videoItem = new VideoDataTypeListItem();
            videoItem.setUri(item.getPath());
            videoItem.videoMaskDataUrl = item.getPath();
            sharedVideoList.add(videoItem);
        }
    }

    /**
     * Overlay drawing mask data over the video; created in initVideoMask and pointed at each new
     * source by refreshVideoMask.
     */
    private VideoMaskView videoMaskController;
    private CheckBox videoMaskSwitcher;
    private CheckBox landVideoMaskSwitcher;
    private View videoMaskSwitcherLayout;
    /**
     * Must run after initVideoView, because the data getter wraps the view's media player. The
     * mask starts disabled, and the portrait and landscape switchers are kept in step so either
     * one toggles the same overlay.
     */
    private void initVideoMask() {
        videoMaskController = new VideoMaskView((VideoMaskRootView) this.findViewById(R.id.video_mask));
        videoMaskController.setEnabled(false);
        OnlineVideoMaskDataGetter videoMaskDataGetter;
        // Online and local videos read mask data through different getters over the same player.
        if (isOnlineVideo) {
            videoMaskDataGetter = new OnlineVideoMaskDataGetter(videoView.getMediaPlayer());
        } else {
            videoMaskDataGetter = new LocalVideoMaskDataGetter(videoView.getMediaPlayer());
        }
        videoMaskController.setController(videoMaskDataGetter);
        videoMaskSwitcher = (CheckBox) this.findViewById(R.id.btn_video_mask);
        videoMaskSwitcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                // the tag marks a change mirrored from the other switcher
                Boolean justChangedStatus = (Boolean) view.getTag();
                // The tag is reset right away so only the single mirrored change is skipped.
                view.setTag(false);
                AppLog.warn(LOG_TAG, "mVideoMaskSwitcher onCheckedChanged isChecked = " + isChecked + " justChangedStatus = " + justChangedStatus);
                // A real user change applies the mask, then flags the landscape switcher so its
                // listener ignores the mirrored setChecked instead of bouncing the change back
                // here.
                if (justChangedStatus == null || !justChangedStatus) {
                    AppLog.warn(LOG_TAG, "mVideoMaskSwitcher onCheckedChanged do switch");
                    if (isChecked) {
                        ActivityOnlineVideoPlayer.this.showVideoMask();
                    } else {
                        ActivityOnlineVideoPlayer.this.hideVideoMask();
                    }
                    landVideoMaskSwitcher.setTag(true);
                    landVideoMaskSwitcher.setChecked(isChecked);
                }
            }
        });

        landVideoMaskSwitcher = (CheckBox) this.findViewById(R.id.btn_video_mask_landscape);
        landVideoMaskSwitcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                Boolean justChangedStatus = (Boolean) view.getTag();
                view.setTag(false);
                AppLog.warn(LOG_TAG, "mVideoMaskSwitcherLand onCheckedChanged isChecked = " + isChecked + " justChangedStatus = " + justChangedStatus);
                if (justChangedStatus == null || !justChangedStatus) {
                    // A change made on the landscape switcher also keeps the landscape title bar
                    // visible.
                    ActivityOnlineVideoPlayer.this.setLandTitleBarVisible(true);
                    AppLog.warn(LOG_TAG, "mVideoMaskSwitcherLand onCheckedChanged do switch");
                    if (isChecked) {
                        ActivityOnlineVideoPlayer.this.showVideoMask();
                    } else {
                        ActivityOnlineVideoPlayer.this.hideVideoMask();
                    }
                    // Flags the portrait switcher so the mirrored change is not applied a second
                    // time.
                    videoMaskSwitcher.setTag(true);
                    videoMaskSwitcher.setChecked(isChecked);
                }
            }
        });

        videoMaskSwitcherLayout = this.findViewById(R.id.video_mask_switcher_layout);

        // Applies the initial mask and switcher visibility for the first video.
        refreshVideoMask();
    }

    /**
     * Called after each source change: when mask data is supported it points the mask at the new
     * data and shows both switchers, otherwise it hides the mask and the switchers.
     */
    private void refreshVideoMask() {
        String videoMaskDataUrl = getVideoMaskDataUrl();
        if (isVideoMaskSupported(videoMaskDataUrl)) {
            videoMaskController.onSourceChanged(videoMaskDataUrl);
            videoMaskSwitcherLayout.setVisibility(View.VISIBLE);
            // Posted so the guide is measured only after the switcher layout has become visible.
            videoMaskSwitcherLayout.post(new Runnable() {
                @Override
                public void run() {
                    showUserGuideIfNeeded();
                }
            });
            landVideoMaskSwitcher.setVisibility(View.VISIBLE);
            // Keeps the mask on across videos when the user left the switcher checked.
            if (videoMaskSwitcher.isChecked() && !videoMaskController.isVisible()) {
                showVideoMask();
            }
        } else {
            hideVideoMask();
            findViewById(R.id.video_mask_switcher_layout).setVisibility(View.GONE);
            landVideoMaskSwitcher.setVisibility(View.GONE);
        }
    }

    private void showVideoMask() {
        if (videoMaskController != null) {
            videoMaskController.show();
        }
    }

    private void hideVideoMask() {
        if (videoMaskController != null) {
            videoMaskController.hide();
        }
    }

    /**
     * Builds the UI, reads the intent, sets up controller and player, then starts loading either
     * at the end of the enter transition or after a 500 ms delay, and finally applies landscape
     * and share restrictions.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        // Kept on for the whole life of the window.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The same transition serves entering and returning; finishAfterTransition uses the return
        // only for local videos.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Transition transition = TransitionInflater.from(this).inflateTransition(R.transition.change_video_transform);
            window.setSharedElementEnterTransition(transition);
            window.setSharedElementsUseOverlay(true);
            window.setSharedElementReturnTransition(transition);
        }

        this.setContentView(R.layout.activity_online_video_player);
        CommonUtils.setStatusBarBgTransparent(this.getWindow(), this, false);
        this.findViewById(R.id.btn_screen_shots).setOnClickListener(this);
        this.findViewById(R.id.btn_land_screen_shots).setOnClickListener(this);
        this.editButton = this.findViewById(R.id.btn_video_edit);
        this.editButton.setOnClickListener(this);
        this.landEditButton = this.findViewById(R.id.btn_land_video_edit);
        this.landEditButton.setOnClickListener(this);
        this.findViewById(R.id.btn_delete).setOnClickListener(this);
        this.findViewById(R.id.btn_land_delete).setOnClickListener(this);
        this.findViewById(R.id.btn_download).setOnClickListener(this);
        this.findViewById(R.id.btn_land_download).setOnClickListener(this);
        this.shareButton = this.findViewById(R.id.btn_share);
        this.shareButton.setOnClickListener(this);
        this.landShareButton = this.findViewById(R.id.btn_land_share);
        this.landShareButton.setOnClickListener(this);
        this.thumbnailView = (ThumbDraweeView) this.findViewById(R.id.VideoPreview_thumbnail);
        ItemSizeUtils.ItemSize itemSize = new ItemSizeUtils.ItemSize();
        itemSize.itemWidth = this.getResources().getDisplayMetrics().widthPixels;
        // The thumbnail is sized to the screen width at the view's aspect ratio; for example 1080
        // px wide at a ratio of 1.5 gives 720 px high.
        itemSize.itemHeight = (int) ((float) itemSize.itemWidth / this.thumbnailView.getAspectRatio());
        this.videoList = sharedVideoList;
        Intent intent = this.getIntent();
        if (intent != null) {
            try {
                this.needEnterAnim = intent.getBooleanExtra("ARG_IS_NEED_ANIM", false);
                // A Url extra marks a network source loaded as given; otherwise the Path extra is
                // taken as a local file and turned into a file URI.
                if (intent.getStringExtra("Url") != null) {
                    this.videoUri = intent.getStringExtra("Url");
                    this.thumbnailView.setImageURIWithSize(Uri.parse(this.videoUri), itemSize.itemWidth, itemSize.itemHeight);
                } else {
                    this.videoUri = intent.getStringExtra("Path");
                    this.thumbnailView.setImageURIWithSize(FrescoUtils.toFileUri(this.videoUri), itemSize.itemWidth, itemSize.itemHeight);
                }

                this.tagName = intent.getStringExtra("ARG_TAG_NAME");
                this.tagId = intent.getStringExtra("ARG_TAG_ID");
                this.cameraService = DrApplication.getInstance().getCameraSession();
                this.isOnlineVideo = intent.getBooleanExtra("is_online_video", false);
                this.hasThumbnail = intent.getBooleanExtra("has_thumbnail", false);
                // The static list wins; the parcelable list in the intent is only a fallback.
                if (this.videoList == null) {
                    this.videoList = intent.getParcelableArrayListExtra("ART_VIDEO_LIST");
                }

                AppLog.warn("onCreate", "isOnLineVideo = " + this.isOnlineVideo);
            } catch (Exception ex) {
                // Failures while reading extras are only logged, so the fields keep their
                // defaults.
                AppLog.warn("ActivityOnlineVideoPlayer", "Intent ", ex);
            }
        }

        this.initRootViewHelper();
        this.findViewById(R.id.btn_back).setOnClickListener(this);
        this.findViewById(R.id.btn_back_land).setOnClickListener(this);
        this.titleBar = this.findViewById(R.id.titlebar);
        this.landTitleBar = this.findViewById(R.id.titlebar_land);
        this.setDownloadButtonsVisible(this.isOnlineVideo);
        this.progressBar = this.findViewById(R.id.PageAlbumVideo_progressBar);
        this.progressBarLayout = this.findViewById(R.id.progress_bar_layout);
        // Swallows every touch while the loading overlay is up; onMediaBegin removes this
        // listener.
        this.progressBarLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        // The controller is set up first because initVideoView hands it to the player and takes
        // its touch listener.
        this.initMediaController();
        this.findViewById(R.id.VideoView_Layout).setOnTouchListener(this.mediaController.getVideoViewOnTouchListener());
        this.initVideoView();
        // Only local videos that asked for an enter animation wait for the shared-element
        // transition; loadVideo then runs once when it ends.
        if (this.needEnterAnim && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !this.isOnlineVideo) {
            this.getWindow().getSharedElementEnterTransition().addListener(new Transition.TransitionListener() {
                @Override
                public void onTransitionEnd(Transition transition) {
                    if (!ActivityOnlineVideoPlayer.this.transitionFinished) {
                        ActivityOnlineVideoPlayer.this.transitionFinished = true;
                        ActivityOnlineVideoPlayer.this.loadVideo(false);
                    }
                }

                @Override
                public void onTransitionStart(Transition transition) {
                }

                @Override
                public void onTransitionCancel(Transition transition) {
                }

                @Override
                public void onTransitionPause(Transition transition) {
                }

                @Override
                public void onTransitionResume(Transition transition) {
                }
            });
        } else {
            // Without a transition the thumbnail is hidden and loading starts after 500 ms.
            this.thumbnailView.setVisibility(View.INVISIBLE);
            this.transitionFinished = true;
            this.videoView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ActivityOnlineVideoPlayer.this.loadVideo(false);
                }
            }, 500L);
        }

        // Starting in landscape goes straight to full screen.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.setTitleBarVisible(false);
            if (this.mediaController != null) {
                this.mediaController.updateForOrientation();
            }

            this.setFullScreenMode(true);
        }

        // Share and edit are hidden for good here; setShareButtonVisible and updateEditButtons
        // check the same conditions so they never show them again.
        if (CommonUtils.isShareDisabled(this)) {
            this.shareButton.setVisibility(View.GONE);
            this.landShareButton.setVisibility(View.GONE);
            this.editButton.setVisibility(View.GONE);
            this.landEditButton.setVisibility(View.GONE);
            this.hardDecodeBlocked = true;
        }
        if (this.isOnlineVideo) {
            // Only online playback listens for camera connection changes; onDestroy removes the
            // callback in every case.
            DrApplication.getInstance().addCameraConnectCallback(this);
            DrApplication.getInstance();
            if (DrApplication.isCurrentCameraIntelligence()) {
                this.shareButton.setVisibility(View.GONE);
                this.landShareButton.setVisibility(View.GONE);
                this.editButton.setVisibility(View.GONE);
                this.landEditButton.setVisibility(View.GONE);
                this.hardDecodeBlocked = true;
            }
        }
        this.updateEditButtons();
        // edit and share stay disabled until onMediaBegin enables them for the current video; loadVideo
        // disables them again for each new one.
        this.setEditButtonsEnabled(false);
        this.setShareButtonsEnabled(false);
        initVideoMask();
        this.showProgressBar();
        AppLog.info("ActivityOnlineVideoPlayer", "onCreate");
    }

    /**
     * Shows the mask guide once, tracked by a saved flag, but never when sharing is disabled. It
     * forces portrait so the guide lines up with the portrait layout, then shows it after a delay.
     */
    private void showUserGuideIfNeeded() {
        if (CommonUtils.isShareDisabled(this)) {
            return;
        }
        try {
            if (!SettingCommon.getConfigBoolean(this, "HAS_SHOW_VIDEO_PLAYER_USER_GUIDE", false)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                puhlsLayoutDelayed();
            }
        } catch (Throwable e) {
            AppLog.warn(LOG_TAG, "showUserGuideIfNeed", e);
        }
    }

    /**
     * Waits 800 ms, then builds the overlay below the video area. The guide is shown and the flag
     * saved only when the padding is positive; dismissing the guide releases the portrait request.
     */
    private void puhlsLayoutDelayed() {
        videoMaskSwitcherLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                userGuideWindow = new UserGuideOverlay(ActivityOnlineVideoPlayer.this, findViewById(R.id.root_view));
                View rootView = LayoutInflater.from(ActivityOnlineVideoPlayer.this).inflate(R.layout.video_player_video_mask_guide, null);
                int videoMaskGuidePadding = getVideoMaskGuidePaddingTop();
                if (videoMaskGuidePadding > 0) {
                    // Example: a 1080 px wide screen at the default 1.77 ratio gives a 610 px
                    // video height, to which the title bar height is added and 6 dp taken off.
                    int padding = videoMaskGuidePadding + getResources().getDimensionPixelSize(R.dimen.immersed_titlebar_height_normal) - (int) DensityUtils.dp2px(ActivityOnlineVideoPlayer.this, 6.0F);
                    rootView.setPadding(0, padding, 0, 0);

                    userGuideWindow.setDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            restoreOrientation();
                        }
                    });
                    userGuideWindow.showGuideView(getWindow().getDecorView(), rootView);
                    SettingCommon.setConfigBoolean(ActivityOnlineVideoPlayer.this, "HAS_SHOW_VIDEO_PLAYER_USER_GUIDE", true);
                }
            }
        }, 800);
    }

    /**
     * Height of the portrait video area, screen width divided by the aspect ratio, with 1.77 used
     * when there is no view or the ratio is not positive; any error returns -1, which makes the
     * guide skip.
     */
    private int getVideoMaskGuidePaddingTop() {
        try {
            float aspectRatio = videoView != null ? videoView.getAspectRatio() : 1.77F;
            if (aspectRatio <= 0) {
                aspectRatio = 1.77F;
            }
            return (int) (getResources().getDisplayMetrics().widthPixels / aspectRatio);
        } catch (Throwable e) {
            AppLog.warn(LOG_TAG, "getVideoMaskGuidePaddingTop", e);
            return -1;
        }
    }

    /**
     * An empty URL means no mask. Online support depends on the camera session; local support
     * depends on whether the mask data file exists.
     */
    private boolean isVideoMaskSupported(String videoMaskDataUrl) {
        boolean retVal = false;
        if (!TextUtils.isEmpty(videoMaskDataUrl)) {
            if (isOnlineVideo) {
                retVal = DrApplication.getInstance().getCameraSession().supportsVideoMask();
                AppLog.warn(LOG_TAG, "isSupportVideoMask isOnlineVideo ret = " + retVal);
            } else {
                retVal = LocalVideoMaskDataGetter.isVideoMaskDataFileExists(videoMaskDataUrl);
                AppLog.warn(LOG_TAG, "isSupportVideoMask isLocalVideo ret = " + retVal);
            }
        }
        AppLog.warn(LOG_TAG, "isSupportVideoMask videoMaskDataUrl = " + videoMaskDataUrl + " ret = " + retVal);
        return retVal;
    }

    /**
     * Only local videos not blocked by share settings get edit buttons, shown when the editor
     * supports this device and hidden otherwise.
     */
    private void updateEditButtons() {
        if (this.isOnlineVideo) {
            return;
        }

        if (this.hardDecodeBlocked) {
            return;
        }

        if (VideoEditHelper.isSupportVideoEdit()) {
            this.editButton.setVisibility(View.VISIBLE);
            this.landEditButton.setVisibility(View.VISIBLE);
        } else {
            this.editButton.setVisibility(View.GONE);
            this.landEditButton.setVisibility(View.GONE);
        }

    }

    /**
     * Dispatches by view id; every action has a portrait and a landscape button mapped to the same
     * handler. Edit opens the editor with transcoding forced, share asks for transcoding only when
     * the stream is H.265.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_back) {
            this.handleBack();
        } else if (id == R.id.btn_back_land) {
            this.handleBack();
        } else if (id != R.id.btn_screen_shots && id != R.id.btn_land_screen_shots) {
            if (id != R.id.btn_video_edit && id != R.id.btn_land_video_edit) {
                if (id != R.id.btn_delete && id != R.id.btn_land_delete) {
                    if (id == R.id.btn_download || id == R.id.btn_land_download) {
                        this.toggleDownload();
                    } else if (id == R.id.btn_share || id == R.id.btn_land_share) {
                        this.share(true, isHardDecodeRequired());
                    }
                } else {
                    this.confirmDelete();
                }
            } else {
                StatAgentHelper.onEvent(this, "Edit_Video");
                this.share(false, true);
            }
        } else {
            this.onScreenShotClicked(view);
        }

    }

    /**
     * returns true when the user guide was showing and got dismissed, or in full screen, so
     * onKeyDown consumes the key. In full screen it just asks for portrait.
     */
    private boolean handleBack() {
        if (this.fullScreen) {
            // The orientation listener is armed before portrait is requested so that a later turn
            // to landscape can release the request again.
            setOrientationLock(true);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return true;
        } else if (userGuideWindow != null && userGuideWindow.dismissIfShowing()) {
            return true;
        } else {
            this.finishAfterTransition();
        }
        return false;
    }

    /**
     * Full-screen button handler: forces landscape, with the orientation listener armed in the
     * same way as handleBack.
     */
    private void setLandscape() {
        setOrientationLock(true);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * Finds the current URI in the list and loads the following non-null item from its start,
     * refreshing edit buttons and the mask. When the current item is last it shows the controller
     * end state and a cached last-one message. A null list, or a URI not in the list, does
     * nothing.
     */
    private void playNextVideo() {
        AppLog.warn("ActivityOnlineVideoPlayer", "onClickBtnNext");
        String currUri = this.videoUri;
        Iterator<VideoDataTypeListItem> it = null;
        if (this.videoList == null) {
            return;
        }

        for (it = this.videoList.iterator(); it.hasNext(); ) {
            VideoDataTypeListItem item = it.next();
            if (item == null) {
                continue;
            }
            String itemUrl = item.getUri();
            if (itemUrl == null || !itemUrl.equals(currUri)) {
                continue;
            } else {
                if (it.hasNext()) {
                    AppLog.warn("ActivityOnlineVideoPlayer", "onClickBtnNext hasNext");
                    VideoDataTypeListItem nextItem = it.next();
                    if (nextItem == null) {
                        continue;
                    } else {
                        this.videoUri = nextItem.getUri();
                        // Stops the old stream before loadVideo sets the new source.
                        this.videoView.stopPlayback();
                        this.loadVideo(true);
                        updateEditButtons();
                        refreshVideoMask();
                    }
                } else {
                    AppLog.warn("ActivityOnlineVideoPlayer", "onClickBtnNext noNext");
                    DrApplication.saveCacheCode(R.string.ID_last_one_yet);
                    this.setControllerShown(true);
                    if (this.mediaController != null) {
                        this.mediaController.showEndState();
                    }
                }
            }
        }
    }

    /**
     * Walks the list remembering the last non-null URI seen; on reaching the current URI it loads
     * that previous one, or posts the first-one message. Example: [A, B, C] with B current loads
     * A. It is only wired to the controller when the list has more than one item.
     */
    private void playPreviousVideo() {
        String currUri = this.videoUri;
        String prevUri = null;
        Iterator<VideoDataTypeListItem> it = this.videoList.iterator();
        while (it.hasNext()) {
            VideoDataTypeListItem item = it.next();
            if (item == null) {
                continue;
            }

            String itemUrl = item.getUri();
            if (itemUrl == null) {
                continue;
            } else {
                if (itemUrl.equals(currUri)) {
                    if (prevUri == null) {
                        DrApplication.saveCacheCode(R.string.ID_first_one_yet);
                    } else {
                        this.videoUri = prevUri;
                        this.videoView.stopPlayback();
                        this.loadVideo(true);
                        updateEditButtons();
                        refreshVideoMask();
                    }
                }
                prevUri = itemUrl;
            }
        }
    }

    /**
     * Saves how to resume before downloading: while playing, task 3 is stored and playback paused,
     * and that case falls through to the Paused break; when paused, no task is stored; in any
     * other state task 4 keeps the position and playback stops. resumeTodoTask replays it when the
     * download ends.
     */
    private void toggleDownload() {
        if (null != this.videoView) {
            switch (this.videoView.getCurrentState()) {
                case Playing: {
                    TodoTask task = new TodoTask();
                    task.what = 3;
                    this.setPendingTask(task);
                    this.videoView.pause();
                }
                case Paused:
                    break;
                default:
                    int position = this.videoView.getCurrentPosition();
                    TodoTask task = new TodoTask();
                    task.what = 4;
                    task.arg1 = position;
                    this.setPendingTask(task);
                    this.videoView.stopPlayback();
            }
        }
        this.startDownload(this.videoUri);
    }

    private void initMediaController() {
        this.mediaController = (MediaControllerEx) this.findViewById(R.id.media_controller);
        this.mediaController.setOnMediaControllerListenter(this.mediaControllerListener);
        // Prev and next are offered only for lists with more than one video; otherwise both
        // buttons are hidden.
        if (this.videoList != null && this.videoList.size() > 1) {
            this.mediaController.setPrevNextListeners(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityOnlineVideoPlayer.this.playNextVideo();
                    // Keeps the controls up for 3000 ms after a skip.
                    ActivityOnlineVideoPlayer.this.mediaController.showWithTimeout(3000);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityOnlineVideoPlayer.this.playPreviousVideo();
                    ActivityOnlineVideoPlayer.this.mediaController.showWithTimeout(3000);
                }
            });
        } else {
            this.mediaController.setPrevButtonVisible(false);
            this.mediaController.setNextVisible(false);
        }

        // Tapping full screen requests landscape; the switch itself happens in
        // onConfigurationChanged.
        this.mediaController.setFullScreenClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setLandscape();
            }
        });
        this.mediaController.setFullScreen(false);

    }


    private void showPlaybackDialog() {
        // For H.265 streams an explanation dialog may appear; it is shown in portrait, and
        // cancelling or dismissing it shows the soft-decode tip and releases the orientation. With
        // no dialog the tip is checked right away.
        if (isHardDecodeRequired()) {
            Dialog h265Dialog = H265ExplainDialog.showIfNeeded(this);
            if (h265Dialog != null) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                h265Dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        showHardDecodeTips();
                        restoreOrientation();
                    }
                });
                h265Dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        showHardDecodeTips();
                        restoreOrientation();
                    }
                });
            } else {
                showHardDecodeTips();
            }
        }
    }

    private void restoreOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * The tip appears only when the player fell back to soft decoding.
     */
    private void showHardDecodeTips() {
        if (isHardDecodeUnsupported()) {
            ToastUtil.showToastById(this, R.string.unsupport_h265_harddecode_tips, Toast.LENGTH_LONG);
        }
    }


    /**
     * Connects the player to the controller and the event listener. Codec style is 2 below Jelly
     * Bean and 1 otherwise; startScreenShot reads it back to choose a capture method. Online
     * sources get cache level 0.
     */
    private void initVideoView() {
        this.videoView = (VideoView) this.findViewById(R.id.PageAlbumVideo_VideoView);
        this.videoView.setMediaController(this.mediaController);
        this.videoView.setOnMediaListener(this.mediaEventListener);
        this.videoView.setOnTouchListener(this.mediaController.getVideoViewOnTouchListener());
        int codecStyle = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ? 2 : 1;
        this.videoView.setCodecStyle(codecStyle);

        if (this.isOnlineVideo) {
            this.videoView.setCacheLevel(0);
        }

        // Posted so the controller reads the play state after the view is attached.
        this.videoView.post(new Runnable() {
            @Override
            public void run() {
                if (ActivityOnlineVideoPlayer.this.mediaController != null) {
                    ActivityOnlineVideoPlayer.this.mediaController.initPlayState();
                }

            }
        });
    }

    /**
     * The instanceof test is false only when videoView is null, which yields 2 and so makes
     * startScreenShot use the frame extraction path.
     */
    private int getCodecStyle() {
        return this.videoView instanceof VideoView ? this.videoView.getCodecStyle() : 2;
    }

    /**
     * Opens the editor with the current video, its mask data URL and the switcher state; the class
     * name tells the editor which screen to return to, and mediaInfo is sent only for online
     * videos. The player finishes when the editor was started.
     */
    private void share(boolean fromShare, boolean needTranscode) {
        if (this.shareHelper == null) {
            this.shareHelper = new VideoEditHelper();
        }
        String videoMaskDataUrl = getVideoMaskDataUrl();
        boolean showMask = videoMaskSwitcher.isChecked();
        if (this.shareHelper.startVideoEditActivity(this, this.videoUri, this.tagName, this.tagId, this.isOnlineVideo ? ActivityMain.class.getName() : ActivityLocalVideo.class.getName(), null, this.isOnlineVideo ? this.mediaInfo : null, needTranscode, videoMaskDataUrl, showMask)) {
            this.finishAfterTransition();
        }

    }

    /**
     * Mask data URL of the current list item, or null when the URI is not in the list.
     */
    private String getVideoMaskDataUrl() {
        Video video = findVideoItem(videoUri);
        if (video != null) {
            return video.videoMaskDataUrl;
        }
        return null;
    }

    /**
     * Results are handed to the edit helper, which decides whether the player should close.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (shareHelper != null) {
            if (shareHelper.handleActivityResult(requestCode, resultCode, intent)) {
                finish();
            }
        }
    }

    private void initScreenShotHelper() {
        if (this.sensorHelper == null) {
            this.sensorHelper = new LocationHelper(this.getApplicationContext());
        }
    }

    /**
     * Asks for fine location first; the screenshot starts once the helper reports the permission
     * is available.
     */
    private void onScreenShotClicked(View view) {
        if (screenShotPermissionHelper == null) {
            screenShotPermissionHelper = new PermissionHelper(this);
        }
        screenShotPermissionHelper.requestFineLocation(
                new Runnable() {
                    @Override
                    public void run() {
                        startScreenShot();
                    }
                }, PERMISSION_REQ_CODE_SCREEN_SHOT);
        AppLog.info("ActivityOnlineVideoPlayer", "onClickSrceenShots");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Both the granted and the denied callbacks take the screenshot, so a refusal only loses
        // the geotag.
        if (requestCode == PERMISSION_REQ_CODE_SCREEN_SHOT) {
            if (screenShotPermissionHelper != null) {
                screenShotPermissionHelper.onPermissionResult(requestCode, permissions, grantResults, new Runnable() {
                    @Override
                    public void run() {
                        startScreenShot();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        startScreenShot();
                    }
                });
            }
        }
    }

    /**
     * Refuses while the player is loading. Otherwise it asks for a location fix, cancels any
     * earlier capture, disables every action until a result arrives and picks a method: the
     * player's own screenshot when codec style is 0 or 1 and playback is running or paused, else
     * frame extraction on a background task.
     */
    private void startScreenShot() {
        PlayerState mediaState = this.videoView.getCurrentState();
        AppLog.warn(LOG_TAG, "startScreenShots mediaState = " + mediaState);
        if (mediaState == PlayerState.Buffering || mediaState == PlayerState.Preparing || mediaState == PlayerState.Prepared) {
            ToastUtil.showToastById(this, R.string.video_clip_error_tips_buffing);
        } else {
            this.initScreenShotHelper();
            this.sensorHelper.requestLocation(this);
            // Cancelling re-enables actions, so it must run before they are disabled below.
            this.cancelScreenShot();
            this.setAllActionsEnabled(false);
            String filePath = this.createScreenShotPath();
            int codeStyle = this.getCodecStyle();
            boolean hardDecodeEnabled;
            if ((codeStyle == 0 || codeStyle == 1) && (this.videoView.isPlaying() || this.videoView.isPaused())) {
                hardDecodeEnabled = true;
            } else {
                hardDecodeEnabled = false;
            }

            if (hardDecodeEnabled) {
                this.videoView.setOnMediaScreenShotListenter(this.screenShotListener);
                this.videoView.getMediaPlayer().takeScreenshot(filePath);
            } else {
                this.screenShotTask = new ScreenShotTask();
                this.screenShotTask.setFilePath(filePath);
                this.screenShotTask.execute(new String[0]);
            }
        }
    }

    /**
     * Common end of both capture paths: unregisters the listener, re-enables actions, adds the
     * file to the gallery and writes the geotag on a separate thread because writeGeoTag may wait
     * about three seconds.
     */
    private void onScreenShotSuccess(final String msg) {
        this.videoView.setOnMediaScreenShotListenter(null);
        this.screenShotTask = null;
        this.setAllActionsEnabled(true);
        ImageUtil.updateGallery(this, msg);
        DrApplication.saveCacheCode(R.string.screen_shot_ok);
        (new Thread(new Runnable() {
            @Override
            public void run() {
                writeGeoTag(msg);
            }
        })).start();
        AppLog.info("ActivityOnlineVideoPlayer", "onScreenShotsSuccess()");
    }

    /**
     * Error end of both capture paths; it restores the buttons and posts a failure message.
     */
    private void onScreenShotError() {
        this.videoView.setOnMediaScreenShotListenter(null);
        this.screenShotTask = null;
        this.setAllActionsEnabled(true);
        DrApplication.saveCacheCode(R.string.screen_shot_fail);
        AppLog.info("ActivityOnlineVideoPlayer", "onScreenShotsError()");
    }

    /**
     * Creates the DCIM directory if needed and names the file after the current time in
     * milliseconds with a .jpg suffix, appended directly to the directory string.
     */
    private String createScreenShotPath() {
        String dir = DirectoryConfig.getInstance().getDcimDir();
        File dirFile = new File(dir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }

        String fileName = "" + System.currentTimeMillis() + ".jpg";
        return dir + fileName;
    }

    /**
     * Runs on the ScreenShotTask thread. Extracts the frame at the current position, writes it as
     * a JPEG at quality 100 and geotags it; returns true only when the file was written.
     */
    private boolean doScreenShot(String filePath) {
        AppLog.info("ActivityOnlineVideoPlayer", "doScreenShots start");
        Bitmap bitmap = null;

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Camera streams over http need the session cookie, sent as Session=<session> in a
            // Cookie header.
            if (this.videoUri.startsWith("http://")) {
                Map<String, String> requestHeaders = new HashMap<String, String>();
                requestHeaders.put("Cookie", "Session=" + this.cameraService.getSession());
                retriever.setDataSource(this.videoUri, requestHeaders);
            } else {
                retriever.setDataSource(this.videoUri);
            }

            // The position is in milliseconds and the retriever takes microseconds, so 12,345 ms
            // becomes 12,345,000.
            bitmap = retriever.getFrameAtTime((long) this.videoView.getCurrentPosition() * 1000L, 2);

        } catch (Exception ex) {
            AppLog.warn(LOG_TAG, "doScreenShots ", ex);
            return false;
        } finally {
            try {
                // The retriever is released whether extraction worked or not.
                retriever.release();
            } catch (Exception ex) {
                AppLog.warn(LOG_TAG, "doScreenShots ", ex);
            }
        }

        if (bitmap == null) {
            return false;
        }

        FileOutputStream fos = null;
        File file = null;

        try {
            file = new File(filePath);
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            fos = null;
            // the written file is kept from here on
            file = null;

            writeGeoTag(filePath);
            return true;
        } catch (Exception ex) {
            // cleanup is done in finally
        } finally {
            // The bitmap is recycled on every path; a partly written file is deleted because file
            // is still set when an exception skipped the reset above.
            bitmap.recycle();
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ex) {
                    AppLog.warn(LOG_TAG, "fos.close", ex);
                }
            }

            if (file != null) {
                boolean deleteRet = file.delete();
                AppLog.warn(LOG_TAG, "delete file(" + file.getAbsolutePath() + ") " + deleteRet);
            }
        }

        AppLog.info("ActivityOnlineVideoPlayer", "doScreenShots end");
        return false;
    }

    /**
     * Cancels the background task and detaches the player listener, so a late result from either
     * capture path is no longer handled here, then re-enables actions.
     */
    private void cancelScreenShot() {
        if (this.screenShotTask != null) {
            this.screenShotTask.cancel(true);
            this.screenShotTask = null;
            AppLog.info("ActivityOnlineVideoPlayer", "cancelScreenShotTask");
        }

        if (this.videoView != null) {
            this.videoView.setOnMediaScreenShotListenter(null);
        }

        this.setAllActionsEnabled(true);
    }

    /**
     * Polls the last known GPS fix every 100 ms, up to 30 times; with no fix the JPEG stays
     * untagged. Errors are only printed.
     */
    private void writeGeoTag(String filePath) {
        double lat;
        double lng;
        try {
            GPSInfo gpsInfo = null;
            int index = 0;
            // wait up to about three seconds for a location
            while (index < 30) {
                gpsInfo = DrApplication.getInstance().getLastGpsInfo();
                if (gpsInfo != null) {
                    break;
                }
                Thread.sleep(100L);
                index++;
            }
            if (gpsInfo != null) {
                lat = gpsInfo.geoLat;
                lng = gpsInfo.geoLng;
                ImageUtil.writeGpsToJpg(lat, lng, filePath);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Disables edit and share until onMediaBegin, sets the title to the last path segment of the
     * local form of the URI and starts playback. Example: /dir/clip.mp4 gives clip.mp4; a value
     * without a slash is used whole.
     */
    private void loadVideo(boolean fromStart) {
        this.setEditButtonsEnabled(false);
        this.setShareButtonsEnabled(false);
        String uri = this.videoUri;
        uri = VideoUtils.toLocalPath(uri);
        uri = uri.substring(uri.lastIndexOf('/') + 1, uri.length());
        this.setTitleText(uri);
        this.setDataSourceAndPlay(fromStart);
    }

    /**
     * With fromStart any current playback is stopped before starting at 0; otherwise playback
     * starts at 0 without stopping first.
     */
    private void setDataSourceAndPlay(boolean fromStart) {
        this.videoView.setDataSource(this.videoUri);
        if (fromStart) {
            this.playFromStart();
        } else {
            this.playVideo();
        }
    }

    /**
     * Reports to the caller whether a delete happened and which URI was last shown, then clears
     * the static list; when videoList came from that field it is the same object and is emptied
     * too.
     */
    @Override
    public void finish() {
        AppLog.warn(LOG_TAG, "finish");

        Intent resultData = new Intent();
        resultData.putExtra("RESULT_ARG_NEED_REFRESH_LIST", needRefreshList);
        resultData.putExtra("RESULT_ARG_CURRENT_URI", videoUri);
        setResult(RESULT_OK, resultData);
        if (sharedVideoList != null) {
            sharedVideoList.clear();
            sharedVideoList = null;
        }

        this.hideVideoMask();
        super.finish();
    }

    /**
     * For online sources the loading overlay appears only if loading is still under way after 500
     * ms.
     */
    private void playVideo() {
        this.videoView.requestFocus();
        this.videoView.setStartTime(0);
        this.videoView.start();
        setControllerShown(true);
        if (this.isOnlineVideo) {
            showProgressBarDelayed(500);
        }
    }

    private void playFromStart() {
        this.playFromPosition(0);
    }

    /**
     * Restarts the player at the given millisecond position; resumeTodoTask uses it to return to a
     * saved point.
     */
    private void playFromPosition(int position) {
        this.videoView.stopPlayback();
        this.videoView.requestFocus();
        this.videoView.setStartTime(position);
        this.videoView.start();
        setControllerShown(true);
        if (this.isOnlineVideo) {
            this.showProgressBarDelayed(500L);
        }
    }

    private void setTitleText(String title) {
        TextView titleTv = (TextView) this.findViewById(R.id.text_title);
        if (titleTv != null) {
            titleTv.setText(title);
        }
        TextView land_titleTv = (TextView) this.findViewById(R.id.text_title_land);
        if (land_titleTv != null) {
            land_titleTv.setText(title);
        }
    }

    private void startWithThirdPartyPlayer() {
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setDataAndType(Uri.fromFile(new File(this.videoUri)), "video/*");
            this.startActivity(intent);
        } catch (Throwable t) {
            AppLog.warn(LOG_TAG, "startVideoWithThirdPartyPlayer", t);
            ToastUtil.showToastById(this, R.string.start_action_exception_tips);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        this.paused = false;
        StatAgentHelper.onResume(this);
        StatAgentHelper.onPageStart(this, "page_video_player");
        AppLog.info("ActivityOnlineVideoPlayer", "onResume");
        // Pending tasks wait until the video has first been loaded.
        if (this.transitionFinished) {
            this.resumeTodoTask();
        }

        // After a login broadcast, the pending share is repeated if the account is still logged
        // in; doClickBtnShare falls through to the break.
        if (this.accountLoggedIn) {
            if (AccountManager.getInstance().isLoggedIn()) {
                switch (this.pendingAction) {
                    case doClickBtnShare:
                        this.share(true, isHardDecodeRequired());
                    default:
                        break;
                }
            }
        }

        // Receiver and pending action are reset on every resume, so a login only counts for the
        // first resume after it.
        BroadcastUtils.unregisterReceiver(this, this.accountReceiver);
        this.pendingAction = PendingAction.doNone;
        this.accountLoggedIn = false;
        this.resizeDialogs();
    }

    /**
     * H.265 detection needs a player; it decides both the explanation dialog and the transcode
     * flag for sharing.
     */
    private boolean isHardDecodeRequired() {
        return null != this.videoView && null != this.videoView.getMediaPlayer() && this.videoView.getMediaPlayer().isH265();
    }

    private boolean isHardDecodeUnsupported() {
        return null != this.videoView && null != this.videoView.getMediaPlayer() && this.videoView.getMediaPlayer().isSoftDecode();
    }

    /**
     * Saves how to resume, pauses and stops location updates. Playing or buffering stores task 7
     * with the position, replacing any earlier task. Otherwise an existing task is wrapped as 8
     * with its code in arg2. Example: confirmDelete stored 2 at 42,000 ms; pausing wraps it as 8
     * with arg2 2, onResume unwraps it back to 2, and dismissing the dialog then plays from 42,000
     * ms.
     */
    @Override
    public void onPause() {
        this.paused = true;
        int position = this.videoView.getCurrentPosition();
        PlayerState mediaState = this.videoView.getCurrentState();
        switch (mediaState) {
            case Playing:
            case Buffering: {
                TodoTask task = new TodoTask();
                task.what = 7;
                task.arg1 = position;
                this.setPendingTask(task);
                break;
            }
            default:
                if (this.todoTask != null) {
                    // wrap the pending task so it is restored on resume
                    TodoTask task = new TodoTask();
                    task.what = 8;
                    task.arg1 = this.todoTask.arg1;
                    task.arg2 = this.todoTask.what;
                    task.obj = this.todoTask.obj;
                    this.setPendingTask(task);
                }
        }
        if (this.videoView != null) {
            this.videoView.pause();
        }
        if (this.sensorHelper != null) {
            this.sensorHelper.stopLocation();
        }
        StatAgentHelper.onPageEnd(this, "page_video_player");
        StatAgentHelper.onPause(this);
        AppLog.info("ActivityOnlineVideoPlayer", "onPause");
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.stopped = false;
    }

    @Override
    public void onStop() {
        this.stopped = true;
        // Lets the application drop the camera connection when nothing is in the foreground.
        DrApplication.getInstance().disconnectCameraIfInBackground();
        AppLog.info("ActivityOnlineVideoPlayer", "onStop");
        super.onStop();
    }

    /**
     * Stops playback first. Local videos on Lollipop and later run the shared-element return;
     * online videos always finish directly.
     */
    @Override
    public void finishAfterTransition() {
        if (this.videoView != null) {
            this.videoView.stopPlayback();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !this.isOnlineVideo) {
            super.finishAfterTransition();
        } else {
            this.finish();
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Landscape enters full screen and hides the portrait title bar; portrait leaves it and
        // hides the landscape share button. Dialog widths are reapplied in both cases.
        super.onConfigurationChanged(newConfig);
        // Any other orientation changes nothing but dialog width.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.setTitleBarVisible(false);
            if (this.mediaController != null) {
                this.mediaController.updateForOrientation();
            }
            setFullScreenMode(true);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.setTitleBarVisible(true);
            this.setLandShareButtonVisible(false);

            if (this.mediaController != null) {
                this.mediaController.updateForOrientation();
            }
            setFullScreenMode(false);
        }
        this.resizeDialogs();
    }

    /**
     * With true, arms an orientation listener seeded with the current orientation; when it reports
     * landscape, the requested orientation is released and the listener disabled so the sensor can
     * rotate the screen again. With false it only disables an existing listener.
     */
    private void setOrientationLock(boolean lock) {
        if (lock) {
            if (orientationListener == null) {
                orientationListener = new OrientationListener(this) {
                    @Override
                    public void onRotationChanged(Configuration configuration) {
                        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                            setOrientationLock(false);
                        }
                    }
                };
            }
            orientationListener.setRotationPending(getResources().getConfiguration().orientation);
            orientationListener.enable();
        } else {
            if (orientationListener != null) {
                orientationListener.disable();
            }
        }

    }

    private void initRootViewHelper() {
        View view = this.findViewById(R.id.root_view);
        this.rootViewHelper = new FullScreenHelper(view);
    }

    /**
     * Does nothing when already in that mode. Full screen hides the status bar and the portrait
     * share button, lets the video fill the view by passing ratio 0 instead of 1.77 and schedules
     * the system bars to hide; leaving it shows them again.
     */
    private void setFullScreenMode(boolean mode) {
        if (fullScreen == mode) {
            return;
        }

        StatusBarUtils.setStatusBarVisible(this, !mode);

        if (mediaController != null) {
            mediaController.setFullScreen(mode);
        }

        if (videoView != null) {
            videoView.setViewAspectRatio(mode ? 0.0F : 1.77F);
        }
        setShareButtonVisible(!mode);

        fullScreen = mode;

        if (mode) {
            rootViewHelper.scheduleHide();
        } else {
            rootViewHelper.showSystemUi();
        }
    }

    private void setTitleBarVisible(boolean visible) {
        if (this.titleBar != null) {
            // 0 is View.VISIBLE.
            this.titleBar.setVisibility(visible ? 0 : View.GONE);
        }
    }

    private void setLandTitleBarVisible(boolean visible) {
        if (this.landTitleBar != null) {
            this.landTitleBar.setVisibility(visible ? 0 : View.GONE);
        }
    }

    private void setDownloadButtonsVisible(boolean visible) {
        View downloadButton = this.findViewById(R.id.btn_download);
        if (downloadButton != null) {
            // Download buttons exist only for online videos.
            downloadButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        View landDownloadButton = this.findViewById(R.id.btn_land_download);
        if (landDownloadButton != null) {
            landDownloadButton.setVisibility(visible ? 0 : View.GONE);
        }

    }

    /**
     * Honors the same conditions as onCreate: when sharing is disabled or the camera is an
     * intelligence camera, the button is never shown again.
     */
    private void setShareButtonVisible(boolean visible) {
        if (CommonUtils.isShareDisabled(this)) {
            return;
        }
        if (isOnlineVideo) {
            DrApplication.getInstance();
            if (DrApplication.isCurrentCameraIntelligence()) {
                return;
            }
        }
        if (shareButton != null) {
            shareButton.setVisibility(visible ? 0 : View.GONE);
        }

    }

    private void setLandShareButtonVisible(boolean visible) {
        if (CommonUtils.isShareDisabled(this)) {
            return;
        }
        if (isOnlineVideo) {
            DrApplication.getInstance();
            if (DrApplication.isCurrentCameraIntelligence()) {
                return;
            }
        }
        if (landShareButton != null) {
            landShareButton.setVisibility(visible ? 0 : View.GONE);
        }
    }

    private void setControllerShown(boolean shown) {
        if (this.mediaController != null) {
            this.mediaController.setControllerShown(shown);
        }
    }

    private void showProgressBar() {
        this.showProgressBarDelayed(0L);
    }

    /**
     * With a positive delay, any pending check is replaced by progressRunnable; with 0 the overlay
     * shows at once and the controller is hidden.
     */
    private void showProgressBarDelayed(long delay) {
        if (this.progressBar != null) {
            if (delay > 0L) {
                this.progressBar.removeCallbacks(this.progressRunnable);
                this.progressBar.postDelayed(this.progressRunnable, delay);
            } else {
                progressBarLayout.setVisibility(View.VISIBLE);
                this.setControllerShown(false);
            }

        }
    }

    /**
     * Also cancels a pending delayed check, so a hide wins over a show that has not fired yet.
     */
    private void hideProgressBar() {
        if (this.progressBar != null) {
            this.progressBar.removeCallbacks(this.progressRunnable);
            progressBarLayout.setVisibility(View.GONE);
        }

    }

    private void setScreenShotButtonsEnabled(boolean enabled) {
        this.setViewEnabled(this.findViewById(R.id.btn_screen_shots), enabled);
        this.setViewEnabled(this.findViewById(R.id.btn_land_screen_shots), enabled);
    }

    private void setDeleteButtonsEnabled(boolean enabled) {
        this.setViewEnabled(this.findViewById(R.id.btn_delete), enabled);
        this.setViewEnabled(this.findViewById(R.id.btn_land_delete), enabled);
    }

    private void setDownloadButtonsEnabled(boolean enabled) {
        this.setViewEnabled(this.findViewById(R.id.btn_download), enabled);
        this.setViewEnabled(this.findViewById(R.id.btn_land_download), enabled);
    }

    private void setEditButtonsEnabled(boolean enabled) {
        this.setViewEnabled(this.editButton, enabled);
        this.setViewEnabled(this.landEditButton, enabled);
    }

    private void setShareButtonsEnabled(boolean enabled) {
        this.setViewEnabled(this.shareButton, enabled);
        this.setViewEnabled(this.landShareButton, enabled);
    }

    /**
     * A null view is ignored; for a group, its direct children are set too, one level deep, before
     * the view itself.
     */
    private void setViewEnabled(View view, boolean enabled) {
        if (view == null) {
            return;
        }

        if (view instanceof ViewGroup) {
            int childCount = ((ViewGroup) view).getChildCount();
            for (int i = 0; i < childCount; ++i) {
                View child = ((ViewGroup) view).getChildAt(i);
                child.setEnabled(enabled);
            }
        }

        view.setEnabled(enabled);
    }

    /**
     * Used around screenshots so that no other action starts during a capture.
     */
    private void setAllActionsEnabled(boolean enabled) {
        setScreenShotButtonsEnabled(enabled);
        setDeleteButtonsEnabled(enabled);
        setDownloadButtonsEnabled(enabled);
        setEditButtonsEnabled(enabled);
        setShareButtonsEnabled(enabled);
    }

    /**
     * Replaces any earlier pending task; null clears it.
     */
    public void setPendingTask(TodoTask task) {
        this.todoTask = task;
    }

    /**
     * Codes 1 and 3 restart playback where it was, 2 and 4 restart from arg1, both only while not
     * paused; 7 always restarts. Afterwards the task is cleared even when paused skipped the
     * restart, and unknown codes are just cleared. Code 8 instead unwraps the task saved in
     * onPause and keeps it pending.
     */
    private void resumeTodoTask() {
        if (this.todoTask == null) {
            return;
        }

        switch (this.todoTask.what) {
            case 1:
            case 3:
                if (!this.paused) {
                    this.videoView.start();
                }
                break;
            case 2:
            case 4:
                if (!this.paused) {
                    this.playFromPosition(this.todoTask.arg1);
                }
                break;
            case 7:
                this.videoView.start();
                break;
            case 8:
                // unwrap the task saved in onPause and keep it pending
                TodoTask task = new TodoTask();
                task.what = this.todoTask.arg2;
                task.arg1 = this.todoTask.arg1;
                task.obj = this.todoTask.obj;
                this.setPendingTask(task);
                return;
        }

        this.todoTask = null;
    }

    /**
     * Index of the first item whose URI equals url, or -1 for an empty url, a missing list or no
     * match; null items and items without a URI are skipped.
     */
    private int findVideoIndex(String url) {
        if (TextUtils.isEmpty(url)) {
            return -1;
        } else {
            if (this.videoList == null) {
                return -1;
            }

            for (int i = 0; i < this.videoList.size(); ++i) {
                Video item = this.videoList.get(i);
                if (item == null) {
                    continue;
                }
                if (TextUtils.isEmpty(item.getUri())) {
                    continue;
                }
                if (item.getUri().equals(url)) {
                    return i;
                }
            }

            return -1;
        }
    }

    /**
     * Same search as findVideoIndex but returns the item, or null.
     */
    private VideoDataTypeListItem findVideoItem(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        } else {
            if (this.videoList == null) {
                return null;
            }

            for (int i = 0; i < this.videoList.size(); ++i) {
                VideoDataTypeListItem item = this.videoList.get(i);
                if (item == null) {
                    continue;
                }
                if (TextUtils.isEmpty(item.getUri())) {
                    continue;
                }
                if (item.getUri().equals(url)) {
                    return item;
                }
            }

            return null;
        }
    }

    /**
     * Returns an empty string on any failure, such as an index out of range or a null item.
     */
    private String getUriAt(int index) {
        try {
            return this.videoList.get(index).getUri();
        } catch (Throwable e) {
            AppLog.warn(LOG_TAG, "getUrl", e);
        }

        return "";
    }

    /**
     * Same as getUriAt but for the item id; deleteVideo uses it for online deletes.
     */
    private String getIdAt(int index) {
        try {
            return this.videoList.get(index).getID();
        } catch (Throwable e) {
            AppLog.warn(LOG_TAG, "getId", e);
        }

        return "";
    }

    /**
     * Stops playback, then finishes with the disconnect message when what is 64, or shows the
     * error dialog for any other code.
     */
    public void onMediaError(PlayerControl player, int what, int extra) {
        if (this.videoView != null) {
            this.videoView.stopPlayback();
        }

        AppLog.error("ActivityOnlineVideoPlayer", "MediaPlayer.OnError what=" + what + " extra=" + extra);
        if (what == 64) {
            DrApplication.saveCacheCode(R.string.disconnect_from_server);
            this.finishAfterTransition();
        } else {
            this.showMediaErrorDialog();
        }
    }

    @Override
    protected void onDestroy() {
        // Location and controller are released before super; pending tasks are cancelled and the
        // camera callback removed after it.
        if (this.sensorHelper != null) {
            this.sensorHelper.destroy();
            this.sensorHelper = null;
        }

        if (this.mediaController != null) {
            this.mediaController.releaseController();
        }

        super.onDestroy();
        this.setKeepScreenOn(false);
        this.releaseResources();
        DrApplication.getInstance().removeCameraConnectCallback(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed when handleBack left full screen or closed the guide.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (handleBack()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Cancels screenshot, delete and download work still running when the activity goes away.
     */
    private void releaseResources() {
        this.cancelScreenShot();
        this.cancelDelete();
        this.cancelDownload();
    }

    /**
     * Stops playback and stores task 2 with the position before asking, so a cancelled dialog can
     * restart from the same point.
     */
    private void confirmDelete() {
        if (this.videoView != null) {
            int position = this.videoView.getCurrentPosition();
            TodoTask task = new TodoTask();
            task.what = 2;
            task.arg1 = position;
            this.setPendingTask(task);
            this.videoView.stopPlayback();
        }

        this.deleteDialog = DialogUtils.confirm(this, R.string.delete_single_video_conform, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismiss listeners run after this click handler returns, so deleteTask is already
                // set when the listener checks it and playback stays stopped.
                dialog.dismiss();
                ActivityOnlineVideoPlayer.this.deleteVideo(ActivityOnlineVideoPlayer.this.videoUri);
            }
        });
        this.deleteDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ActivityOnlineVideoPlayer.this.deleteDialog = null;
                // No delete task means the user backed out, so playback resumes; during a delete
                // the task's own callbacks decide.
                if (ActivityOnlineVideoPlayer.this.deleteTask == null) {
                    ActivityOnlineVideoPlayer.this.resumeTodoTask();
                }

            }
        });
        this.deleteDialog.show();
    }

    /**
     * Cancels other work, disables the delete buttons and starts the delete task. Online deletes
     * also send the list item's id; local ones pass an empty id.
     */
    private void deleteVideo(String uri) {
        this.cancelScreenShot();
        this.cancelDelete();
        this.setDeleteButtonsEnabled(false);
        String deleteId = "";
        if (this.isOnlineVideo) {
            int index = this.findVideoIndex(this.videoUri);
            if (index >= 0 && index < this.videoList.size()) {
                deleteId = this.getIdAt(index);
            }
        }

        this.deleteTask = new DeleteVideoTask(this, uri, deleteId);
        this.deleteTask.execute(new Void[0]);
    }

    private void cancelDelete() {
        if (this.deleteTask != null) {
            this.deleteTask.cancel(true);
            this.deleteTask = null;
        }

        this.setDeleteButtonsEnabled(true);
    }

    private void onDeleteCancelled() {
        this.deleteTask = null;
        this.setDeleteButtonsEnabled(true);
        resumeTodoTask();
    }

    /**
     * Drops the pending task, marks the list for refresh and broadcasts the deletion. With more
     * than one video it loads the next item, or the previous one when the deleted video was last,
     * then removes the deleted entry; with one video it closes. Example: [A, B, C] deleting B
     * plays C and leaves [A, C]; deleting C plays B and leaves [A, B].
     */
    private void onDeleteSuccess(String deletedUri) {
        this.deleteTask = null;
        this.setDeleteButtonsEnabled(true);
        this.setPendingTask(null);
        this.needRefreshList = true;
        BroadcastUtils.notifyMediaDeleted(this, deletedUri);
        BroadcastUtils2.sendBroadcastWithData(this, "com.qihoo.dr.BROADCAST_VIDEO_DELETED", deletedUri);
        if (this.videoList != null && this.videoList.size() > 0) {
            if (this.videoList.size() > 1) {
                int index = this.findVideoIndex(this.videoUri);
                if (-1 != index) {
                    int nextIndex = index + 1;
                    int prevIndex = index - 1;
                    if (nextIndex >= 0 && nextIndex < this.videoList.size()) {
                        this.videoUri = this.getUriAt(nextIndex);
                        this.videoView.stopPlayback();
                        this.loadVideo(true);
                    } else if (prevIndex >= 0 && prevIndex < this.videoList.size()) {
                        this.videoUri = this.getUriAt(prevIndex);
                        this.videoView.stopPlayback();
                        this.loadVideo(true);
                    }
                    updateEditButtons();
                    refreshVideoMask();
                    // Removed only after loading, so index still points at the deleted entry.
                    this.videoList.remove(index);
                } else {
                    DrApplication.saveCacheCode(R.string.ID_last_one_yet);
                }

                // With a single video left, prev and next are hidden.
                if (this.videoList.size() == 1) {
                    this.mediaController.setPrevButtonVisible(false);
                    this.mediaController.setNextVisible(false);
                }
            } else {
                this.finishAfterTransition();
            }

        }
    }

    /**
     * Shows a fresh progress dialog for one file, scaled 0 to 100.
     */
    private void showDownloadProgress() {
        this.dismissDownloadProgress();
        if (this.downloadProgressDialog == null) {
            this.downloadProgressDialog = new DownloadProgressDialog(this, 0L);
        }

        this.downloadProgressDialog.setTotalCount(1);
        this.downloadProgressDialog.setMax(100);
        this.downloadProgressDialog.setCountText("1/1");
        this.downloadProgressDialog.setNegativeButton(this.getString(R.string.ID_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityOnlineVideoPlayer.this.cancelDownload();
            }
        });
        // Back cannot close it; the Cancel button is the way out and goes through cancelDownload.
        this.downloadProgressDialog.setCancelable(false);
        this.downloadProgressDialog.setMessage(this.getString(R.string.saving_video_to_mobile));
        this.downloadProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ActivityOnlineVideoPlayer.this.downloadProgressDialog = null;
            }
        });
        this.downloadProgressDialog.show();
    }

    /**
     * The field is null afterwards even if dismiss throws.
     */
    private void dismissDownloadProgress() {
        try {
            if (this.downloadProgressDialog != null) {
                this.downloadProgressDialog.dismiss();
                this.downloadProgressDialog = null;
            }
        } catch (Exception ex) {
        } finally {
            this.downloadProgressDialog = null;
        }
    }

    /**
     * cancelDownload first ends any earlier task and restores buttons, then the dialog, screen-on
     * flag and disabled buttons are set for the new download. The list item for uri is handed to
     * the download task, which runs on the thread pool executor.
     */
    private void startDownload(String uri) {
        cancelDownload();
        showDownloadProgress();
        setKeepScreenOn(true);
        setDownloadButtonsEnabled(false);

        if (downloadTask != null) {
            downloadTask.cancelDownload();
        }

        List<ICameraFileDownloadItem> items = new ArrayList<>();
        items.add(findVideoItem(uri));

        downloadTask = new DownloadFileTask(this, items, DownloadFileTask.MediaType2.VIDEO, new VideoDownloadCallback());
        // the app-wide downloading flag is cleared again in both onFinish and onCancelled.
        DrApplication.getInstance().setDownloadingFromCamera(true);
        downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Asks the task to stop and restores screen and buttons; when the callback's onCancelled
     * arrives, the dialog is dismissed and playback resumed.
     */
    private void cancelDownload() {
        if (this.downloadTask != null) {
            this.downloadTask.cancelDownload();
            this.downloadTask = null;
        }

        this.setKeepScreenOn(false);
        this.setDownloadButtonsEnabled(true);
    }

    /**
     * Bridges download events to the activity: progress updates the dialog, and the finish and
     * cancel paths clear the application downloading flag before reporting.
     */
    class VideoDownloadCallback extends DownloadCallback {
        private boolean cancelled = false;

        @Override
        public void onCancel() {
            // isCancelled reports this flag to the download task; cleanup happens only when
            // onCancelled arrives.
            this.cancelled = true;
        }

        @Override
        public void onCancelled() {
            DrApplication.getInstance().setDownloadingFromCamera(false);
            onDownloadCancelled();
        }

        @Override
        public void onProgress(int current, int total) {
        }

        @Override
        public void onProgressText(String... texts) {
        }

        @Override
        public void onFinish(String path) {
            DrApplication.getInstance().setDownloadingFromCamera(false);
            File file = TextUtils.isEmpty(path) ? null : new File(path);
            // A download counts as a success only when a non-empty path names an existing file.
            if (file != null && file.exists()) {
                ActivityOnlineVideoPlayer.this.onDownloadSuccess(path);
                StatAgentHelper.onEventWithParam(ActivityOnlineVideoPlayer.this, "Download_Result", "Result", "success");
            } else {
                ActivityOnlineVideoPlayer.this.onDownloadFailed();
                StatAgentHelper.onEventWithParam(ActivityOnlineVideoPlayer.this, "Download_Result", "Result", "fail");
            }
        }

        @Override
        public void onProgress(long downloaded, long total) {
            double percent = this.calcProgressPercent(downloaded, total);
            onDownloadProgress(percent);
        }

        /**
         * Returns a percentage from 0 to 100 and forwards the raw byte counts to the dialog.
         * Example: 50 of 200 bytes gives 25.0; with an unknown total of 0 it reports 20.0.
         */
        private double calcProgressPercent(long downloaded, long total) {
            double percent = 0.2D;
            if (ActivityOnlineVideoPlayer.this.downloadProgressDialog != null) {
                ActivityOnlineVideoPlayer.this.downloadProgressDialog.setBytes(downloaded, total);
            }

            if (total > 0L) {
                percent = (double) downloaded / (double) total;
            }

            if (percent > 1.0D) {
                percent = 1.0D;
            }

            percent *= 100.0D;
            if (percent > 100.0D) {
                percent = 100.0D;
            }

            return percent;
        }

        @Override
        public boolean isCancelled() {
            return this.cancelled;
        }
    }

    private void onDownloadProgress(double progress) {
        if (this.downloadProgressDialog != null) {
            this.downloadProgressDialog.setProgress(progress);
        }

        AppLog.info("ActivityOnlineVideoPlayer", "onDownloadProgressUpdate progress=" + progress + "%");
    }

    /**
     * Resumes playback before cleanup and adds the new file to the gallery.
     */
    private void onDownloadSuccess(String file) {
        resumeTodoTask();
        this.dismissDownloadProgress();
        setKeepScreenOn(false);
        this.setDownloadButtonsEnabled(true);
        ImageUtil.updateGallery(this, file);
        DrApplication.saveCacheCode(R.string.ID_FileSaveOK);
    }

    private void onDownloadFailed() {
        resumeTodoTask();

        this.dismissDownloadProgress();
        this.setKeepScreenOn(false);
        this.setDownloadButtonsEnabled(true);
        DrApplication.saveCacheCode(R.string.ID_FileSaveFail);
    }

    /**
     * Unlike success and failure, this path does not touch the download buttons.
     */
    private void onDownloadCancelled() {
        resumeTodoTask();
        this.dismissDownloadProgress();
        this.setKeepScreenOn(false);
    }

    /**
     * Applies to the video view only; the window flag set in onCreate stays on independently.
     */
    private void setKeepScreenOn(boolean keepScreenOn) {
        if (this.videoView != null) {
            this.videoView.setKeepScreenOn(keepScreenOn);
        }
    }

    /**
     * Online errors offer only leaving; local errors offer opening the file in another player or
     * leaving. Any close, including a plain dismiss, finishes the activity. The dialog is built
     * once and reused while the field is set.
     */
    private void showMediaErrorDialog() {
        if (this.isOnlineVideo) {
            if (this.errorDialog == null) {
                this.errorDialog = DialogUtils.twoButtonDialogWithTitle(this,
                        R.layout.dialog_online_video_media_error_confirm,
                        R.string.ID_VideoPlayer_Online_Video_MediaError,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                ActivityOnlineVideoPlayer.this.errorDialog = null;
                                ActivityOnlineVideoPlayer.this.finishAfterTransition();
                            }
                        }, null);
            }

            this.errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    ActivityOnlineVideoPlayer.this.errorDialog = null;
                    ActivityOnlineVideoPlayer.this.finishAfterTransition();
                }
            });
            this.errorDialog.show();
        } else {
            if (this.errorDialog == null) {
                this.errorDialog = DialogUtils.twoButtonDialogWithTitle(this, R.layout.dialog_local_video_media_error_confirm,
                        R.string.ID_VideoPlayer_Local_Video_MediaError,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                ActivityOnlineVideoPlayer.this.errorDialog = null;
                                ActivityOnlineVideoPlayer.this.startWithThirdPartyPlayer();
                                ActivityOnlineVideoPlayer.this.finishAfterTransition();
                            }
                        }, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                ActivityOnlineVideoPlayer.this.errorDialog = null;
                                ActivityOnlineVideoPlayer.this.finishAfterTransition();
                            }
                        });
            }

            this.errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    ActivityOnlineVideoPlayer.this.errorDialog = null;
                    ActivityOnlineVideoPlayer.this.finishAfterTransition();
                }
            });
            this.errorDialog.show();
        }

    }

    /**
     * Closes the player whenever the camera drops; the message is posted only while the activity
     * is visible.
     */
    @Override
    public void onCameraDisconnected(boolean reconnect) {
        AppLog.info(LOG_TAG, "onCameraDisconnected");
        if (!stopped) {
            DrApplication.saveCacheCode(R.string.disconnect_from_server);
        }
        this.finishAfterTransition();
    }

    @Override
    public void onCameraStatusError(String msg) {
        if (AppLog.isLoggable()) {
            AppLog.info(LOG_TAG, "" + msg);
        }
        // Only status -2 is acted on, handled the same way as a disconnect.
        if ("-2".equals(msg)) {
            if (!stopped) {
                DrApplication.saveCacheCode(R.string.disconnect_from_server);
            }
            this.finishAfterTransition();
        }
    }

    /**
     * Stores the fix application-wide, where writeGeoTag polls for it.
     */
    @Override
    public void onLocated(GPSInfo gpsInfo) {
        AppLog.warn(LOG_TAG, "onLocationChanged gpsInfo = " + gpsInfo);
        DrApplication.getInstance().setLastGpsInfo(gpsInfo);
    }

    /**
     * Deletes one video off the main thread behind a loading dialog. URIs starting with http, in
     * any case, go to the camera together with the list id; others are deleted as files with their
     * mask data.
     */
    protected class DeleteVideoTask extends AsyncTask<Void, Void, BaseResponse> {

        private Context context;
        private List<String> localPaths;
        private List<String> onlinePaths;
        private TextLoadingDialog progressDialog;
        private boolean isOnlineDelete = false;

        protected DeleteVideoTask(Context context, String videoUri, String onlineId) {
            boolean startsWithHttp = videoUri.toLowerCase().startsWith("http");
            if (startsWithHttp) {
                isOnlineDelete = true;
            }
            this.context = context;
            localPaths = new ArrayList<>();
            localPaths.add(videoUri);
            if (isOnlineDelete) {
                onlinePaths = new ArrayList<>();
                onlinePaths.add(onlineId);
            }
            this.progressDialog = TextLoadingDialog.createWithResId(context, R.string.deleting);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            this.progressDialog.show();
        }

        @Override
        protected BaseResponse doInBackground(Void... params) {
            BaseResponse response = null;
            // A missing camera session or any exception leaves response null, which counts as
            // failure.
            if (isOnlineDelete) {
                BanmaClient cameraService = DrApplication.getInstance().getCameraSession();
                if (cameraService != null) {
                    try {
                        response = cameraService.sendRemoteControls(localPaths, onlinePaths);
                    } catch (Exception ex) {
                        response = null;
                    }
                }
            } else {

                boolean result = true;
                // Stops at the first failed file; mask data is removed only for files actually
                // deleted.
                for (String path : localPaths) {
                    result = ImageUtil.deleteVideo(path, context, false);
                    if (!result) {
                        break;
                    }
                    VideoMaskUtils.deleteVideoMaskData(path);
                }


                if (result) {
                    response = new BaseResponse();
                    response.setResultStatus(BaseResponse.Result.Result_OK);
                } else {
                    response = null;
                }
            }
            return response;
        }

        @Override
        protected void onPostExecute(BaseResponse response) {
            onDeleteResult(response);
        }

        /**
         * Only a response with Result_OK counts; anything else posts a failure message and resumes
         * the stopped video. The loading dialog is dismissed either way.
         */
        protected void onDeleteResult(BaseResponse response) {
            super.onPostExecute(response);

            if (response != null && response.getResultStatus().equals(BaseResponse.Result.Result_OK)) {
                onDeleteSucceeded(response);
            } else {
                DrApplication.saveCacheCode(this.isOnlineDelete ? R.string.delete_online_video_fail : R.string.delete_local_video_fail);
                ActivityOnlineVideoPlayer.this.onDeleteCancelled();
            }

            this.progressDialog.dismiss();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

            this.progressDialog.dismiss();
            ActivityOnlineVideoPlayer.this.onDeleteCancelled();
        }

        /**
         * Refreshes the gallery for each path, then reports the activity's current videoUri as
         * deleted.
         */
        protected void onDeleteSucceeded(BaseResponse response) {
            for (String path : localPaths) {
                ImageUtil.updateGallery(context, path);
            }
            ActivityOnlineVideoPlayer.this.onDeleteSuccess(ActivityOnlineVideoPlayer.this.videoUri);
        }

    }

    /**
     * Background capture path: doScreenShot runs off the main thread and onCaptured reports
     * success only when the returned file exists. setFilePath must be called before execute.
     */
    class ScreenShotTask extends AsyncTask<String, Void, String> {
        private String filePath;

        void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        protected String captureFrame(String... params) {
            String filePath = this.filePath;
            if (doScreenShot(filePath)) {
                return filePath;
            } else {
                return null;
            }
        }

        protected void onCaptured(String filePath) {
            super.onPostExecute(filePath);
            if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
                onScreenShotSuccess(filePath);
            } else {
                onScreenShotError();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            return captureFrame(params);
        }

        @Override
        protected void onPostExecute(String filePath) {
            onCaptured(filePath);
        }
    }

    @Override
    public void onCameraConnectSuccess(Camera camera) {
    }

    @Override
    public void onCameraConnectFail(CameraAP ap) {
    }

    @Override
    public void onCameraNotFind() {
    }

    @Override
    public void onCameraConnecting() {
    }

    @Override
    public void onCameraNeedConform(CameraAP ap) {
    }

    /**
     * Reapplies dialog width after rotation or resume, passing 20 and 20 with the screen density
     * to applyWidth.
     */
    private void resizeDialogs() {
        Dialog errorDialog = ActivityOnlineVideoPlayer.this.errorDialog;
        if (errorDialog != null) {
            DialogUtils.applyWidth(errorDialog, DialogUtils.getDensity(this), 20, 20);
        }
        if (deleteDialog != null) {
            DialogUtils.applyWidth(deleteDialog, DialogUtils.getDensity(this), 20, 20);
        }
    }

}
