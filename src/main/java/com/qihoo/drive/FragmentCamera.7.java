package com.qihoo.drive;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.d.a.j;
import com.qihoo.dr.DualNetwork.NetServiceHelper;
import com.qihoo.dr.ShareVideo.ActivityLocalVideo;
import com.qihoo.dr.camera.DownloadListener;
import com.qihoo.dr.community.share.FeedSourceImpl;
import com.qihoo.dr.community.pojo.ShareVideoItem;
import com.qihoo.dr.player.QHVCPlayerLiveView;
import com.qihoo.dr.pojo.Camera;
import com.qihoo.dr.pojo.GPSInfo;
import com.qihoo.dr.pojo.TodoTask;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.CommonUtil;
import com.qihoo.dr.utils.DeviceUtils2;
import com.qihoo.dr.utils.DialogUtils;
import com.qihoo.dr.utils.DirectoryConfig;
import com.qihoo.dr.utils.FileUtil;
import com.qihoo.dr.utils.LocationHelper;
import com.qihoo.dr.utils.Md5Utils;
import com.qihoo.dr.utils.PermissionHelper;
import com.qihoo.dr.utils.StatAgentHelper;
import com.qihoo.dr.utils.ui.BottomTipsDialog;
import com.qihoo.dr.utils.ui.FullScreenDialogFragment;
import com.qihoo.dr.utils.ui.LazyFragment;
import com.qihoo.dr.utils.view.RichText;
import com.qihoo.dr.videomask.LiveVideoMaskDataGetter;
import com.qihoo.dr.videomask.VideoMaskView;

import java.io.File;
import java.util.Date;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;

