package com.qihoo.drive;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.external.anim.ProgressAnimator;
import com.qihoo.dr.env.CarBrandNames;
import com.qihoo.dr.player.QHVCPlayerLiveView;
import com.qihoo.dr.player.RecordVideoListener;
import com.qihoo.dr.pojo.Camera;
import com.qihoo.dr.pojo.CameraAP;
import com.qihoo.dr.pojo.CameraModel;
import com.qihoo.dr.pojo.CameraNoPasswordList;
import com.qihoo.dr.pojo.GPSInfo;
import com.qihoo.dr.pojo.TodoTask;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.BroadcastUtils;
import com.qihoo.dr.utils.DialogUtils;
import com.qihoo.dr.utils.FileUtils;
import com.qihoo.dr.utils.LocationHelper;
import com.qihoo.dr.utils.MediaFileUtils;
import com.qihoo.dr.utils.NetworkSettings;
import com.qihoo.dr.utils.PermissionHelper;
import com.qihoo.dr.utils.StoragePathManager;
import com.qihoo.dr.utils.player.editor.MediaEditor;
import com.qihoo.dr.utils.player.editor.MediaEditorListener;
import com.qihoo.dr.utils.qrcode.QrCodeInfo;
import com.qihoo.dr.utils.qrcode.QrCodeParser;
import com.qihoo.dr.utils.stat.StatUtils;
import com.qihoo.dr.utils.ui.FullScreenDialogFragment;
import com.qihoo.dr.utils.ui.LazyFragment;
import com.qihoo.dr.utils.ui.PopupHelper;
import com.qihoo.dr.utils.ui.TextLoadingDialog;
import com.qihoo.dr.utils.ui.TipsWindow;
import com.qihoo.dr.videomask.LiveVideoMaskDataGetter;
import com.qihoo.dr.videomask.VideoMaskView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import rx.Subscriber;

public class FragmentCamera extends LazyFragment implements View.OnClickListener, Downloader.DownloadListener, CameraCallback, LocationHelper.LocationCallback {

    enum CameraPageState {
        CameraPage_ID_Unconnect,
        CameraPage_ID_Connecting,
        CameraPage_ID_Connected,
        CameraPage_ID_Connected_fake
    }

    class CancelableTask {
        private Handler handler;
        private boolean cancelled;
        private Runnable runnable;

        /**
         * The flag and the removal together stop a run that is still queued; handler must be set
         * before cancel is called.
         */
        public void cancel() {
            cancelled = true;
            handler.removeCallbacks(runnable);
        }
    }

    /**
     * Used as both the progress and the result type of apScanTask.
     */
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

    private static class TimerHandler extends Handler {
        private final WeakReference<FragmentCamera> fragmentRef;

        public TimerHandler(FragmentCamera camera) {
            fragmentRef = new WeakReference<>(camera);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // Holds the fragment weakly so queued timer messages do not keep it alive; once it is
            // collected, get() returns null, the call throws NullPointerException, and the catch
            // logs and drops the message.
            try {
                fragmentRef.get().handleTimerMessage(message);
            } catch (Exception e) {
                AppLog.warn("FragmentCamera", "TimerHander msg=" + message.what, e);
            }
        }
    }

    enum ConnectState {
        UNKNOWN,
        CONNECT_CAMERA_ING,
        CONNECT_CAMERA_FAIL,
        CONNECT_CAMERA_VIDEO,
        HIDEN
    }

    public class MobileDataDialogTask implements Runnable {
        public Runnable task;

