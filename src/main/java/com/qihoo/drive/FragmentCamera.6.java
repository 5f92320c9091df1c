package com.qihoo.drive;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qihoo.dr.camera.CameraSwitch;
import com.qihoo.dr.camera.DownloadListener;
import com.qihoo.dr.connector.CameraConnector;
import com.qihoo.dr.connector.j511.pojo.CurSetting;
import com.qihoo.dr.env.CarBrandNames;
import com.qihoo.dr.player.QHVCPlayerLiveView;
import com.qihoo.dr.pojo.BaseResponse;
import com.qihoo.dr.pojo.Camera;
import com.qihoo.dr.pojo.CameraAP;
import com.qihoo.dr.pojo.EDogInfo;
import com.qihoo.dr.pojo.ErrorResponse;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.CommonUtil;
import com.qihoo.dr.utils.DialogUtils;
import com.qihoo.dr.utils.LocationHelper;
import com.qihoo.dr.utils.NetworkUtils;
import com.qihoo.dr.utils.SettingCommon;
import com.qihoo.dr.utils.ToastUtil;
import com.qihoo.dr.utils.StatAgentHelper;
import com.qihoo.dr.utils.ui.FullScreenDialogFragment;
import com.qihoo.dr.utils.ui.FullScreenHelper;
import com.qihoo.dr.utils.ui.LazyFragment;
import com.qihoo.dr.utils.ui.TextLoadingDialog;
import com.qihoo.dr.videomask.LiveVideoMaskDataGetter;
import com.qihoo.dr.videomask.VideoMaskView;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