public class FragmentCamera extends LazyFragment implements View.OnClickListener, DownloadListener, CameraCallback,
        LocationHelper.LocationCallback {

    private static final int REQ_CODE_WIFI_CONNECT = 2;
    private static final int REQ_CODE_GET_GPS = 3;
    private static final int REQ_CODE_CAMERA_J701_CAMERA_LIST = 5;
    private static final int REQ_SHARE_EDIT = 7;

    private static final String TAG = "FragmentCamera";
    private static final String TRACKING_PAGE_NAME = "page_camera";
    private static final String RTSP_SWITCH_STATUS_FRONT = "front";
    private static final String RTSP_SWITCH_STATUS_ON = "on";

    private TimerHandler handler = new TimerHandler(this);

    private boolean isInitialized2 = false;
    private boolean isCameraConnected = false;
    private View rootView;

    private BaseCarDvrActivity hostActivity = null;

    private ImageView previewImage;
    private View connectedView;
    private View contentView;

    private Context appContext = null;
    private SoundPool soundPool = null;
    private int captureSoundId;

    private CameraSettingDialog cameraDialog;

    private LiveVideoMaskDataGetter apStateListener;

    private BanmaClient cameraManager;
    private CameraWiFiChecker wifiHelper;
    private QrScanHelper cameraCallback;
    private NetServiceHelper dualNetworkHelper;
    private PermissionHelper cameraHelper;

    Dialog secondaryDialog;
    FullScreenDialogFragment ccDialog;
    private boolean isCapturing = false;

    private View hintView;

    private FragmentCameraList apConnectTask = null;

    private QHVCPlayerLiveView playerView;
    private boolean hasPendingFlag;
    private TodoTask pendingTask;
    private boolean isClosed = false;

    Dialog confirmDialog;

    private boolean connectionRequested;

    private TextView messageView;
    private VideoMaskView apInfoSecond;
    private String tempVideoPath;
    private String lastCameraSn;
    private boolean hasStarted;
    private TextView cameraNameText;
    private String cameraName;

    private BottomTipsDialog configChangeListener;

    private Runnable connectTimeoutTask;

    private String cameraSsid;

    enum CameraPageState {
        CameraPage_ID_Unconnect,//未连接
        CameraPage_ID_Connecting,//正在连接
        CameraPage_ID_Connected,//已连接
        CameraPage_ID_Connected_fake;//已连接相机fake页
    }

    private CameraPageState cameraPageId = CameraPageState.CameraPage_ID_Unconnect;

    private CancelableTaskHolder cameraConnector;

    private boolean isReconnecting;

    private boolean needRefresh = false;

    private View overlayView;
    private View fullscreenButton;
    private j imageLoader;

    private View bottomButtonBar;

    private View controlOverlay;

    private VideoEditHelper shareDialog;

    private Runnable hideRunnable;

    private PhotoTask connectTask;

    private View landscapeAlbumButton;

    private View switchButton;

    private View drivingTrackV2Button;

    private View landscapeTakePhotoV2Button;

    private View landscapeTakeVideoV2Button;

    private FragmentCameraJ701 j701Fragment;

    private View bottomBtnLayout;

    private View controlPanel;

    private ProgressBar loadingBar;

    private CheckBox autoRecCheckBox;

    private View recordButton2;

    BroadcastReceiver mBanmaChejiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.warn(TAG, "mBanmaChejiReceiver onReceive");
            // The mode flag is set before the dialog so the dialog sees the new mode.
            mIsBanmaChejiMode = true;
            showBanmaChejiDialog();
        }
    };

    private BroadcastReceiver apChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Playback goes to the J701 page when it is showing, so only one player reacts to the
            // change.
            if (j701Fragment != null && j701Fragment.isVisibleNow()) {
                j701Fragment.showVideo();
            } else {
                openVideoPlayback(null);
            }
        }
    };

    static class IntTriple {
        private int first;
        private int second;
        private int third;

        public int getFirst() {
            return first;
        }

        public void setFirst(int first) {
            this.first = first;
        }

        public int getSecond() {
            return second;
        }

        public void setSecond(int second) {
            this.second = second;
        }

        public int getThird() {
            return third;
        }

        public void setThird(int third) {
            this.third = third;
        }
    }

    class CancelableTask {
        private boolean cancelled;
        private Runnable task;
        private Handler handler;

        /**
         * Requires handler to be set. Removing the callback stops a queued run, and the flag
         * covers a run that has already been dequeued.
         */
        public void cancel2() {
            cancelled = true;
            handler.removeCallbacks(task);
        }
    }

    interface StringCallback {
        void onResult(String ret);
    }

    /**
     * Any throwable, including a missing camera, counts as not supported, so callers never see an
     * exception from this check.
     */
    private boolean isRtspSwitchSupported() {
        try {
            Camera camera = cameraManager.getCamera();
            if (!TextUtils.isEmpty(camera.rtsp_switch) && camera.rtsp_switch.equals(RTSP_SWITCH_STATUS_ON)) {
                return true;
            }
        } catch (Throwable e) {
            AppLog.warnWithTrace(TAG, "isSupportRtspSwitch", e);
        }
        return false;
    }

    private Subscriber<? super String> stringSubscriber;

    private Observable createRtspStatusObservable() {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                AppLog.warn(TAG, "createGetRTSPSwitcherStatusObservable call start");
                // The observable always emits exactly one value and then completes. An unsupported
                // switch, a failed request or parse, or an empty "param" all end up as "front".
                String ret = "";
                if (isRtspSwitchSupported()) {
                    try {
                        String temp = cameraManager.getConnector().getParam("rtsp_live");
                        JSONObject object = new JSONObject(temp);
                        ret = object.optString("param");
                    } catch (Throwable e) {
                        AppLog.warnWithTrace(TAG, "createGetRTSPSwitcherStatusObservable", e);
                    }
                }

                if (TextUtils.isEmpty(ret)) {
                    ret = RTSP_SWITCH_STATUS_FRONT;
                }
                AppLog.warn(TAG, "createGetRTSPSwitcherStatusObservable call onNext ret = " + ret);
                subscriber.onNext(ret);
                subscriber.onCompleted();
            }
        });
    }

    private Observable createRtspPlayObservable() {
        // Resetting here drops any subscriber left over from an earlier observable, so a play
        // success can only complete the one created by this call.
        stringSubscriber = null;
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                AppLog.warn(TAG, "createRTSPPlaySuccessObservable call start subscriber = " + subscriber);
                // Only the most recent subscriber is kept; notifyRtspPlaySuccess completes it once
                // and then forgets it, so a later play success with no new subscription does
                // nothing.
                stringSubscriber = subscriber;
            }
        });
    }

    /**
     * Emits an empty string as a signal only; the value carries no data. After the first call the
     * field is null and further calls are ignored until a new subscription arrives.
     */
    private void notifyRtspPlaySuccess() {
        AppLog.warn(TAG, "onPlaySuccess mRTSPPlaySuccessSubscriber = " + stringSubscriber);
        if (stringSubscriber != null) {
            stringSubscriber.onNext("");
            stringSubscriber.onCompleted();
            stringSubscriber = null;
        }
    }

    private void hideLoadingMessage(Message msg) {
        // Only messages whose what is 60 hide the content view; others are ignored here.
        if (msg.what == 60) {
            if (contentView != null) {
                contentView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onCameraReady() {
        onCameraVideoConnected();
    }

    enum ConnectState {
        UNKNOWN, CONNECT_CAMERA_ING, CONNECT_CAMERA_FAIL, CONNECT_CAMERA_VIDEO, HIDEN
    }

    @Override
    public void onLazyLoad() {
        super.onLazyLoad();
    }

    @Override
    public void onUserInvisible() {
        AppLog.warn(TAG, "1414onInvisible");
        super.onUserInvisible();
        // Cleanup happens only in the connected state. Other states keep their views as they are.
        if (CameraPageState.CameraPage_ID_Connected == cameraPageId) {
            stopPlay();

            View playerView = getLivePlayer();

            if (playerView != null) {
                playerView.setVisibility(View.INVISIBLE);
            }

            if (hostActivity != null && hostActivity.getWindow() != null) {
                // Clearing the keep-screen-on flag lets the screen sleep while the preview is
                // hidden.
                hostActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }

            // Buttons are disabled along with the flag so nothing can act on a stopped stream
            // until the page reconnects.
            isCameraConnected = false;
            setCaptureButtonsEnabled(false);
            setVideoButtonsEnabled(false);
            setPhotoButtonsEnabled(false);
            setControlsEnabled(false);

            if (contentView != null) {
                contentView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onVisible() {
        StatAgentHelper.onPageStart(getActivityOK2(), TRACKING_PAGE_NAME);
        super.onVisible();
    }

    @Override
    public void onInvisible() {
        StatAgentHelper.onPageEnd(getActivityOK2(), TRACKING_PAGE_NAME);
        super.onInvisible();
    }

    /**
     * Expects drivingTrackV2Button to be bound already. Always returns true.
     */
    private boolean setCaptureButtonsEnabled(boolean enabled) {

        drivingTrackV2Button.setEnabled(enabled);

        return true;
    }

    /**
     * Returns false only when the root view is missing. The views found by id may be absent from a
     * layout, but fullscreenButton and landscapeTakeVideoV2Button must already be bound.
     */
    private boolean setVideoButtonsEnabled(boolean enabled) {

        if (rootView == null) {
            return false;
        }
        View btn = rootView.findViewById(R.id.button_take_video);
        if (btn != null) {
            btn.setEnabled(enabled);
        }

        fullscreenButton.setEnabled(enabled);

        btn = rootView.findViewById(R.id.button_rec_video_landscape);
        if (btn != null) {
            btn.setEnabled(enabled);
        }

        landscapeTakeVideoV2Button.setEnabled(enabled);

        return true;
    }

    /**
     * Same contract as setVideoButtonsEnabled: switchButton and landscapeTakePhotoV2Button must
     * already be bound.
     */
    private boolean setPhotoButtonsEnabled(boolean enabled) {

        if (rootView == null) {
            return false;
        }

        View btn = rootView.findViewById(R.id.button_take_photo);
        if (btn != null) {
            btn.setEnabled(enabled);
        }

        switchButton.setEnabled(enabled);

        btn = rootView.findViewById(R.id.button_take_photo_landscape);
        if (btn != null) {
            btn.setEnabled(enabled);
        }

        landscapeTakePhotoV2Button.setEnabled(enabled);

        return true;
    }

    private void startPhotoTimer() {
        if (cameraHelper == null) {
            cameraHelper = new PermissionHelper(FragmentCamera.this);
        }
        connectTimeoutTask = new Runnable() {
            @Override
            public void run() {
                takePhoto();
            }
        };

        cameraHelper.requestFineLocation(new Runnable() {
            @Override
            public void run() {
                // run the pending task only once
                if (connectTimeoutTask != null) {
                    connectTimeoutTask.run();
                    connectTimeoutTask = null;
                }
            }
        }, REQ_CODE_GET_GPS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQ_CODE_WIFI_CONNECT) {
            if (cameraHelper != null)
                cameraHelper.onPermissionResult(requestCode, permissions, grantResults, new Runnable() {
                    @Override
                    public void run() {
                        startConnect();
                    }
                }, null);
        } else if (requestCode == REQ_CODE_GET_GPS) {
            // Both the grant and the deny callback run the pending task, so a photo or recording
            // still starts without location permission, just without a fix.
            if (cameraHelper != null)
                cameraHelper.onPermissionResult(requestCode, permissions, grantResults, new Runnable() {
                    @Override
                    public void run() {
                        if (connectTimeoutTask != null) {
                            connectTimeoutTask.run();
                            connectTimeoutTask = null;
                        }
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        if (connectTimeoutTask != null) {
                            connectTimeoutTask.run();
                            connectTimeoutTask = null;
                        }
                    }
                });
        } else if (requestCode == REQ_CODE_CAMERA_J701_CAMERA_LIST) {
            if (cameraHelper != null) {
                cameraHelper.onPermissionResult(requestCode, permissions, grantResults, new Runnable() {
                    @Override
                    public void run() {
                        AppLog.warn(TAG, "2262 call doShowCameraListDialog");
                        startLazyLoad();
                    }
                }, null);
            }
        }
        // These forwards run for every request code, not only the three handled above, so the QR
        // helper and a visible J701 page see all results.
        if (cameraCallback != null) {
            cameraCallback.onPermissionResult(requestCode, permissions, grantResults);
        }
        if (j701Fragment != null && j701Fragment.isVisibleNow()) {
            j701Fragment.handlePermissionResult(requestCode, permissions, grantResults);
        }
    }

    private void takePhoto() {
        // Cancels any photo still in progress so only one PhotoTask is active. The thread pool
        // executor lets it run alongside other AsyncTasks rather than queue behind them.
        if (connectTask != null) {
            connectTask.cancel(true);
        }
        connectTask = null;
        initLocation();
        showLoadingText(getString(R.string.ID_TakePhotoLoading));
        connectTask = new PhotoTask();
        connectTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void showLoadingText(String text) {
        if (rootView == null) {
            return;
        }
        View loadingView = rootView.findViewById(R.id.take_photo_loading);
        TextView textView = (TextView) rootView.findViewById(R.id.text_loading);
        if (textView != null) {
            textView.setText(text);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    private void hideTakePhotoLoading() {
        if (rootView == null) {
            return;
        }
        View loadingView = rootView.findViewById(R.id.take_photo_loading);
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Reports false before the root view exists, as well as when the loading view is hidden or
     * missing.
     */
    private boolean isTakePhotoLoading() {
        if (rootView == null) {
            return false;
        }
        View view = rootView.findViewById(R.id.take_photo_loading);
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    public void openLocalPhotoPage() {
        Intent intent = new Intent(getActivity(), ActivityLocalPhoto.class);
        intent.putExtra("ARG_NEED_EDIT", true);
        intent.putExtra("ARG_NEED_CONNECT_DVR", false);
        startActivity(intent);
    }

    private void openLocalVideoPage() {
        Intent intent = new Intent(getContext(), ActivityLocalVideo.class);
        intent.putExtra("ARG_NEED_EDIT", true);
        intent.putExtra("ARG_NEED_CONNECT_DVR", false);
        startActivity(intent);
    }

    private void showTakeTipDialog(String path, boolean isPhoto) {
        configChangeListener = new BottomTipsDialog(
                getActivityOK2(),
                getResources().getDimensionPixelSize(R.dimen.fragment_camera_bottom_tips_dlg_widthL),
                getResources().getDimensionPixelSize(R.dimen.fragment_camera_bottom_tips_dlg_widthP),
                getResources().getDimensionPixelSize(R.dimen.fragment_camera_bottom_tips_dlg_paddingBottomL),
                getResources().getDimensionPixelSize(R.dimen.fragment_camera_bottom_tips_dlg_paddingBottomP));
        configChangeListener.setCancelable(true).setCanceledOnTouchOutside(true);
        int hintRes = isPhoto ? R.string.fragment_camera_take_photo_tips : R.string.fragment_camera_take_video_tips;
        // Returning true consumes every link click. Schemes other than the two below are ignored.
        configChangeListener.setOnUrlClickListener(new RichText.OnUrlClickListener() {
            @Override
            public boolean onUrlClick(String url) {
                switch (Uri.parse(url).getScheme()) {
                    case "myVideo":
                        openLocalVideoPage();
                        break;

                    case "myPhoto":
                        openLocalPhotoPage();
                        break;
                }
                return true;
            }
        });
        // Both cancel and dismiss clear the field, so a closed dialog is never reused.
        configChangeListener.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                configChangeListener = null;
            }
        });
        configChangeListener.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                configChangeListener = null;
            }
        });
        configChangeListener.setMessageRes(hintRes);
        // The tip closes itself after 3000 ms.
        configChangeListener.showFor(3000L);
    }

    private void shareCapturedMedia(String path, boolean isPhoto) {
        cameraName = path;
        // International builds show a short tip in place of the share dialog. The path is kept in
        // cameraName either way.
        if (CommonUtil.isInternational(getActivityOK2())) {
            showTakeTipDialog(path, isPhoto);
            return;
        }
        ShareVideoItem shareItem = new ShareVideoItem(new FeedSourceImpl());
        if (isPhoto)
            shareItem.photoPath = path;
        else
            shareItem.video_url = path;
        new ShareVideoDialog(getActivityOK2())
                .setShareItem(shareItem)
                .setActionListener(new ShareVideoDialog.ShareActionListener() {
                    @Override
                    public void sharePhoto(String path) {
                        onShareEditResult(path);
                    }

                    @Override
                    public void shareVideo(String path) {
                        openTrimVideoPage(path, true);
                    }
                })
                .show();
    }

    public void onShareEditResult(String imageUrl) {
        openShareEditPage(imageUrl);
    }

    private void openShareEditPage(String imageUrl) {
        Intent intent = new Intent(hostActivity, SharePhotoVideoContentEditActivity.class);
        intent.putExtra("ARG_IMAGE_URL", imageUrl);
        intent.putExtra("ARG_FROM_ACTIVITY", ActivityMain.class.getName());
        startActivityForResult(intent, REQ_SHARE_EDIT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only non-international builds react to the share results by switching to the community
        // tab. resultCode 1 also sets isClosed.
        if (!CommonUtil.isInternational(appContext)) {
            if (requestCode == 3) {
                if (resultCode == 1) {
                    isClosed = true;
                    if (hostActivity != null && hostActivity instanceof ActivityMain) {
                        ((ActivityMain) hostActivity).goToCommunityTab();
                    }
                }
            } else if (requestCode == REQ_SHARE_EDIT) {
                if (resultCode == 1) {
                    isClosed = true;
                    if (hostActivity != null && hostActivity instanceof ActivityMain) {
                        ((ActivityMain) hostActivity).goToCommunityTab();
                    }
                }
            }
        }
        // Every result is passed on to the share helper and the J701 page regardless of the
        // request code.
        if (shareDialog != null) {
            shareDialog.handleActivityResult(requestCode, resultCode, data);
        }
        if (j701Fragment != null) {
            j701Fragment.onActivityResultCar(requestCode, resultCode, data);
        }
    }

    /**
     * When already connected this refreshes camera status and resumes play and counts; otherwise
     * it starts a new connection.
     */
    private void startRecordingIfReady() {
        if (cameraManager.isConnected()) {
            DrApplication.getInstance().refresh(CameraStatusRefresher.RefreshType.CAMERA);

            startPlay();
            loadFileCounts();
        } else {
            connectCamera();
        }
    }

    public void setTodoTask(TodoTask pendingTask) {
        this.pendingTask = pendingTask;
    }

    public void setCurrentFilePath(String cameraSsid) {
        this.cameraSsid = cameraSsid;
    }

    public String getCurrentFilePath() {
        return cameraSsid;
    }

    private GPSInfo getGpsInfo() {
        return getGpsInfoWithRetry(30);
    }

    /**
     * Polls every 100 ms until a fix arrives or the retries run out: 30 retries wait about 3 s,
     * 300 wait about 30 s. An exception ends the loop at once and returns whatever was read,
     * possibly null. This blocks, so it must not run on the UI thread.
     */
    private GPSInfo getGpsInfoWithRetry(int retries) {
        GPSInfo gps = null;
        for (int i = 0; i < retries; i++) {
            try {
                gps = DrApplication.getInstance().getLastGpsInfo();
                if (gps == null) {
                    Thread.sleep(100);
                    continue;
                }
            } catch (Exception e) {
                AppLog.warnWithTrace(TAG, "getGPSInfo", e);
            }
            break;
        }
        return gps;
    }

    private void prepareTrimVideoPage(boolean isReconnecting) {
        // Stored in a field because startTrimVideoPage and startRecVideo read it later, after the
        // permission callback.
        this.isReconnecting = isReconnecting;
        if (cameraHelper == null) {
            cameraHelper = new PermissionHelper(FragmentCamera.this);
        }
        // The task re-reads location before starting, so the fix is as recent as possible when the
        // permission result arrives.
        connectTimeoutTask = new Runnable() {
            @Override
            public void run() {
                initLocation();
                startTrimVideoPage();
            }
        };
        cameraHelper.requestFineLocation(new Runnable() {
            @Override
            public void run() {
                if (connectTimeoutTask != null) {
                    connectTimeoutTask.run();
                    connectTimeoutTask = null;
                }
            }
        }, REQ_CODE_GET_GPS);
    }

    private void showLocateFailedDialog() {
        Dialog dialog = DialogUtils.layoutDialogWithButtonText(appContext, R.layout.dialog_notify,
                R.string.fragment_camera_locate_failed_dlg_title, R.string.fragment_camera_locate_failed_dlg_content,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, null, R.string.ID_OK);
        dialog.setCancelable(true);
        dialog.show();
    }

    private void startTrimVideoPage() {
        // isReconnecting, set by prepareTrimVideoPage, decides whether a GPS fix is required
        // before recording; without it recording starts at once.
        if (isReconnecting) {
            if (DeviceUtils2.isGpsEnabled(appContext)) {
                showLoadingText(getString(R.string.camera_video_get_gps));
                // The GPS wait can last about 30 s, so it runs on its own thread and returns to
                // the UI thread before touching views.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final GPSInfo gpsInfo = getGpsInfoWithRetry(300);
                        AppLog.warn(TAG, "startTrimVideoPage gpsInfo = " + gpsInfo);
                        // getActivityOK2 is called after the wait, so the fragment must still be
                        // attached to an activity when the fix arrives.
                        getActivityOK2().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideTakePhotoLoading();
                                if (gpsInfo == null) {
                                    showLocateFailedDialog();
                                } else {
                                    startRecVideo();
                                }
                            }
                        });
                    }
                }).start();
            } else {
                DeviceUtils2.showGpsRequiredDialog(appContext, R.string.traffic_need_gps_on_dlg_title,
                        new Runnable() {
                            @Override
                            public void run() {
                                // The callback does not retry directly. It only stores a retry in
                                // hideRunnable, which clears itself after it runs.
                                hideRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        startTrimVideoPage();
                                        hideRunnable = null;
                                    }
                                };
                            }
                        });
            }
        } else {
            startRecVideo();
        }
    }

    private void enableRecordSound() {
        // Save mode changes only when the RTSP mask is enabled and a listener exists; otherwise
        // this does nothing.
        if (isRtspMaskEnabled()) {
            if (apStateListener != null) {
                apStateListener.setSaveMode(true);
            }
        }
    }

    private void disableRecordSound() {
        if (isRtspMaskEnabled()) {
            if (apStateListener != null) {
                apStateListener.setSaveMode(false);
            }
        }
    }

    private void startRecVideo() {
        // Clicks are counted only for recordings that did not go through the GPS path.
        if (!isReconnecting)
            StatAgentHelper.onEvent(appContext, "Video_Clicks");
        QHVCPlayerLiveView cameraView = getLivePlayer();
        if (cameraView == null) {
            return;
        }
        File dir = new File(DirectoryConfig.getInstance().getRecVideoDir());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // 删除上次录像临时文件
        FileUtil.deleteFile(tempVideoPath);
        tempVideoPath = "";
        lastCameraSn = "";
        // The output file is the DCIM directory plus a date-based name plus ".mp4", so two
        // recordings started within the same name resolution share one path.
        lastCameraSn = DirectoryConfig.getInstance().getDcimDir() + CommonUtil.formatDateFileName(new Date()) + ".mp4";

        Md5Utils.stringMd5("rec_video");
        // 录像文件名
        final String fileName = lastCameraSn;
        cameraView.setOnRecVideoListenter(recordListener);
        // 开始录像
        if (cameraView.startRecording(fileName, 16000L)) {
            connectionRequested = true;
        }

        enableRecordSound();

        // false hides or disables every capture, photo, video and more control and shows the
        // recording tip, so no second capture can start during recording.
        updateRecordControls(false);
        startRecordAnimator();

        applyOrientation(false);

    }

    private void stopRecVideo() {
        AppLog.warn(TAG, "stopRecVideo");
        QHVCPlayerLiveView cameraView = getLivePlayer();
        if (cameraView != null) {
            // The listener is detached before stopRecording, so events raised while stopping are
            // not delivered to recordListener.
            cameraView.setOnRecVideoListenter(null);
            cameraView.stopRecording();
        }
        if (apInfoSecond != null && apInfoSecond.getPresenter() != null) {
            apInfoSecond.getPresenter().stop();
        }

        hideRecordTime();
        hideRecordTip();
    }

    /**
     * 更新录像控件显示
     */
    private void updateRecordControls(boolean modify) {
        if (modify) {
            hideRecordTip();
        } else {
            showRecordTip();
        }
        setMoreButtonEnabled(modify);
        setControlsEnabled(modify);
        setPhotoButtonsEnabled(modify);
        setCaptureButtonsEnabled(modify);
        setVideoButtonsEnabled(modify);
    }

    private boolean isRecordTipVisible() {
        // Expects overlayView to be bound already.
        return overlayView.getVisibility() == View.VISIBLE;
    }

    private void showRecordTip() {
        overlayView.setVisibility(View.VISIBLE);
    }

    private void hideRecordTip() {
        overlayView.setVisibility(View.GONE);
    }
}