        @Override
        public void run() {
            Dialog dialog = DialogUtils.layoutDialogWithButtonText(getActivityOK2(), R.layout.common_dialog_confirm,
                    R.string.close_mobile_data_tips, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    NetworkSettings.openMobileDataSettings(getActivityOK2());
                    // The caller's task is stored for later instead of being run now, since the
                    // user has just left for the settings screen. It may be null.
                    pendingRunnable = MobileDataDialogTask.this.task;
                }
            }, null, R.string.permissions_set_go);
            dialog.setCancelable(true);
            // Runs on both the button path and a cancel, so the showing flag is always cleared.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    setDialogShowing(false);
                }
            });
            dialog.show();
        }
    }

    private CameraSettingDialog settingDialog;
    private View contentView;
    private View controlPanel;
    private View bottomPanel;
    private ImageView previewImage;
    private String cameraName;
    private View rootView;
    private PopupHelper popupHelper;
    private FragmentCameraUnConnect mUnConnectFragment;
    private View overlayView;
    private View bottomBarView;
    private View livePlayerLayout;
    private View hintView;
    private TodoTask pendingTask;
    private String cameraSsid;
    private QHVCPlayerLiveView playerView;
    private PermissionHelper cameraHelper;
    Dialog confirmDialog;
    private QrScanHelper cameraCallback;
    private int cameraType;
    private boolean hasStarted;
    private WlanSwitcherHelper cameraStateMonitor;
    private VideoMaskUserGuide maskUserGuide;
    private BanmaClient banmaClient;
    private View landscapeAlbumButton;
    private View landscapeTakePhotoV2Button;
    private View landscapeTakeVideoV2Button;
    private View rtspSwitchButton;
    private View drivingTrackV2Button;
    private View switchButton;
    private View recordButton;
    private CheckBox autoRecCheckBox;
    private View bottomPanel2;
    private View optionButtonLayoutV2;
    private TextView cameraNameText;
    private View recordTipView;
    private TextView tipsText;
    private ProgressBar loadingBar;
    private ProgressAnimator progressAnimator;
    private View layout25G;
    private TipsWindow tipsWindow;
    private com.qihoo.drive.DualNetwork.NetServiceHelper dualNetworkHelper;
    private Runnable pendingRunnable;
    private boolean needAutoRecTrafficVideo;
    private FragmentCameraJ701 j701Fragment;
    private View j701GalleryLayout;
    private View backButton;
    private View fullscreenButton;
    private View bottomButtonBar;
    private View bottomPanelJ501;
    private String carDvrType;
    private CameraAP connectCameraAp;
    private boolean hasStartedConnect;
    private View landscapeControlLayout;
    private View landscapeBackButton;
    private View landscapeSettingButton;
    private View landscapeFullscreenButton;
    private CameraAP currentCameraAp;
    private Camera currentCamera;
    private VideoMaskView apInfoFirst;
    private VideoMaskView apInfoSecond;
    private CheckBox checkBox;
    private CheckBox landscapeMaskSwitch;
    private LiveVideoMaskDataGetter apStateListener;
    private View videoMaskLayout;
    FullScreenDialogFragment ccDialog;
    private BottomTipsDialog bottomTipsDialog;
    private CancelableTask cancelableTask;
    private CameraNoPasswordList mNoPasswordList;
    private Dialog modifyPwdDialog;
    private PasswordInputDialog passwordDialog;
    private Runnable pendingConnectRunnable;
    private Runnable pendingShowRunnable;
    private OrientationEventListener orientationListener;
    private CameraWiFiChecker wifiHelper;
    private Subscriber<? super String> passwordSubscriber;
    private Runnable scheduledRunnable;
    private boolean isStopped;
    private boolean isPlaying;
    private Runnable retryRunnable;
    private String recVideoPath;
    private String recVideoOutputPath;
    private boolean isRecordingVideo;
    private MediaEditor mediaEditResult;
    private VideoTrimmer videoTrimmer;
    Dialog tipsDialog;
    Handler uiHandler;
    private LocationHelper countdownHelper;
    private AppFileHelper appFileHelper;
    private View headerView;
    private BackgroundTask backgroundTask;
    private TextLoadingDialog loadingDialog;
    private int captureSoundId;
    /**
     * Created with the fragment itself; the reference is weak, as TimerHandler shows.
     */
    private TimerHandler handler = new TimerHandler(this);
    private boolean isInitialized2 = false;
    private boolean isCameraConnected = false;
    private BaseCarDvrActivity hostActivity = null;
    private Context appContext = null;
    private SoundPool soundPool = null;
    private boolean isCapturing = false;
    private FragmentCameraList apConnectTask = null;
    private boolean isConnecting = false;
    private boolean isClosed = false;
    private CameraPageState cameraPageId = CameraPageState.CameraPage_ID_Unconnect;
    private boolean hasPendingResult = false;
    private boolean hasCheckedUpdate = false;
    private AsyncTask<Void, IntTriple, IntTriple> apScanTask = null;
    private boolean isFirstRun = true;
    private boolean forceReconnect = false;
    /**
     * Its task field starts null until a caller sets it.
     */
    private MobileDataDialogTask connectCallback = new MobileDataDialogTask();
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private String cameraPosition = "front";
    private boolean isBanmaChejiMode = false;
    BroadcastReceiver banmaChejiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.warn("FragmentCamera", "mBanmaChejiReceiver onReceive");
            isBanmaChejiMode = true;
            showBanmaChejiDlg();
        }
    };
    BroadcastReceiver lianwangmokuaiBindReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.warn("FragmentCamera", "mLianwangmokuaiBindReceiver onReceive");
            // One-shot: the receiver unregisters itself on its first broadcast before moving the
            // page back to unconnected.
            BroadcastUtils.unregisterReceiver(context, lianwangmokuaiBindReceiver);
            switchCameraPage(CameraPageState.CameraPage_ID_Unconnect);
        }
    };
    private BroadcastReceiver apChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An active J701 fragment handles AP changes itself; otherwise the list is refreshed
            // with no preferred AP.
            if (j701Fragment != null && j701Fragment.isActive()) {
                j701Fragment.onApChanged();
            } else {
                refreshCameraAp((CameraAP) null);
            }
        }
    };
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.warn("FragmentCamera", "3344mCloseReceiver onReceive()");
            isClosed = true;
        }
    };
    private boolean isPaused = false;
    private boolean isReconnecting = false;
    private Runnable delayedCheckRunnable = new Runnable() {
        @Override
        public void run() {
            runDelayedCheck();
        }
    };
    /**
     * With a null handler, results run on whichever thread calls send, not necessarily the main
     * thread.
     */
    private ResultReceiver qrCodeScanResultReceiver = new ResultReceiver(null) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            // -1 is Activity.RESULT_OK and 0 is RESULT_CANCELED. A cancelled scan can still ask
            // for password input for the SSID it found.
            if (resultCode != -1) {
                if (resultCode == 0 && resultData != null) {
                    boolean showInputPassword = resultData.getBoolean("show_input_password");
                    String ssid = resultData.getString("SSID");
                    if (showInputPassword) {
                        TodoTask task = new TodoTask();
                        task.what = 63;
                        task.obj = ssid;
                        setTodoTask(task);
                    }
                }
            } else {
                String scanResult = resultData.getString("ScanResult");
                AppLog.warn("FragmentCamera", "mQRCodeScanResultReceiver result = " + scanResult);
                if (TextUtils.isEmpty(scanResult)) {
                    return;
                }
                ResultReceiver captureCloseReceiver = (ResultReceiver) resultData.getParcelable("CaptureCloseReceiver");
                QrCodeInfo qrCodeInfo = new QrCodeInfo();
                // An AP is queued only when the text parses and matches the current brand names;
                // any other scan result is ignored.
                if (QrCodeParser.parse(scanResult, qrCodeInfo) && qrCodeInfo.matches(CarBrandNames.get())) {
                    // The password is logged as a mask, or as nothing when it is empty, so the log
                    // never shows it.
                    AppLog.warn("FragmentCamera",
                            "\u4e8c\u7ef4\u7801\u626b\u63cf\u7ed3\u679c\r\n\u540d\u79f0\uff1a" + qrCodeInfo.ssid
                            + "\r\n\u5bc6\u7801\uff1a" + (TextUtils.isEmpty(qrCodeInfo.password) ? "" : "******"));
                    if (captureCloseReceiver != null) {
                        // Tells the scan screen to close with RESULT_OK once a usable code is
                        // found.
                        captureCloseReceiver.send(-1, null);
                    }
                    CameraAP ap = new CameraAP();
                    ap.setType(CameraApConstants.ApType.U2_AP);
                    // The encrypted flag follows the password: an empty or null password gives an
                    // open AP.
                    ap.setEncrypted(!TextUtils.isEmpty(qrCodeInfo.password));
                    ap.setSSID(qrCodeInfo.ssid);
                    ap.setPassword(qrCodeInfo.password);
                    ap.setState(CameraApConstants.ApState.AVAILABLE);
                    TodoTask task = new TodoTask();
                    // Task 62 always carries a CameraAP and task 63 carries an SSID string, here
                    // and in initCameraSearcher.
                    task.what = 62;
                    task.obj = ap;
                    setTodoTask(task);
                }
            }
        }
    };
    ConnectState connectState = ConnectState.UNKNOWN;
    View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            if (view != null) {
                view.getMeasuredHeight();
            }
            View progressBar = rootView.findViewById(R.id.connect_progress_bar);
            if (progressBar == null) {
                return;
            }
            if (progressBar.getVisibility() != View.VISIBLE) {}
        }
    };
    private Runnable hideTipsRunnable = new Runnable() {
        @Override
        public void run() {
            // 8 is View.GONE.
            setTipsVisibility(8);
        }
    };
    private Dialog wifiTipsDialog = null;
    private boolean isWifiTipsShown = false;
    private Dialog mobileDataDialog = null;
    RecordVideoListener recordVideoListener = new RecordVideoListener() {
        @Override
        public void onRecVideoSuccess(String outputPath) {
            // Timer, flag and record UI are reset first, so the button state is correct even if
            // trimming takes a while.
            stopRecordTimer();
            isRecordingVideo = false;
            updateRecordUi();
            File videoDir = new File(StoragePathManager.getInstance().getVideoDir());
            if (!videoDir.exists()) {
                videoDir.mkdirs();
            }
            // Throwable is caught so that the diagnostic log, which throws on a null path, can
            // never stop the hand-off below.
            try {
                AppLog.debug("FragmentCamera",
                        "onRecVideoSuccess outputPath = " + outputPath + " is exists = " + new File(outputPath).exists());
            } catch (Throwable e) {
                AppLog.warn("FragmentCamera", "onRecVideoSuccess", e);
            }
            // When trimming runs, the loading dialog shown here is dismissed by
            // mediaEditorListener on success or error.
            if (shouldTrimVideo() && VideoTrimmer.isSupported()) {
                showLoadingDialog(getString(R.string.trimming));
                trimVideo(outputPath);
            } else {
                onVideoRecorded(outputPath);
            }
        }

        @Override
        public void onRecVideoError(String outputPath, int errorCode) {
            stopRecordTimer();
            isRecordingVideo = false;
            updateRecordUi();
            // Removes the partial recording. The paths are reset to empty strings, not null.
            FileUtils.deleteFile(recVideoPath);
            recVideoPath = "";
            recVideoOutputPath = "";
            setRecordButtonEnabled(true);
            DrApplication.showToast(R.string.camera_rec_video_error);
            AppLog.debug("FragmentCamera", "onRecVideoError");
            setControlsEnabled(true);
            StatUtils.onEvent(appContext, "Video", "Result", "fail");
        }
    };
    MediaEditorListener mediaEditorListener = new MediaEditorListener() {
        @Override
        public void onSuccess(MediaEditor editor, String outputPath) {
            try {
                AppLog.debug("FragmentCamera",
                        "onVideoTransSuccess outputPath = " + outputPath + " is exists = " + new File(outputPath).exists());
            } catch (Throwable e) {
                AppLog.warn("FragmentCamera", "mOnMediaEditorListenter onSuccess", e);
            }
            // The untrimmed input is deleted once the trimmed output exists.
            FileUtils.deleteFile(editor.getInputPath());
            dismissLoadingDialog();
            onVideoRecorded(outputPath);
        }

        @Override
        public void onError(MediaEditor editor, String outputPath, int errorCode) {
            dismissLoadingDialog();
            // On error both the input and the partial output are removed; the output is removed
            // only while hostActivity is set.
            FileUtils.deleteFile(editor.getInputPath());
            if (hostActivity != null) {
                MediaFileUtils.deleteMedia(outputPath, hostActivity);
            }
            recVideoPath = "";
            recVideoOutputPath = "";
            restartPreview(true);
            refreshRecordState();
            stopRecordTimer();
            setRecordButtonEnabled(true);
            DrApplication.showToast(R.string.camera_video_trans_err);
            AppLog.debug("FragmentCamera", "VideoTrans onError");
            StatUtils.onEvent(appContext, "Video", "Result", "fail");
        }

        @Override
        public void onCancel(MediaEditor editor, String outputPath) {
            // Cleans up files and paths only; preview, timer and record button are not reset here,
            // unlike in onError.
            FileUtils.deleteFile(editor.getInputPath());
            if (hostActivity != null) {
                MediaFileUtils.deleteMedia(outputPath, hostActivity);
            }
            recVideoPath = "";
            recVideoOutputPath = "";
        }

        @Override
        public void onProgress(int progress) {}
    };
    /**
     * Keyed by class name, so two live instances of one activity class share one entry, and
     * destroying either removes it.
     */
    private Map<String, Activity> activityMap = new HashMap<>();
    private Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            activityMap.put(activity.getClass().getName(), activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            activityMap.remove(activity.getClass().getName());
        }

        @Override
        public void onActivityPaused(Activity activity) {}

        @Override
        public void onActivityResumed(Activity activity) {}

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

        @Override
        public void onActivityStarted(Activity activity) {}

        @Override
        public void onActivityStopped(Activity activity) {}
    };
    private String inputSsid = null;
    private Dialog connectFailDialog = null;
    private Dialog upgradeDialog = null;
    private PhotoTask photoTask = null;

    private void registerBanmaChejiReceiver() {
        BroadcastUtils.registerBanmaChejiReceiver(getContext(), banmaChejiReceiver);
    }

    private void unregisterBanmaChejiReceiver() {
        BroadcastUtils.unregisterReceiver(getContext(), banmaChejiReceiver);
    }

    private void showBanmaChejiDlg() {
        AppLog.warn("FragmentCamera", "showBanmaChejiDlg");

        Dialog dialog = DialogUtils.layoutDialogWithButtonText(getActivityOK2(),
                R.layout.dialog_notify, R.string.dlg_send_banma_jiche_sucess_title, R.string.setting_unieyedrive_set_banma_success, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, null, R.string.ID_OK);

        dialog.setCancelable(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                stopPlay();
                dismissCameraConnectedPage();
            }
        });
        // Cancelling a Dialog also dismisses it, so on back press both listeners run; stopPlay and
        // dismissCameraConnectedPage must tolerate a second call.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                stopPlay();
                dismissCameraConnectedPage();
            }
        });

        dialog.show();
    }

    private void registerApChangeReceiver() {
        BroadcastUtils.registerApChangeReceiver(getActivityOK2(), apChangeReceiver);
    }

    private void unregisterApChangeReceiver() {
        BroadcastUtils.unregisterReceiver(getActivityOK2(),
                apChangeReceiver);
    }

    public void setNeedAutoRecTrafficVideo(boolean isNeedAutoRecTrafficVideo) {
        AppLog.warn("FragmentCamera", "1414setNeedAutoRecTrafficVideo isNeedAutoRecTrafficVideo = "
                + isNeedAutoRecTrafficVideo);
        needAutoRecTrafficVideo = isNeedAutoRecTrafficVideo;
    }

    private void registerCloseReceiver() {
        BroadcastUtils.registerCloseReceiver(getActivityOK2(), closeReceiver);
    }

    /**
     * 取消监听
     */
    private void unregisterCloseReceiver() {
        BroadcastUtils.unregisterReceiver(getActivityOK2(), closeReceiver);
    }

    public void setCarDvrType(String carDvrType) {
        this.carDvrType = carDvrType;
    }

    public void setConnectCameraAp(CameraAP ap) {
        this.connectCameraAp = ap;
    }

    public void setCameraType(int type) {
        this.cameraType = type;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        AppLog.warn("FragmentCamera", "onCreateView savedInstanceState = " + savedInstanceState);
        hasStarted = false;


        // Registered before super.onCreateView so activities created from here on are recorded in
        // activityMap.
        registerLifecycleCallbacks();
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_camera, container, false);
        playerView = (QHVCPlayerLiveView) rootView.findViewById(R.id.camer_TextureView);
        playerView.setListener(this);

        playerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before initialization are ignored. After that a tap hides the controls
                // while the RTSP mask is on and shows them otherwise.
                if (!isInitialized2) {
                    return;
                }
                if (isRtspMaskEnabled2()) {
                    hideControls();
                } else {
                    showControls();
                }
            }
        });

        headerView = rootView.findViewById(R.id.page_camera_header);

        initViews(rootView);

        bindViewListeners(rootView);

        initUiHider();

        initSoundPool();

        // Starting in landscape goes straight to full screen; portrait only resets the recording
        // state.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setFullScreen(true);
        } else {
            setRecordingState(false);
        }

        // The page is set to unconnected before startConnectIfNeed, which may move it on.
        switchCameraPage(CameraPageState.CameraPage_ID_Unconnect);

        initCameraSearcher();

        // The receivers registered here have matching unregister methods that use the same context
        // getters.
        registerCloseReceiver();

        startConnectIfNeed();
        registerApChangeReceiver();
        registerBanmaChejiReceiver();

        cameraStateMonitor = new WlanSwitcherHelper(getActivityOK2());
        cameraStateMonitor.setListener(new WlanSwitcherHelper.WlanSwitcherListener() {
            @Override
            public void onDismissed() {
                switchCameraPage(CameraPageState.CameraPage_ID_Unconnect);
            }

            @Override
            public void onCancelled() {
                switchCameraPage(CameraPageState.CameraPage_ID_Unconnect);
            }
        });

        initDualNetwork();

        return rootView;

    }

    private void initDualNetwork() {

        // Uses rootView's context, so this must run after the layout is inflated.
        dualNetworkHelper = new com.qihoo.drive.DualNetwork.NetServiceHelper(rootView.getContext(), com.qihoo.drive.DualNetwork.NetServiceHelper.CellularServiceClass);
        dualNetworkHelper.connect(null, null);

    }

    private void releaseDualNetwork() {

        // Null-guarded because the helper exists only after onCreateView has run.
        if (dualNetworkHelper != null) {
            dualNetworkHelper.release();
        }

    }

    private void initCameraSearcher() {
        cameraCallback = new QrScanHelper(getActivityOK2());
        cameraCallback.setListener(new QrScanHelper.QrScanListener() {
            @Override
            public void onCameraApScanned(CameraAP ap) {
                TodoTask todoTask = new TodoTask();
                todoTask.what = 62;
                todoTask.obj = ap;
                setTodoTask(todoTask);
            }

            @Override
            public void onWifiQrScanned(String ssid) {
                TodoTask todoTask = new TodoTask();
                todoTask.what = 63;
                todoTask.obj = ssid;
                setTodoTask(todoTask);
            }

            @Override
            public void onNeedLogin() {
                // A scan that needs login falls back to requesting the camera list.
                requestCameraList();
            }

        });
    }

    private boolean isSpecialCameraType() {
        return cameraType == 2;
    }

    private void startConnectIfNeed() {
        AppLog.warn("FragmentCamera", "startConnectIfNeed mConnectCarDvrType = "
                + carDvrType
                + " mConnectCameraAp = "
                + connectCameraAp);
        // A given AP takes precedence over carDvrType; when both are absent nothing starts and
        // hasStartedConnect is left unchanged.
        if (connectCameraAp != null) {
            if (isJ701CanRemote(getActivityOK2(), connectCameraAp) && !isSpecialCameraType()) {
                connectFakeCamera(connectCameraAp);
                hasStartedConnect = true;
            } else {
                // Posted to the main looper, so the connect runs after the current message, that
                // is after onCreateView returns; hasStartedConnect stays unset until then. The
                // fake-camera branch sets it at once.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        connectToCamera(connectCameraAp);
                        hasStartedConnect = true;
                    }
                });
            }
        } else if (!TextUtils.isEmpty(carDvrType)) {
            CameraModel cameraModel = new CameraModel();
            // Maps type codes to models: "0" J501, "1" J511, "3" J521, "5" J701; any other code,
            // such as "2", falls back to J501.
            if (carDvrType.equals("0")) {
                cameraModel.setModel("J501");
            } else if (carDvrType.equals("1")) {
                cameraModel.setModel("J511");
            } else if (carDvrType.equals("3")) {
                cameraModel.setModel("J521");
            } else if (carDvrType.equals("5")) {
                cameraModel.setModel("J701");
            } else {
                cameraModel.setModel("J501");
            }
            handleModelSelected(cameraModel.getModel());
            hasStartedConnect = true;
        }
    }

    /**
     * 开始定位
     */
    private void initLocation() {
        // The last fix is cleared before the request, so a stale position is never read while the
        // new one is pending.
        DrApplication.getInstance().setLastGpsInfo((GPSInfo) null);
        // The helper is created once and reused on later calls.
        if (countdownHelper == null) {
            countdownHelper = new LocationHelper(getActivityOK2());
        }
        countdownHelper.requestLocation(this);
    }

}