public class FragmentCamera extends LazyFragment implements
        View.OnClickListener, DownloadListener, CameraCallback, LocationHelper.LocationCallback
{
    Dialog confirmDialog;
    Dialog secondaryDialog;


    private BaseCarDvrActivity hostActivity = null;
    private Context appContext = null;
    private View contentView;
    private View rootView;
    private CameraConnectedReceiver cameraConnectedReceiver;
    private QHVCPlayerLiveView playerView;
    private WlanSwitcherHelper wlanSwitcherHelper;
    private CameraWiFiChecker wifiHelper;
    private VideoMaskUserGuide videoMaskUserGuide;
    private LiveVideoMaskDataGetter apStateListener;
    private CameraManager cameraManager;
    private Camera currentCamera;
    private CameraAP cameraApFromRemote;
    private TextLoadingDialog loadingDialog;

    private TextView cameraNameText;
    private VideoMaskView apInfoFirst;
    private VideoMaskView apInfoSecond;
    private CheckBox checkBox;
    private CheckBox landscapeMaskSwitch;
    private Dialog bindDialog = null;

    private View bottomPanel2;
    private View cameraContainer;
    private View optionButtonLayoutV2;
    private View controlOverlay;
    FullScreenDialogFragment ccDialog;
    private View drivingTrackV2Button;
    private View recordButton;
    private View headerView;
    private View switchButton;
    private View bottomBtnLayout;
    private View rtspSwitchButton;
    private View bottomBarView;
    private SoundPool soundPool = null;
    private int captureSoundId;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    enum CameraPageState {
        CameraPage_ID_Unconnect,
        CameraPage_ID_Connecting,
        CameraPage_ID_Connected , CameraPage_ID_Connected_fake
    }
    Handler uiHandler;


    private boolean isFullScreenNow = false;
    private boolean pendingFullScreen = false;
    private boolean connectionRequested = false;
    private boolean cameraTypeInitialized;
    private FragmentCameraJ701 j701Fragment;
    private static final String TAG = "FragmentCamera";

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

    private FullScreenHelper progressDialog;


    /**
     * start() and stop() are called only on a state change so that a running animation is not
     * restarted. The background must be an AnimationDrawable, and a missing root view, image or
     * background makes this a no-op.
     */
    private void setConnectAnimation(boolean isConnect){
        if (null == rootView) {
            return;
        }
        ImageView imageView = (ImageView) rootView.findViewById(R.id.connect_animation);
        if (null == imageView) {
            return;
        }
        AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
        if (null == animationDrawable) {
            return;
        }

        if (isConnect) {
            imageView.setVisibility(View.VISIBLE);
            if (!animationDrawable.isRunning()) {
                animationDrawable.start();
            }
        } else {
            if (animationDrawable.isRunning()) {
                animationDrawable.stop();
            }
            imageView.setVisibility(View.GONE);
        }
    }

    private void setConnectState(String state) {
        if (null == rootView) {
            return;
        }
        TextView textView = (TextView) rootView.findViewById(R.id.connect_state);
        if(null == textView){
            return;
        }
        textView.setText(state);
    }

    private void setCameraName(String cameraName) {
        if (null == rootView) {
            return;
        }
        String name = cameraName;
        TextView cameraText = (TextView) rootView.findViewById(R.id.text_camera_name);
        // An empty name falls back to the app name; without a host activity, nothing is updated.
        if (TextUtils.isEmpty(name)) {
            if (hostActivity == null) {
                return;
            }
            name = hostActivity.getString(R.string.app_name);
            if (cameraText != null) {
                cameraText.setText(name);
            }
        } else {
            if (cameraText != null) {
                cameraText.setText(name);
            }
        }
        cameraNameText.setText(name);
    }

    private void setOnlineVideoCount(int count) {
        if (rootView != null) {
            TextView textView = (TextView) rootView.findViewById(R.id.online_video_number);
            if (textView != null) {
                textView.setText(String.valueOf(count));
            }
        }
        // j701Fragment must already be set, since it is dereferenced without a null check.
        if (j701Fragment.getVisibility() == View.VISIBLE) {
            j701Fragment.setVideoCount(count);
        }
    }

    private void setLocalPhotoCount(int count) {
        if (rootView != null) {
            TextView textView = (TextView) rootView.findViewById(R.id.local_photo_number);
            if (textView != null) {
                textView.setText(String.valueOf(count));
                // The count is also stored in the tag so addLocalPhotoCount can adjust it; a
                // missing tag counts as 0, so tag 3 with delta -1 shows 2.
                textView.setTag(Integer.valueOf(count));
            }
        }
        if (j701Fragment.getVisibility() == View.VISIBLE) {
            j701Fragment.setPhotoCount(count);
        }
    }

    private void addLocalPhotoCount(int delta) {
        if (rootView != null) {
            TextView textView = (TextView) rootView.findViewById(R.id.local_photo_number);
            if (textView != null) {
                // the current count is kept in the view's tag
                int count = (textView.getTag() != null ? ((Integer) textView.getTag()).intValue() : 0) + delta;
                textView.setText(String.valueOf(count));
                textView.setTag(Integer.valueOf(count));
                // Here the j701 count follows the tag value, so it is updated only when the text
                // view is found.
                if (j701Fragment.getVisibility() == View.VISIBLE) {
                    j701Fragment.setPhotoCount(count);
                }
            }
        }
    }

    public View findView(int id) {
        if (this.rootView != null) {
            return this.rootView.findViewById(id);
        }
        return null;
    }

    public void setControlsVisibility(int visibility) {
        controlOverlay.setVisibility(visibility);
        this.cameraContainer.setVisibility(View.GONE);
    }

    private Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            setControlsVisibility(View.GONE);
        }
    };

    /**
     * Hides the controls 5000 ms after the call.
     */
    private void scheduleHideControls() {
        cameraContainer.postDelayed(hideControlsTask, 5 * 1000);
    }

    private void cancelHideControls() {
        cameraContainer.removeCallbacks(hideControlsTask);
    }

    /**
     * Cancelling first keeps a single pending hide, so each show restarts the 5-second timer.
     */
    private void showControls() {
        cancelHideControls();
        setControlsVisibility(View.VISIBLE);
        scheduleHideControls();
    }

    private void hideControls() {
        cancelHideControls();
        setControlsVisibility(View.GONE);
    }

    private boolean areControlsVisible() {
        return controlOverlay.getVisibility() == View.VISIBLE ? true : false;
    }


    /**
     * Falls back to rootView when the activity window's decor view cannot be obtained; the failure
     * is logged rather than thrown.
     */
    private void initUiHider() {
        View decorView = null;
        try {
            decorView = getActivityOK2().getWindow().getDecorView();
        } catch (Throwable t) {

            AppLog.warnWithTrace(TAG, "initUIHider", t);
        }
        View contentView = decorView == null ? rootView : decorView;
        progressDialog = new FullScreenHelper(contentView);
    }

    /**
     * progressDialog must already be created by initUiHider; entering full screen hides the bottom
     * tabs, header and content, and leaving restores the tabs and header.
     */
    public void setUiForFullScreen(boolean fullScreen) {
        AppLog.warn(TAG, "3344hideUIForFullScreen fullScreen = " + fullScreen);
        if (fullScreen) {
            progressDialog.scheduleHide();
            View id_tab_bottom = rootView.findViewById(R.id.id_tab_bottom);
            if (id_tab_bottom != null) {
                id_tab_bottom.setVisibility((View.GONE));
            }
            if (headerView != null) {
                headerView.setVisibility(View.GONE);
            }
            if (contentView != null) {
                contentView.setVisibility(View.INVISIBLE);
            }
            setLiveViewVisible(false);
        } else {
            progressDialog.showSystemUi();
            View id_tab_bottom = rootView.findViewById(R.id.id_tab_bottom);
            if (id_tab_bottom != null) {
                id_tab_bottom.setVisibility((View.VISIBLE));
            }
            if (headerView != null) {
                headerView.setVisibility(View.VISIBLE);
            }
            setLiveViewVisible(true);
        }
    }

    private boolean isInitialized2 = false;

    /**
     * isInitialized2 holds the last requested full-screen state, and repeating the same value
     * returns early. It is stored before the host checks, so a call made while there is no host or
     * window is still recorded, and a later call with the same value does nothing.
     */
    public void setFullScreen(boolean useFullScreen) {
        if (isInitialized2 == useFullScreen)
            return;
        isInitialized2 = useFullScreen;

        if (hostActivity == null) {
            return;
        }
        if (hostActivity.getWindow() == null) {
            return;
        }
        setUiForFullScreen(useFullScreen);
        setRecordingState(useFullScreen);
        setRecordFullScreen(useFullScreen);
        QHVCPlayerLiveView playerView = getLivePlayer();
        if (playerView == null) {
            return;
        }
        playerView.setFullScreen(useFullScreen);
        ViewGroup.LayoutParams lp = playerView.getLayoutParams();
        // Only entering full screen forces the player height to MATCH_PARENT; leaving full screen
        // does not change the height here.
        if (isInitialized2) {
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            playerView.setLayoutParams(lp);
        }
    }

    interface StringCallback {
        void onResult(String settings);
    }

    /**
     * The callback gets "" right away, on the calling thread, for intelligence cameras and for
     * models without the new protocol. Otherwise it runs on a new background thread. If there is
     * no connector, the callback is not called at all.
     */
    private void fetchDeviceSettings(Camera camera, final StringCallback callback) {
        if (DrApplication.getInstance().isCurrentCameraIntelligence()) {
            callback.onResult("");
            return;
        }
        if (!CameraSettingDialog.isNewProtocolModel(camera)) {
            callback.onResult("");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final CameraConnector connector = cameraManager.getConnector();
                if (connector == null)
                    return;
                final String settings = connector.getCurrentSettings();
                if (settings == null) {
                    callback.onResult("");
                } else {
                    callback.onResult(settings);
                }
            }
        }).start();
    }

    private void startWifiChecking(String name) {
        if (wifiHelper != null) {
            wifiHelper.stopCheck();
        }
        // Any previous checker is stopped first, so only one checker runs at a time. On loss, the
        // live session is released, the camera is cleared and error "-2" is reported.
        wifiHelper = new CameraWiFiChecker(getActivityOK2(), name, new CameraWiFiChecker.WifiListener() {
            @Override
            public void onWifiLost(String ssid) {
                AppLog.warn(TAG, "3344startCameraWifiChecking onDissconnect ssid = " + ssid);
                DrApplication.getInstance().releaseLiveSession();
                DrApplication.getInstance().getCameraSession().clearCamera();
                DrApplication.getInstance().notifyCameraStatusError("-2");
            }
        });
        wifiHelper.startCheck();

    }


    private void stopWifiChecking() {
        AppLog.warn(TAG, "stopCameraWifiChecking");
        if (wifiHelper != null) {
            wifiHelper.stopCheck();
            wifiHelper = null;
        }
    }

    private boolean isCameraConnected = false;

    public void handleCameraLogin() {
        AppLog.warn(TAG, "onCameraLoginSuccess isBanmaChejiMode = " + false);
        isBanmaChejiMode = false;
        DrApplication.getInstance().resetState();
        // A handler is created only while the view is missing, so startPlayWhenReady has something
        // to retry on. new Handler() binds to the calling thread's looper.
        if (rootView == null && uiHandler == null) {
            uiHandler = new Handler();
        }
        // camera type 0 plays the live stream, type 2 opens the playback once and falls back to 0
        if (cameraType == 0) {
            if (!DrApplication.getInstance().isCurrentCameraIntelligence()) {
                startPlayWhenReady();
            }
        } else if (cameraType == 2) {
            cameraType = 0;
            openVideoPlayback(null);
        }

        Camera camera = cameraManager.getCamera();

        // The checker is keyed on the camera ID; this assumes cameraManager already holds a
        // non-null camera at login.
        startWifiChecking(camera.getCameraID());

        AppLog.warn(TAG, "onCameraLoginSuccess imei = " + camera.getImei() + " camera = " + camera.toString());

        AppLog.warn(TAG, "onCameraLoginSuccess need_bind!");

        // Binding runs only in non-international builds: it asks for login when there is no
        // logged-in account, and binds straight away otherwise.
        if (!CommonUtil.isInternational(getActivityOK2())) {
            DrAccount.AccountManager accountManager = DrApplication.getInstance().getAccountManager();
            if (accountManager == null || !accountManager.isLoggedIn()) {
                showBindLoginDialog();
            } else {
                DrApplication.getInstance().doIotBind();
            }
        }

        if(hostActivity!=null){
            hostActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The camera must implement CameraSwitch, or this cast throws.
        if (((CameraSwitch) camera).isPowerOn()) {
            ToastUtil.showToastById(appContext, R.string.rear_stop_tips);
        }
        updateGpsInfo(camera);
    }

    private boolean isCarDvrMode = false;

    /**
     * The flag is set before the camera null check, so a call made while no camera is available
     * still uses up the single connection report.
     */
    private void reportConnection() {
        if (isCarDvrMode) {
            return;
        }
        isCarDvrMode = true;
        Camera camera = cameraManager.getCamera();
        if (camera == null) {
            return;
        }
        final String mac = camera.getMAC();
        // Falls back to getMac() when getMAC() is null or empty.
        final String macValue = TextUtils.isEmpty(mac) ? camera.getMac() : mac;
        fetchDeviceSettings(camera, new StringCallback() {
            @Override
            public void onResult(String settings) {
                notifyPasswordIfNeeded(settings);

                HashMap<String, String> map = new HashMap<>();
                map.put("Model", StatAgentHelper.sanitizeValue(camera.getModel()));
                map.put("SN", StatAgentHelper.sanitizeValue(camera.getSn()));
                map.put("Mac", StatAgentHelper.sanitizeValue(macValue));
                map.put("FWVersion", StatAgentHelper.sanitizeValue(camera.getFwVersion()));
                map.put("dashcam_setting", StatAgentHelper.sanitizeValue(settings));
                StatAgentHelper.onEventWithProperties(appContext, "Connection", map);
            }
        });

    }

    /**
     * 检测完成摄像头状态，并弹出密码修改dialog
     */
    private void notifyPasswordIfNeeded(String settings) {
        // While hasPendingFlag is set, the settings are not parsed and no password dialog is
        // posted.
        if (this.hasPendingFlag) {
            return;
        }
        final Camera camera = currentCamera;
        // A parse failure is caught and logged, and the dialog is still posted afterwards with the
        // camera as it was.
        try {
            if (!TextUtils.isEmpty(settings)) {
                CurSetting settingRes = new Gson().fromJson(settings, CurSetting.class);
                if (settingRes != null && settingRes.isSuccess()) {
                    if (settingRes.getParam() != null) {
                        if (settingRes.getParam().hasPasswd()) {
                            ((CameraSwitch) camera).setEnabled(true);
                        }
                    }
                }
            }
        } catch (Throwable t) {
            AppLog.error(TAG, "notifyModifyPasswordIfNeed settings");
        }


        // Posted to the main thread because fetchDeviceSettings may call back from its worker
        // thread, and the dialog must be shown on the UI thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                showModifyPasswordDialog(camera);

            }
        });

    }

    /**
     * Saves the e-dog info only while GPS is connected; otherwise the stored info is cleared so
     * stale values do not remain.
     */
    private void updateGpsInfo(Camera camera) {
        if (camera == null) {
            return;
        }
        if (camera.isGpsConnected()) {
            EDogInfo edog = new EDogInfo();
            edog.edogVer = camera.edogVer;
            edog.sn = camera.getSn();
            edog.edogType = camera.edogType;
            SettingCommon.saveLastEDogInfo(getActivityOK2(), edog);
        } else {
            SettingCommon.clearLastEDogInfo(getActivityOK2());
        }
    }

    private void showBindLoginDialog() {
        bindDialog = DialogUtils.layoutDialog(getActivityOK2(), R.layout.dialog_confirm, 0,
                R.string.bind_device_need_login_dlg_tips, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        DrAccount.AccountManager accountManagerc = DrApplication.getInstance().getAccountManager();
                        if (accountManagerc != null) {
                            // Without a usable network, and unless the camera is an intelligence
                            // camera, the camera is disconnected before login starts.
                            if (!DrApplication.isCurrentCameraIntelligence() && !NetworkUtils.isNetworkAvailable(getActivityOK2(), CarBrandNames.getNames())) {
                                DrApplication.getInstance().disconnectCamera(!NetworkUtils.isCarWifiEnabled());
                            }
                            accountManagerc.login(getActivityOK2(), true, false);
                        }
                    }
                }, null, R.string.bind_device_need_login_dlg_btn_right, R.string.bind_device_need_login_dlg_btn_left);
        // Both dismiss and cancel clear bindDialog, so it is non-null only while the dialog is up.
        bindDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                bindDialog = null;
            }
        });


        bindDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                bindDialog = null;
            }
        });
        bindDialog.show();
    }

    /**
     * 等待界面初始化后再开始播放
     */
    private void startPlayWhenReady() {
        // Polls every 500 ms until rootView exists. The loop ends when uiHandler is null, and both
        // startPlay and stopPlay clear it. Once the view exists, play starts only if the fragment
        // is visible.
        if (rootView == null) {
            if (uiHandler == null) {
                return;
            }
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startPlayWhenReady();
                }

            }, 500);
        } else {
            if (isVisible()) {
                startPlay();
            }
        }
    }

    private void startPlay() {
        // Does nothing unless the manager reports a live connection, and in that case leaves
        // uiHandler and the flags untouched.
        if (!cameraManager.isConnected()) {
            return;
        }
        // Clearing uiHandler ends any pending startPlayWhenReady retries.
        uiHandler = null;
        AppLog.error("zzz", "startPlay");
        isCameraConnected = false;

        // Buttons are disabled before the RTSP play request; intelligence cameras skip the stream
        // but still get the orientation and keep-screen-on changes below.
        if (!DrApplication.getInstance().isCurrentCameraIntelligence()) {
            setCaptureButtonsEnabled(false);
            setVideoButtonsEnabled(false);
            setPhotoButtonsEnabled(false);
            setControlsEnabled(false);

            onStart2();
            loadRtspSwitcherStatus();

            playerView.play(cameraManager.getRtspUrl());
        }

        if (getActivityOK2() != null) {
            // Rotation is unlocked for live view; handleCameraLogin had locked it to portrait.
            getActivityOK2().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            hostActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private void restartPlay() {
        DrApplication.getInstance().startLiveSession(CameraStatusRefresher.RefreshType.CAMERA);
        startPlay();
        loadFileCounts();
    }

    private boolean isPaused;
    private boolean isConnecting;

    /**
     * Resets the connection flags and clears the keep-screen-on flag that startPlay added.
     */
    private void stopPlay() {
        uiHandler = null;
        AppLog.warn(TAG, "stopPlay");
        isCameraConnected = false;
        isPaused = false;
        isConnecting = false;

        if (hostActivity != null && hostActivity.getWindow() != null) {
            hostActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        if (!DrApplication.getInstance().isCurrentCameraIntelligence()) {
            playerView.stopPlay();
        }
        this.hideHintView();
        disableVideoMask();
    }

    private boolean isBanmaChejiMode = false;
    BroadcastReceiver banmaChejiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.warn(TAG, "mBanmaChejiReceiver onReceive");
            // handleCameraLogin resets this flag to false on the next login.
            isBanmaChejiMode = true;
            showBanmaChejiDialog();
        }

    };



    /**
     * Safe to call repeatedly; the field is nulled so a later dismiss does nothing.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }


    private String cameraPosition = "front";

    /**
     * The double-click guard drops rapid repeats. The requested side is the opposite of
     * cameraPosition, and cameraPosition changes only after the device accepts the switch.
     */
    private void switchCamera() {
        if (CommonUtil.isDoubleClick()) {
            return;
        }
        disableVideoMask();
        String status;
        if (cameraPosition.equals("front")) {
            status = "back";
        } else {
            status = "front";
        }
        // Any earlier loading dialog is dismissed first, so only one is tracked at a time.
        dismissLoadingDialog();
        loadingDialog = TextLoadingDialog.createWithResId(getActivityOK2(), R.string.ID_processing);
        loadingDialog.show();
        createRtspSwitchObservable(status).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
            @Override
            public void onCompleted() {
                dismissLoadingDialog();
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Object o) {
                onPositionChanged((String) o);
            }

            public void onPositionChanged(String position) {
                if (!TextUtils.isEmpty(position)) {
                    cameraPosition = position;
                    if (cameraPosition.equals("front")) {
                        StatAgentHelper.onEvent(getActivityOK2(), "V4.9.5_connect_remote_front");
                    } else {
                        StatAgentHelper.onEvent(getActivityOK2(), "V4.9.5_connect_remote_back");
                    }
                }
            }
        });
    }


    private Observable createRtspSwitchObservable(final String status) {
        return Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                subscribeTo((Subscriber) o);
            }


            public void subscribeTo(Subscriber<? super String> subscriber) {
                AppLog.warn(TAG, "createSetRTSPSwitcherStatusObservable call start");
                try {
                    String resultData = null;
                    final ErrorResponse response = cameraManager.getConnector().setCommand("rtsp_live", status);
                    AppLog.warn(TAG, "createSetRTSPSwitcherStatusObservable call onNext result = " + response);
                    // Any status other than Result_Fail counts as success; a null response or null
                    // status counts as failure.
                    if (response != null && response.getResultStatus() != null && !response.getResultStatus().equals(BaseResponse.Result.Result_Fail)) {
                        resultData = status;
                    } else {
                        if (response != null) {
                            // This runs on the io scheduler, so the error toast is posted to the
                            // main thread.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showToastById(getActivityOK2(), DisplayStrings.getErrorResId(response.getErrorCode()));
                                }
                            });

                        }
                    }
                    subscriber.onNext(resultData);
                } catch (Throwable t) {
                    AppLog.error(TAG, "switchRTSP");
                    subscriber.onError(t);
                }
                subscriber.onCompleted();
            }



        });

    }

    private void setSwitchViewsVisible(boolean visible) {
        if (visible) {
            rtspSwitchButton.setVisibility(View.VISIBLE);
            bottomBarView.setVisibility(View.VISIBLE);
        } else {
            rtspSwitchButton.setVisibility(View.GONE);
            bottomBarView.setVisibility(View.GONE);
        }
    }

    /**
     * An empty status is treated as "front". Mask switches and the user guide are offered only for
     * the front stream, while the switch button depends only on isRtspSwitchSupported().
     */
    private void applyRtspStatus(String status) {
        if (TextUtils.isEmpty(status)) {
            status = "front";
        }
        cameraPosition = status;
        if (isRtspSwitchSupported()) {
            setSwitchViewsVisible(true);
        } else {
            setSwitchViewsVisible(false);
        }
        if (status.equals("front")) {
            if (isRtspMaskSupported()) {
                showVideoMaskSwitch(true);
                showVideoMaskSwitchLandscape(true);
            } else {
                showVideoMaskSwitch(false);
                showVideoMaskSwitchLandscape(false);
            }
            if (isRtspMaskEnabled()) {
                enableVideoMask();
            }
            showUserGuideIfNeed();
        } else {
            showVideoMaskSwitch(false);
            showVideoMaskSwitchLandscape(false);
        }
    }

    private void loadRtspSwitcherStatus() {
        AppLog.warn(TAG, "getRTSPSwitcherStatus start");

        // zip waits for both observables. The play result s is only logged, and the RTSP status s2
        // is what gets applied.
        Observable.zip(createRtspPlayObservable(), createRtspStatusObservable(), new Func2() {
            @Override
            public Object call(Object o, Object o2) {
                return combineStatus((String) o, (String) o2);
            }

            public String combineStatus(String s, String s2) {
                AppLog.warn(TAG, "getRTSPSwitcherStatus zip call s = " + s + " s2 = " + s2);
                return s2;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
            @Override
            public void onCompleted() {
                AppLog.warn(TAG, "getRTSPSwitcherStatus onCompleted");
            }

            @Override
            public void onError(Throwable e) {
                AppLog.warnWithTrace(TAG, "getRTSPSwitcherStatus onError", e);
            }

            @Override
            public void onNext(Object o) {
                AppLog.warn(TAG, "getRTSPSwitcherStatus onNext o = " + o);
                applyRtspStatus((String) o);
            }

        });
    }



    private TimerHandler handler = new TimerHandler(this);

    /**
     * A weak reference keeps queued messages from holding the fragment. If it has been collected,
     * get() returns null, and the resulting exception is caught and logged.
     */
    private static class TimerHandler extends Handler {
        private final WeakReference<FragmentCamera> activityRef;

        public TimerHandler(FragmentCamera activity) {
            activityRef = new WeakReference<FragmentCamera>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                activityRef.get().hideLoadingMessage(msg);
            } catch (Exception e) {
                AppLog.warnWithTrace(TAG, "TimerHander msg=" + msg.what, e);
            }

        }
    }

    private Runnable pendingRunnable;
    private boolean hasPendingFlag;

    enum ConnectState {
        UNKNOWN,
        CONNECT_CAMERA_ING,
        CONNECT_CAMERA_FAIL,
        CONNECT_CAMERA_VIDEO,
        HIDEN
    }

    private int cameraType;
}
