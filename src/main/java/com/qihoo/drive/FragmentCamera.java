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
import com.qihoo.dr.player.RecVideoListener;
import com.qihoo.dr.pojo.Camera;
import com.qihoo.dr.pojo.CameraAP;
import com.qihoo.dr.pojo.CameraModel;
import com.qihoo.dr.pojo.CameraNoPasswordList;
import com.qihoo.dr.pojo.GPSInfo;
import com.qihoo.dr.pojo.TodoTask;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.BroadcastUtils;
import com.qihoo.dr.utils.DialogUtils;
import com.qihoo.dr.utils.FileUtil;
import com.qihoo.dr.utils.LocationHelper;
import com.qihoo.dr.utils.NetworkSettings;
import com.qihoo.dr.utils.PermissionHelper;
import com.qihoo.dr.utils.player.editor.MediaEditor;
import com.qihoo.dr.utils.player.editor.MediaEditorListener;
import com.qihoo.dr.utils.qrcode.WifiConfig;
import com.qihoo.dr.utils.qrcode.WifiQrParser;
import com.qihoo.dr.utils.ui.FullScreenDialogFragment;
import com.qihoo.dr.utils.ui.LazyFragment;
import com.qihoo.dr.utils.ui.TextLoadingDialog;
import com.qihoo.dr.videomask.LiveVideoMaskDataGetter;
import com.qihoo.dr.videomask.VideoMaskView;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import rx.Subscriber;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.view.animation.LinearInterpolator;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import com.nineoldandroids.animation.ValueAnimator;
import com.qihoo.dr.camera.DownloadListener;
import com.qihoo.dr.pojo.CameraCategory;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.DeviceUtils2;
import com.qihoo.dr.utils.SettingCommon;
import com.qihoo.dr.utils.view.VideoMaskRootView;
import com.qihoo.dr.videomask.LiveVideoMaskHelper;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.view.WindowManager;
import com.qihoo.dr.pojo.MyCameraList;
import com.qihoo.dr.utils.StatusBarUtils;
import com.qihoo.seat.childseatlib.manager.SeatBleControlManager;
import android.media.AudioManager;
import android.widget.ImageButton;
import com.qihoo.dr.DrAccount.WebViewFragment;
import com.qihoo.dr.LocalDrvingTrack.ActivityLocalDrvingTrackList;
import com.qihoo.dr.utils.ToastUtil;
import com.qihoo.dr.camera.CameraUtils;
import com.qihoo.dr.config.AppConfig;
import com.qihoo.dr.update.UpdateUtil;
import com.qihoo.dr.utils.ui.FullScreenHelper;
import java.util.List;
import android.graphics.drawable.AnimationDrawable;
import com.google.gson.Gson;
import com.qihoo.dr.camera.CameraSwitch;
import com.qihoo.dr.connector.CameraConnector;
import com.qihoo.dr.connector.j511.pojo.CurSetting;
import com.qihoo.dr.pojo.BaseResponse;
import com.qihoo.dr.pojo.EDogInfo;
import com.qihoo.dr.pojo.ErrorResponse;
import com.qihoo.dr.utils.NetworkUtils;
import com.qihoo.dr.utils.analytics.StatAgentHelper;
import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func2;
import rx.schedulers.Schedulers;
import android.net.Uri;
import com.qihoo.dr.DualNetwork.NetServiceHelper;
import com.qihoo.dr.ShareVideo.ActivityLocalVideo;
import com.qihoo.dr.community.share.FeedSourceImpl;
import com.qihoo.dr.community.pojo.ShareVideoItem;
import com.qihoo.dr.utils.DirectoryConfig;
import com.qihoo.dr.utils.FileUtil;
import com.qihoo.dr.utils.Md5Utils;
import com.qihoo.dr.utils.ui.BottomTipsDialog;
import com.qihoo.dr.utils.view.RichText;
import java.util.Date;
import org.json.JSONObject;
import com.qihoo.dr.pojo.CameraFileInfo;
import com.qihoo.dr.update.UpdateMgr;
import com.qihoo.dr.utils.ImageUtil;
import com.qihoo.dr.utils.VideoLocationStore;
import com.qihoo.dr.utils.player.MediaInfo;
import com.qihoo.dr.utils.player.d.MediaInfoReader;
import com.qihoo.dr.videomask.VideoMaskHelper;
import android.view.KeyEvent;
import android.view.Window;
import com.qihoo.drive.DrAccount.AccountManager;
import com.qihoo.dr.connector.ProgressListener;
import com.qihoo.dr.utils.Analytics;
import com.qihoo.dr.utils.DensityUtils;
import com.qihoo.seat.main.manager.DeviceManager;
import com.qihoo.seat.main.parser.bound.BoundDeviceItem;
import com.qihoo.seat.main.ui.adapter.BoundDeviceListAdapter;
import java.text.SimpleDateFormat;
import java.util.Locale;


public class FragmentCamera extends LazyFragment implements View.OnClickListener, DownloadListener, CameraCallback, LocationHelper.LocationCallback {

    /**
     * The page on screen is stored in cameraPageId at the end of switchCameraPage. Connected_fake
     * is entered by connectFakeCamera for an AP whose canRemote() is true: the remote panel
     * (j701Fragment) is shown and no Wi-Fi connection is made. onResume, onClickClose,
     * canRotateScreen and handleBackPressed all branch on this value, so a new page needs handling
     * in each of them.
     */
    enum CameraPageState {
        CameraPage_ID_Unconnect,
        CameraPage_ID_Connecting,
        CameraPage_ID_Connected,
        CameraPage_ID_Connected_fake
    }

    /**
     * Pairs a handler with the runnable posted to it so that the post can be withdrawn later.
     * cancel() marks the task cancelled and removes the runnable from the handler. handler must be
     * set before cancel is called, because removeCallbacks is called on it directly.
     * cancelPendingTask cancels the cancelableTask field this way and then clears it.
     */
    class CancelableTask {
        private Handler handler;
        private boolean cancelled;
        private Runnable runnable;

        public void cancel() {
            cancelled = true;
            handler.removeCallbacks(runnable);
        }
    }

    /**
     * Result type of the file count AsyncTask in refreshFileCounts. first holds the camera's video
     * total, second the number of local .jpg files and third the camera's photo total.
     * updateFileCounts shows first as the online video number and the sum of second and third as
     * the photo number.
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

    /**
     * Holds the fragment only through a WeakReference, so queued messages do not keep a destroyed
     * fragment alive. Once the fragment has been collected, get() returns null; the exception that
     * follows is caught and logged with the message code, which drops late messages.
     */
    private static class TimerHandler extends Handler {
        private final WeakReference<FragmentCamera> fragmentRef;

        public TimerHandler(FragmentCamera camera) {
            fragmentRef = new WeakReference<>(camera);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            try {
                fragmentRef.get().handleTimerMessage(message);
            } catch (Exception e) {
                AppLog.warn("FragmentCamera", "TimerHander msg=" + message.what, e);
            }
        }
    }

    /**
     * Progress states given to setConnectState(ConnectState). CONNECT_CAMERA_ING moves to the
     * connecting page with its animation. CONNECT_CAMERA_VIDEO moves to the connected page with
     * the progress bar shown, and HIDEN moves there with the bar hidden. CONNECT_CAMERA_FAIL keeps
     * the current page and shows the bar with an empty label.
     */
    enum ConnectState {
        UNKNOWN,
        CONNECT_CAMERA_ING,
        CONNECT_CAMERA_FAIL,
        CONNECT_CAMERA_VIDEO,
        HIDEN
    }

    /**
     * Passed as the callback object to DrApplication.connectToDevice and connectToAp. startConnect
     * or connectManually fills task with a runnable that repeats the same connect attempt. run()
     * asks the user to turn mobile data off. Choosing to go to settings opens the mobile data
     * settings and keeps the retry in pendingRunnable.
     */
    public class MobileDataDialogTask implements Runnable {
        public Runnable task;

        @Override
        public void run() {
            Dialog dialog = DialogUtils.buttonTextDialog(getActivityOK(), R.layout.common_dialog_confirm,
                    R.string.close_mobile_data_tips, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    NetworkSettings.openMobileDataSettings(getActivityOK());
                    // The retry is stored rather than run at once, because the user must first
                    // change the setting on another screen.
                    pendingRunnable = MobileDataDialogTask.this.task;
                }
            }, null, R.string.permissions_set_go);
            // Back or an outside touch may close the dialog; the dismiss listener clears
            // dialogShowing in every case.
            dialog.setCancelable(true);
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
    private String capturedMediaPath;
    private View rootView;
    private FragmentCameraUnConnect mUnConnectFragment;
    private View overlayView;
    private View bottomBarView;
    private View livePlayerLayout;
    private View hintView;
    private TodoTask pendingTask;
    private String currentModel;
    private QHVCPlayerLiveView playerView;
    private PermissionHelper permissionHelper;
    Dialog confirmDialog;
    private QrScanHelper qrScanHelper;
    private int cameraType;
    private boolean hasStarted;
    private WlanSwitcherHelper wlanSwitcher;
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
    private com.qihoo.dr.DualNetwork.NetServiceHelper dualNetworkHelper;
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
    private VideoMaskView videoMaskView;
    private VideoMaskView hiddenVideoMaskView;
    private CheckBox checkBox;
    private CheckBox landscapeMaskSwitch;
    private LiveVideoMaskDataGetter maskDataGetter;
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
    private CameraWiFiChecker wifiChecker;
    private Subscriber<? super String> passwordSubscriber;
    private Runnable scheduledRunnable;
    private boolean isStopped;
    private boolean isPlaying;
    private Runnable retryRunnable;
    private String recVideoPath;
    private String recVideoOutputPath;
    private boolean isRecordingVideo;
    private MediaEditor mediaEditor;
    Dialog tipsDialog;
    Handler uiHandler;
    private LocationHelper locationHelper;
    private LocationPermissionDialog locationPermissionDialog;
    private View headerView;
    private TextLoadingDialog loadingDialog;
    private int captureSoundId;
    /**
     * Timer messages go through TimerHandler, so they reach handleTimerMessage only while the
     * fragment can still be reached.
     */
    private TimerHandler handler = new TimerHandler(this);
    private boolean isInitialized2 = false;
    private boolean isCameraConnected = false;
    private BaseCarDvrActivity hostActivity = null;
    private Context appContext = null;
    private SoundPool soundPool = null;
    private boolean isCapturing = false;
    private FragmentCameraList cameraListDialog = null;
    private boolean isConnecting = false;
    private boolean isClosed = false;
    /**
     * Starts at CameraPage_ID_Unconnect. Only switchCameraPage writes it, after the page views
     * have been switched and only when that method did not return early for missing views.
     */
    private CameraPageState cameraPageId = CameraPageState.CameraPage_ID_Unconnect;
    private boolean hasPendingResult = false;
    private boolean hasCheckedUpdate = false;
    /**
     * The running count task. refreshFileCounts cancels it before starting a new one, so the
     * result of an older scan is not shown over a newer one.
     */
    private AsyncTask<Void, IntTriple, IntTriple> apScanTask = null;
    private boolean isFirstRun = true;
    private boolean forceReconnect = false;
    /**
     * One instance is reused for every connect call. Each startConnect or connectManually
     * overwrites its task field, so a retry repeats the latest attempt.
     */
    private MobileDataDialogTask connectCallback = new MobileDataDialogTask();
    /**
     * Main-looper handler used to post connect work and UI updates from worker threads, for
     * example notifyPasswordIfNeeded's dialog and the RTSP switch error toast.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds "front" or "back". switchCamera asks the camera for the other value. applyRtspStatus
     * stores what the camera reports and uses "front" when the camera reports nothing.
     */
    private String cameraPosition = "front";
    private boolean isBanmaChejiMode = false;
    /**
     * On broadcast, sets isBanmaChejiMode, which makes onLostWiFi skip its lost-connection
     * dialogs, and shows the success dialog that closes the connected page. Entering the
     * connecting page and handleCameraLogin clear the mode again.
     */
    BroadcastReceiver banmaChejiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.warn("FragmentCamera", "mBanmaChejiReceiver onReceive");
            isBanmaChejiMode = true;
            showBanmaChejiDlg();
        }
    };
    /**
     * Registered by runWhenAccountReady just before it starts login. On its first broadcast it
     * unregisters itself and returns to the unconnected page, so the user starts the connection
     * again after logging in.
     */
    BroadcastReceiver lianwangmokuaiBindReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.warn("FragmentCamera", "mLianwangmokuaiBindReceiver onReceive");
            BroadcastUtils.unregisterReceiver(context, lianwangmokuaiBindReceiver);
            switchCameraPage(CameraPageState.CameraPage_ID_Unconnect);
        }
    };
    /**
     * While the remote panel is showing, an AP change only hides the panel. Otherwise the
     * unconnected page's device list is refreshed.
     */
    private BroadcastReceiver apChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (j701Fragment != null && j701Fragment.isShowing()) {
                j701Fragment.hide();
            } else {
                refreshCameraAp(null);
            }
        }
    };
    /**
     * Sets isClosed on broadcast. onActivityResult also sets isClosed when the share edit page
     * returns result 1.
     */
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.warn("FragmentCamera", "3344mCloseReceiver onReceive()");
            isClosed = true;
        }
    };
    private boolean isTakingPhoto = false;
    private boolean isTrafficVideo = false;
    private ResultReceiver qrCodeScanResultReceiver = new ResultReceiver(null) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            // A cancelled scan can still ask for password input for the SSID it found.
            if (resultCode != Activity.RESULT_OK) {
                // Only a cancelled result that carries extras is examined; any other non-OK code
                // is ignored.
                if (resultCode == Activity.RESULT_CANCELED && resultData != null) {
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
                // An empty scan result ends here, and the scanner is not closed.
                String scanResult = resultData.getString("ScanResult");
                AppLog.warn("FragmentCamera", "mQRCodeScanResultReceiver result = " + scanResult);
                if (TextUtils.isEmpty(scanResult)) {
                    return;
                }
                // The scanner passes its own receiver so that it can be closed once a usable code
                // has been found.
                ResultReceiver captureCloseReceiver = (ResultReceiver) resultData.getParcelable("CaptureCloseReceiver");
                WifiConfig qrCodeInfo = new WifiConfig();
                // The QR text must parse as Wi-Fi credentials, and its SSID must start with one of
                // the car brand prefixes. Any other code is ignored and the scanner stays open.
                if (WifiQrParser.parseWifiQr(scanResult, qrCodeInfo) && qrCodeInfo.matchesSsidPrefix(CarBrandNames.getNames())) {
                    AppLog.warn("FragmentCamera",
                            "\u4e8c\u7ef4\u7801\u626b\u63cf\u7ed3\u679c\r\n\u540d\u79f0\uff1a" + qrCodeInfo.ssid
                            + "\r\n\u5bc6\u7801\uff1a" + (TextUtils.isEmpty(qrCodeInfo.password) ? "" : "******"));
                    if (captureCloseReceiver != null) {
                        // -1 is the value of Activity.RESULT_OK.
                        captureCloseReceiver.send(-1, null);
                    }
                    // The AP is marked encrypted exactly when the code carried a non-empty
                    // password. For example, a code with an empty password gives
                    // setEncrypted(false) and is connected as an open network.
                    CameraAP ap = new CameraAP();
                    ap.setType(DisplayStrings.ApType.U2_AP);
                    ap.setEncrypted(!TextUtils.isEmpty(qrCodeInfo.password));
                    ap.setSSID(qrCodeInfo.ssid);
                    ap.setPassword(qrCodeInfo.password);
                    ap.setState(DisplayStrings.ConnectionState.AVAILABLE);
                    // Task code 62 makes handleTodoTask call connectToCamera with this AP on the
                    // next onResume.
                    TodoTask task = new TodoTask();
                    task.what = 62;
                    task.obj = ap;
                    setTodoTask(task);
                }
            }
        }
    };
    /**
     * setConnectState compares against this value and returns early when the state is unchanged.
     * switchCameraPage resets it to UNKNOWN on the unconnected page, so the next connection goes
     * through every step again.
     */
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
            hideRecordTip();
        }
    };
    private Dialog wifiTipsDialog = null;
    private boolean isWifiTipsShown = false;
    private Dialog mobileDataDialog = null;
    /**
     * Receives the outcome of the playerView.startRecording call made in startRecVideo. Success
     * and error both end the progress animation and leave the recording state, but only success
     * goes on to the mask trim or the share flow.
     */
    RecVideoListener recordVideoListener = new RecVideoListener() {
        @Override
        public void onRecVideoSuccess(String outputPath) {
            stopRecordAnimator();
            isRecordingVideo = false;
            // Passing false hides the landscape overlay and shows the bottom button bar again.
            setRecordingState(isRecordingVideo);
            File videoDir = new File(DirectoryConfig.getInstance().getRecVideoDir());
            // The directory is created again if it is missing when the recording finishes.
            if (!videoDir.exists()) {
                videoDir.mkdirs();
            }
            try {
                AppLog.debug("FragmentCamera",
                        "onRecVideoSuccess outputPath = " + outputPath + " is exists = " + new File(outputPath).exists());
            } catch (Throwable e) {
                AppLog.warn("FragmentCamera", "onRecVideoSuccess", e);
            }
            // When trimming runs, the loading text shown here takes its progress and is hidden by
            // onMediaEditSuccess when it ends.
            if (isRtspMaskEnabled()) {
                showLoadingText(getString(R.string.trimming));
                trimVideo(outputPath);
            } else {
                onMediaEditSuccess(outputPath);
            }
        }

        @Override
        public void onRecVideoError(String outputPath, int errorCode) {
            stopRecordAnimator();
            isRecordingVideo = false;
            setRecordingState(isRecordingVideo);
            // The partial file at recordedVideoPath is deleted and the other two path fields are
            // cleared. The video and entry buttons are then re-enabled, and a cached error message
            // is set for the user.
            FileUtil.deleteFile(recordedVideoPath);
            recVideoPath = "";
            recVideoOutputPath = "";
            setVideoButtonsEnabled(true);
            DrApplication.saveCacheCode(R.string.camera_rec_video_error);
            AppLog.debug("FragmentCamera", "onRecVideoError");
            setControlsEnabled(true);
            StatAgentHelper.onEventWithParam(appContext, "Video", "Result", "fail");
        }
    };
    /**
     * Listener for MediaEditor runs. Every outcome deletes the editor's input file. On error or
     * stop the output is also removed through ImageUtil.deleteVideo. On error the live stream is
     * restarted and the record controls are restored.
     */
    MediaEditorListener mediaEditorListener = new MediaEditorListener() {
        @Override
        public void onComplete(MediaEditor editor, String outputPath) {
            try {
                AppLog.debug("FragmentCamera",
                        "onVideoTransSuccess outputPath = " + outputPath + " is exists = " + new File(outputPath).exists());
            } catch (Throwable e) {
                AppLog.warn("FragmentCamera", "mOnMediaEditorListenter onSuccess", e);
            }
            // Only the edited output is kept: the input is deleted before onMediaEditSuccess hands
            // the output to the share flow.
            FileUtil.deleteFile(editor.getInputFilePath());
            dismissLoadingDialog();
            onMediaEditSuccess(outputPath);
        }

        @Override
        public void onError(MediaEditor editor, String outputPath, int errorCode) {
            dismissLoadingDialog();
            FileUtil.deleteFile(editor.getInputFilePath());
            if (hostActivity != null) {
                ImageUtil.deleteVideo(outputPath, hostActivity);
            }
            recVideoPath = "";
            recVideoOutputPath = "";
            // restartPlay reopens the live session and stream. updateRecordControls(true)
            // re-enables every entry button that recording had locked.
            restartPlay();
            updateRecordControls(true);
            stopRecordAnimator();
            setVideoButtonsEnabled(true);
            DrApplication.saveCacheCode(R.string.camera_video_trans_err);
            AppLog.debug("FragmentCamera", "VideoTrans onError");
            StatAgentHelper.onEventWithParam(appContext, "Video", "Result", "fail");
        }

        @Override
        public void onStopped(MediaEditor editor, String outputPath) {
            FileUtil.deleteFile(editor.getInputFilePath());
            if (hostActivity != null) {
                ImageUtil.deleteVideo(outputPath, hostActivity);
            }
            recVideoPath = "";
            recVideoOutputPath = "";
        }

        @Override
        public void onProgress(int progress) {}
    };
    /**
     * Keyed by class name, so it tracks at most one live instance per activity class: a second
     * instance replaces the first, and destroying either one removes the key. onDestroyView reads
     * it through isVideoActivityOpen.
     */
    private Map<String, Activity> activityMap = new HashMap<>();
    /**
     * Registered at application level in onCreateView and removed in onDestroyView, so activityMap
     * sees the activities opened from this page, such as ActivityVideo.
     */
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

    /**
     * Shown by the Banma receivers. OK only dismisses the dialog. Both the dismiss listener and
     * the cancel listener stop the stream and tear down the connected page, so the page closes
     * however the dialog goes away.
     */
    private void showBanmaChejiDlg() {
        AppLog.warn("FragmentCamera", "showBanmaChejiDlg");

        Dialog dialog = DialogUtils.layoutDialogWithButtonText(getActivityOK(),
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
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                stopPlay();
                dismissCameraConnectedPage();
            }
        });

        dialog.show();
    }

    /** Refreshes the unconnected page's saved-device list; ap is the AP to prefer, or null. */
    private void refreshCameraAp(CameraAP ap) {
        if (mUnConnectFragment != null) {
            mUnConnectFragment.refresh();
        }
    }

    private boolean dialogShowing;

    private void setDialogShowing(boolean showing) {
        dialogShowing = showing;
    }

    private void registerApChangeReceiver() {
        BroadcastUtils.registerApChangeReceiver(getActivityOK(), apChangeReceiver);
    }

    private void unregisterApChangeReceiver() {
        BroadcastUtils.unregisterReceiver(getActivityOK(),
                apChangeReceiver);
    }

    public void setNeedAutoRecTrafficVideo(boolean isNeedAutoRecTrafficVideo) {
        AppLog.warn("FragmentCamera", "1414setNeedAutoRecTrafficVideo isNeedAutoRecTrafficVideo = "
                + isNeedAutoRecTrafficVideo);
        needAutoRecTrafficVideo = isNeedAutoRecTrafficVideo;
    }

    private void registerCloseReceiver() {
        BroadcastUtils.registerCloseReceiver(getActivityOK(), closeReceiver);
    }

    /**
     * 取消监听
     */
    private void unregisterCloseReceiver() {
        BroadcastUtils.unregisterReceiver(getActivityOK(), closeReceiver);
    }

    /**
     * The host sets this before the view is created. startConnectIfNeed, called from onCreateView,
     * reads it to pick a model when no AP was given.
     */
    public void setCarDvrType(String carDvrType) {
        this.carDvrType = carDvrType;
    }

    /**
     * When this is set before onCreateView, startConnectIfNeed connects to this AP, or opens the
     * remote panel when the AP can be reached remotely.
     */
    public void setConnectCameraAp(CameraAP ap) {
        this.connectCameraAp = ap;
    }

    private boolean hostedInActivity;

    /** ActivityCarDvr hosts its own FragmentCamera, outside ActivityMain's tab host. */
    public void setHostedInActivity(boolean hosted) {
        hostedInActivity = hosted;
    }

    /**
     * cameraType 2 makes startConnectIfNeed use a real connection even for a remote-capable AP.
     * handleCameraLogin then opens video playback once and sets the type back to 0.
     */
    public void setCameraType(int type) {
        this.cameraType = type;
    }

    /**
     * The order of the calls here matters. initViews creates backButton, j701Fragment and the mask
     * check boxes that bindViewListeners uses. initUiHider must run before setFullScreen, because
     * setUiForFullScreen calls fullScreenHelper. initCameraSearcher must come before
     * startConnectIfNeed, because the J511 path scans with qrScanHelper. switchCameraPage and the
     * receivers depend on hostActivity, which onAttach has already set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        AppLog.warn("FragmentCamera", "onCreateView savedInstanceState = " + savedInstanceState);
        // onDestroyView sets hasStarted to true, and the sound pool's load listener releases the
        // pool whenever it is true. It is cleared here so that the pool created for this view is
        // kept.
        hasStarted = false;


        registerLifecycleCallbacks();
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_camera, container, false);
        playerView = (QHVCPlayerLiveView) rootView.findViewById(R.id.camer_TextureView);
        playerView.setListener(this);

        playerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until full screen. isInitialized2 is the full-screen flag that
                // setFullScreen maintains.
                if (!isInitialized2) {
                    return;
                }
                // In full screen, a tap hides the overlay when the video mask is in use. Otherwise
                // it shows the overlay and restarts the overlay's 5-second auto-hide.
                if (isRtspMaskEnabled()) {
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

        // A view created in landscape enters full screen at once. Otherwise the portrait layout is
        // set up, with the overlay hidden and the bottom bar shown.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setFullScreen(true);
        } else {
            setRecordingState(false);
        }

        // The first page is always the unconnected list. switchCameraPage also requests portrait
        // for that page.
        switchCameraPage(CameraPageState.CameraPage_ID_Unconnect);

        initCameraSearcher();

        registerCloseReceiver();

        startConnectIfNeed();
        registerApChangeReceiver();
        registerBanmaChejiReceiver();

        wlanSwitcher = new WlanSwitcherHelper(getActivityOK());
        // Whether the Wi-Fi switch prompt is dismissed or cancelled, the page returns to the
        // unconnected list.
        wlanSwitcher.setListener(new WlanSwitcherHelper.WlanSwitcherListener() {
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

    /**
     * Creates the helper for the cellular network service class and connects it without callbacks.
     * releaseDualNetwork frees it in onDestroyView.
     */
    private void initDualNetwork() {

        dualNetworkHelper = new com.qihoo.dr.DualNetwork.NetServiceHelper(rootView.getContext(), com.qihoo.dr.DualNetwork.NetServiceHelper.CellularServiceClass);
        dualNetworkHelper.connect(null, null);

    }

    private void releaseDualNetwork() {

        if (dualNetworkHelper != null) {
            dualNetworkHelper.release();
        }

    }

    private void initCameraSearcher() {
        qrScanHelper = new QrScanHelper(getActivityOK());
        qrScanHelper.setListener(new QrScanHelper.QrScanListener() {
            @Override
            public void onApResult(CameraAP ap) {
                TodoTask todoTask = new TodoTask();
                todoTask.what = 62;
                todoTask.obj = ap;
                setTodoTask(todoTask);
            }

            @Override
            public void onPasswordRequired(String ssid) {
                TodoTask todoTask = new TodoTask();
                todoTask.what = 63;
                todoTask.obj = ssid;
                setTodoTask(todoTask);
            }

            @Override
            public void onCancel() {
                // A cancelled scan falls back to requesting the camera list.
                requestCameraList();
            }

        });
    }

    /**
     * True for cameraType 2. startConnectIfNeed uses it to connect directly instead of opening the
     * remote panel.
     */
    private boolean isSpecialCameraType() {
        return cameraType == 2;
    }

    /**
     * Runs once from onCreateView. An AP given by the host takes priority: a remote-capable AP
     * opens the remote panel directly unless cameraType is 2. Other APs are connected in a post to
     * the main handler, which runs after the current main-thread work, so the view returned by
     * onCreateView is in place first. Without an AP, carDvrType selects a model. Example: "1"
     * selects J511, which handleModelSelected routes to the QR scan, while an unknown code such as
     * "7" falls back to J501 and the camera list.
     */
    private void startConnectIfNeed() {
        AppLog.warn("FragmentCamera", "startConnectIfNeed mConnectCarDvrType = "
                + carDvrType
                + " mConnectCameraAp = "
                + connectCameraAp);
        if (connectCameraAp != null) {
            if (isJ701CanRemote(getActivityOK(), connectCameraAp) && !isSpecialCameraType()) {
                connectFakeCamera(connectCameraAp);
                hasStartedConnect = true;
            } else {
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
        // The last location is cleared first, so getGpsInfoWithRetry waits for a location from
        // this request and not from an earlier one. onLocated stores the new location.
        DrApplication.getInstance().setLastGpsInfo(null);
        if (locationHelper == null) {
            locationHelper = new LocationHelper(getActivityOK());
        }
        locationHelper.requestLocation(this);
    }

    private View connectingPage;
    private View connectedView;
    private View bottomPanelContainer;
    FullScreenDialogFragment fullScreenDialog;
    private Runnable delayedTask;
    private boolean refreshPending = false;
    private View bottomBtnLayout;
    private boolean isVideoRecording;
    Dialog secondaryDialog;

    /**
     * Builds the page views and wires the video mask. It needs playerView, because
     * LiveVideoMaskDataGetter is created with it, and it must run before bindViewListeners. The
     * unconnected page is set up first, through initUnconnectPage.
     */
    private void initViews(View view) {
        if (view == null) {
            return;
        }
        initUnconnectPage();

        connectingPage = view.findViewById(R.id.layout_fragment_camera_connecting);
        TextView tv = connectingPage.findViewById(R.id.textTitle);
        if (tv != null) {
            tv.setText(R.string.fragment_camera_connecting_title);
        }
        // The connecting page shows neither its back button nor its bottom line. It is closed with
        // btn_close2, which calls onClickClose like the hidden cancel button.
        connectingPage.findViewById(R.id.btnBack).setVisibility(View.GONE);
        connectingPage.findViewById(R.id.title_bar_bottom_line).setVisibility(View.GONE);

        View v = connectingPage.findViewById(R.id.btnCancel);
        v.setVisibility(View.GONE);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickClose();
            }
        });

        v = connectingPage.findViewById(R.id.btn_close2);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickClose();
            }
        });

        connectedView = view.findViewById(R.id.layout_fragment_camera_connected);
        j701Fragment = view.findViewById(R.id.layout_fragment_camera_j701);
        j701Fragment.setActivity(getActivityOK());

        livePlayerLayout = view.findViewById(R.id.layout_video_live_player);
        backButton = view.findViewById(R.id.btnBack_page_camera_header);

        videoMaskView = new VideoMaskView((VideoMaskRootView) findView(R.id.video_mask));
        maskDataGetter = new LiveVideoMaskDataGetter(playerView);
        videoMaskView.setController(maskDataGetter);
        checkBox = (CheckBox) findView(R.id.btn_video_mask);
        // A Boolean true tag marks a change made by code: the listener resets the tag to false and
        // returns without switching the mask. A user toggle switches the mask and then mirrors the
        // new state to both landscape boxes, tagging them first so that their listener skips the
        // change.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                Boolean justChangedStatus = (Boolean) view.getTag();
                view.setTag(false);
                AppLog.warn("FragmentCamera", "mVideoMaskSwitcher onCheckedChanged" + " isChecked = " + isChecked + " justChangedStatus = " + justChangedStatus);
                if (justChangedStatus != null && justChangedStatus) {
                    return;
                }

                AppLog.warn("FragmentCamera", "mVideoMaskSwitcher onCheckedChanged do switch");
                if (isChecked) {
                    enableVideoMask();
                } else {
                    disableVideoMask();
                }
                // 同步横屏开关，标记为程序触发
                setMaskTags(true);
                setMaskChecked(isChecked);
            }
        });
        landscapeMaskSwitch = (CheckBox) findView(R.id.btn_video_mask_landscape);
        autoRecCheckBox = (CheckBox) findView(R.id.btn_video_mask_landscape_v2);
        // Both landscape boxes share this listener. A user toggle keeps the overlay shown,
        // switches the mask, then tags the portrait box before checking it, so the portrait
        // listener returns at once instead of switching the mask a second time.
        setLandscapeMaskListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                Boolean justChangedStatus = (Boolean) view.getTag();
                view.setTag(false);
                AppLog.warn("FragmentCamera", "mVideoMaskSwitcherLand onCheckedChanged" + " isChecked = " + isChecked + " justChangedStatus = " + justChangedStatus);
                if (justChangedStatus != null && justChangedStatus) {
                    return;
                }

                showControls();
                AppLog.warn("FragmentCamera", "mVideoMaskSwitcherLand onCheckedChanged do switch");
                if (isChecked) {
                    enableVideoMask();
                } else {
                    disableVideoMask();
                }
                checkBox.setTag(true);
                checkBox.setChecked(isChecked);
            }
        });
        // The mask switch stays hidden until applyRtspStatus learns the lens position and whether
        // the camera supports the mask.
        showVideoMaskSwitch(false);

        // A second, hidden mask view with its own LiveVideoMaskHelper presenter. trimVideo copies
        // the live mask data into it to compress a recorded clip, and stopRecVideo stops its
        // presenter.
        this.hiddenVideoMaskView = new VideoMaskView((VideoMaskRootView) findView(R.id.video_mask_hide));
        this.hiddenVideoMaskView.setPresenter(new LiveVideoMaskHelper(this.hiddenVideoMaskView));

        bottomPanel2 = findView(R.id.optioin_btn_layout);
        optionButtonLayoutV2 = findView(R.id.optioin_btn_layout_v2);
        bottomButtonBar = findView(R.id.video_bottom_btn_layout);
        cameraNameText = (TextView) findView(R.id.landscape_camera_name_v2);
        hintView = findView(R.id.video_record_time_layout);
        messageView = (TextView) findView(R.id.video_record_time_textview);
        loadingBar = (ProgressBar) findView(R.id.video_record_progress_bar);
        overlayView = findView(R.id.vide_record_fg);
    }

    /**
     * In full screen, the timer is placed at a fixed top margin over a rounded dark background. In
     * portrait it is placed above video_layout with a bottom margin and no background. Any
     * failure, such as hintView not being created yet, is logged and the layout is left as it was.
     */
    private void setRecordFullScreen(boolean fullScreen) {
        try {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) hintView.getLayoutParams();
            if (fullScreen) {
                lp.bottomMargin = 0;
                lp.topMargin = getResources().getDimensionPixelSize(R.dimen.fragment_camera_video_record_time_margin_top);
                lp.removeRule(RelativeLayout.ABOVE);
                hintView.setBackgroundResource(R.drawable.bg_black_99000000_r48px);
            } else {
                lp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.fragment_camera_video_record_time_margin_bottom);
                lp.topMargin = 0;
                lp.addRule(RelativeLayout.ABOVE, R.id.video_layout);
                hintView.setBackground(null);
            }
            hintView.setLayoutParams(lp);
        } catch (Throwable e) {
            AppLog.warnWithTrace("FragmentCamera", "setmVideoRecordFullScreen", e);
        }
    }

    /**
     * Hides the timer and the bar and stops the animator, so neither keeps running when a page
     * change or a pause interrupts a recording.
     */
    private void hideRecordTime() {
        hintView.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
        stopRecordAnimator();
    }

    /**
     * recordAnimator is kept after stopping, so repeated calls act on the same instance; any
     * throwable is swallowed so hiding the UI still completes.
     */
    private void stopRecordAnimator() {
        try {
            if (recordAnimator != null) {
                recordAnimator.removeAllUpdateListeners();
                recordAnimator.cancel();
            }
        } catch (Throwable e) {
            AppLog.warnWithTrace("FragmentCamera", "stopVideoRecordValueAnimator", e);
        }
    }

    /**
     * Formats elapsed milliseconds as "00:SS / 00:16". Seconds are truncated and padded to two
     * digits: 7000 ms gives "00:07 / 00:16" and 12500 ms gives "00:12 / 00:16". The minutes and
     * the 16-second total are fixed to match the 16000 ms recording limit.
     */
    private String formatRecordTime(long msec) {
        long sec = msec / 1000;
        return String.format("00:%s / 00:%s", sec > 9 ? String.valueOf(sec) : ("0" + String.valueOf(sec)), String.valueOf(16L));
    }

    // 录像进度动画，时长 16 秒
    private void startRecordAnimator() {
        hintView.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.VISIBLE);
        loadingBar.setProgress(0);

        // The bar max, the duration and the value range passed to recordAnimator are all 16000. Each
        // value from the update callback is therefore used directly as milliseconds for both the
        // bar and the label.
        loadingBar.setMax(16000);
        messageView.setText(formatRecordTime(0));
        updateRecordTime(0);
        // A new animator is built for each recording. stopRecordAnimator removes the current
        // animator's listeners and cancels it.
        recordAnimator = new ValueAnimator();
        recordAnimator.setDuration(16000L);
        recordAnimator.setInterpolator(new LinearInterpolator());
        recordAnimator.setIntValues(new int[]{0, 16000});
        recordAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator number) {
                // The value is an Integer because the range was set with setIntValues. For
                // example, halfway through the value is near 8000, the bar is half full and the
                // label reads "00:08 / 00:16".
                int value = (int) number.getAnimatedValue();
                updateRecordTime(value);
                loadingBar.setProgress(value);
            }
        });
        recordAnimator.start();
    }
    private TextView messageView;
    private ValueAnimator recordAnimator;
    private VideoMaskUserGuide videoMaskGuide;

    private void updateRecordTime(long msec) {
        messageView.setText(formatRecordTime(msec));
    }


    /**
     * A true tag, set before setMaskChecked, tells the landscape listener that the next change
     * comes from code and must not switch the mask again.
     */
    private void setMaskTags(Object o) {
        this.landscapeMaskSwitch.setTag(o);
        this.autoRecCheckBox.setTag(o);
    }

    /**
     * Both landscape boxes, v1 and v2, are set together so that whichever landscape layout is
     * visible shows the same mask state.
     */
    private void setMaskChecked(boolean isChecked) {
        this.landscapeMaskSwitch.setChecked(isChecked);
        this.autoRecCheckBox.setChecked(isChecked);
    }

    public void setLandscapeMaskListener(CompoundButton.OnCheckedChangeListener listener) {
        this.landscapeMaskSwitch.setOnCheckedChangeListener(listener);
        this.autoRecCheckBox.setOnCheckedChangeListener(listener);
    }


    public void setLandscapeMaskVisibility(int visibility) {
        this.landscapeMaskSwitch.setVisibility(visibility);
        this.autoRecCheckBox.setVisibility(visibility);
    }

    /**
     * Controls only the portrait box. showVideoMaskSwitchLandscape controls the two landscape
     * boxes.
     */
    private void showVideoMaskSwitch(boolean show) {
        AppLog.warn("FragmentCamera", "showVideoMaskSwitch show = " + show);

        if (show) {
            checkBox.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
        }
    }

    private void dismissUserGuide() {
        if (videoMaskGuide != null) {
            videoMaskGuide.dismiss();
            videoMaskGuide = null;
        }
    }

    /**
     * Returns the top edge of the switch in window coordinates. It is used as the guide's top
     * padding so that the guide lines up with the switch. Any error gives 0.
     */
    private int calcVideoMaskSwitcherTop() {
        try {
            int[] position = new int[2];

            checkBox.getLocationInWindow(position);
            AppLog.warn("FragmentCamera", "calcVideoMaskSwitcher ret = " + position[1]);
            return position[1];
        } catch (Throwable e) {
            AppLog.warnWithTrace("FragmentCamera", "calcVideoMaskSwitcherTop", e);
        }
        return 0;
    }

    /**
     * Shows the mask guide once, as recorded by the HAS_SHOW_VIDEO_PLAYER_USER_GUIDE setting, and
     * only when the camera supports the RTSP mask. Portrait is requested and the guide waits 500
     * ms so that the switch is at its portrait position. Closing the guide frees the orientation
     * again.
     */
    private void showUserGuideIfNeed() {
        try {
            if (!isRtspMaskSupported()) {
                return;
            }
            if (!SettingCommon.getConfigBoolean(getActivityOK(), "HAS_SHOW_VIDEO_PLAYER_USER_GUIDE", false)) {
                getActivityOK().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                checkBox.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getActivityOK().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        // A guide left by an earlier posted call is closed before the new one is
                        // shown.
                        dismissUserGuide();
                        videoMaskGuide = new VideoMaskUserGuide(getActivityOK());
                        videoMaskGuide.setTopPadding(calcVideoMaskSwitcherTop());
                        videoMaskGuide.showWithLayout(getActivityOK().getWindow().getDecorView(), R.layout.live_video_player_mask_guide);
                        videoMaskGuide.setDismissListener(new PopupWindow.OnDismissListener() {

                            @Override
                            public void onDismiss() {
                                applyOrientation(true);
                            }
                        });
                        // The flag is written only after the guide is shown. A second call within
                        // the 500 ms wait therefore posts another runnable, and dismissUserGuide
                        // keeps only one guide on screen.
                        SettingCommon.setConfigBoolean(getActivityOK(), "HAS_SHOW_VIDEO_PLAYER_USER_GUIDE", true);
                    }
                }, 500);
            }
        } catch (Throwable e) {
            AppLog.warnWithTrace("FragmentCamera", "showUserGuideIfNeed", e);
        }
    }


    private void showVideoMaskSwitchLandscape(boolean show) {
        AppLog.warn("FragmentCamera", "showVideoMaskSwitchLandscape show = " + show);

        if (show) {
            setLandscapeMaskVisibility(View.VISIBLE);
        } else {
            setLandscapeMaskVisibility(View.GONE);
        }
    }

    private void enableVideoMask() {
        videoMaskView.show();
    }

    /**
     * After hiding, resetViews also clears the mask views, so the next enable starts from an empty
     * mask.
     */
    private void disableVideoMask() {
        videoMaskView.hide();
        videoMaskView.resetViews();
    }

    /**
     * Routes a category picked on the unconnected page. Kid-seat categories go to the Bluetooth
     * bind flow. Other categories record the model and then, after the account check, mode "2"
     * opens the QR scan behind the GPS check and any other mode opens the camera list.
     */
    private void handleCameraCategory(CameraCategory category) {
        if (category == null) {
            return;
        }
        if (category.isKidseat()) {
            checkGpsThenBind(null);
        } else {
            setCurrentModel(category.model);
            if (!TextUtils.isEmpty(category.mode) && category.mode.equals("2")) {
                runWhenAccountReady(new Runnable() {
                    @Override
                    public void run() {
                        runAfterGpsCheck(new Runnable() {
                            @Override
                            public void run() {
                                if (qrScanHelper != null) {
                                    qrScanHelper.scanWithSsid(null);
                                }
                            }
                        });
                    }
                });

            } else {
                runWhenAccountReady(new Runnable() {
                    @Override
                    public void run() {
                        requestCameraList();
                    }
                });
            }

        }

    }

    /**
     * model must not be null, because a switch on a null String throws NullPointerException.
     * setCurrentModel runs first either way.
     */
    private void handleModelSelected(String model) {
        setCurrentModel(model);
        switch (model) {
            case "J501":
            case "J501C":
            case "J521":
            case "J521P":
            case "J631":
            case "J632":
            case "J633":

            {
                runWhenAccountReady(new Runnable() {
                    @Override
                    public void run() {
                        requestCameraList();
                    }
                });
                break;
            }
            case "J701":
            case "360CarOS-20171027": {
                runWhenAccountReady(new Runnable() {
                    @Override
                    public void run() {
                        requestCameraList();
                    }
                });
                break;
            }
            // Only J511 and J511C connect through the QR scan, after the account and GPS checks.
            // Every other model, listed or not, opens the camera list.
            case "J511":
            case "J511C": {
                runWhenAccountReady(new Runnable() {
                    @Override
                    public void run() {
                        runAfterGpsCheck(new Runnable() {
                            @Override
                            public void run() {
                                if (qrScanHelper != null) {
                                    qrScanHelper.scanWithSsid(null);
                                }
                            }
                        });
                    }
                });

                break;
            }
            default:
                runWhenAccountReady(new Runnable() {
                    @Override
                    public void run() {
                        requestCameraList();
                    }
                });
        }


    }

    /**
     * International builds run r at once. Otherwise r runs only when the user is logged in. If
     * not, r is dropped and login starts, with lianwangmokuaiBindReceiver registered to send the
     * page back to the unconnected list afterwards, so the user repeats the action. A call
     * reported as a double click returns without starting login.
     */
    private void runWhenAccountReady(final Runnable r) {
        if (CommonUtils.isInternational(getActivityOK())) {
            if (r != null) {
                r.run();
            }
            return;
        }
        DrAccount.AccountManager am = DrAccount.AccountManager.getInstance();
        if (am != null && am.isLoggedIn()) {
            if (r != null) {
                r.run();
            }
        } else {
            if (CommonUtils.isDoubleClick()) {
                return;
            }
            BroadcastUtils.register(getActivity(), lianwangmokuaiBindReceiver);
            am.login(getActivityOK(), true, false);
        }
    }

    /**
     * Returns the AP's canRemote() value, or false for a null AP. An AP that can be reached
     * remotely is shown in the remote panel instead of being connected over Wi-Fi.
     */
    public static boolean isJ701CanRemote(Context ctx, CameraAP ssid) {
        AppLog.warn("FragmentCamera", "isJ701CanRemote cameraAP = " + ssid);
        if (ssid == null) {
            return false;
        }

        return ssid.canRemote();
    }

    /**
     * Shows the remote panel for an AP without connecting to it. The page becomes
     * CameraPage_ID_Connected_fake, onCameraApReady swaps the live player for j701Fragment, and
     * the title shows the SSID.
     */
    private void connectFakeCamera(CameraAP ssid) {
        switchCameraPage(CameraPageState.CameraPage_ID_Connected_fake);
        backButton.setVisibility(View.VISIBLE);
        onCameraApReady(ssid);
        setCameraName(ssid.getSSID());
    }

    /**
     * Wires the unconnected page. Old custom categories go straight to handleModelSelected with
     * modelCustom, and other categories go through handleCameraCategory. A saved model is
     * connected after the account check: kid seats go to the bind flow, remote-capable models open
     * the remote panel, and the rest are connected over Wi-Fi.
     */
    private void initUnconnectPage() {
        mUnConnectFragment = rootView.findViewById(R.id.layout_fragment_camera_unconnect);
        mUnConnectFragment.setCallBack(new FragmentCameraUnConnect.UnConnectCallback() {
            @Override
            public void onCategorySelected(CameraCategory category) {
                if (category == null) {
                    return;
                }
                if (category.isOldCustom) {
                    handleModelSelected(category.modelCustom);

                } else {
                    handleCameraCategory(category);
                }
            }

            @Override
            public void onModelSelected(final CameraModel model, boolean isLocal) {
                runWhenAccountReady(new Runnable() {
                    @Override
                    public void run() {
                        if (model.isKidseat()) {
                            checkGpsThenBind(model);
                        } else {
                            String modelName = model.getModel();
                            setCurrentModel(modelName);

                            CameraAP cameraAp = new CameraAP(model);
                            boolean isJ701s = isJ701CanRemote(getActivityOK(), cameraAp);

                            if (isJ701s) {
                                connectFakeCamera(cameraAp);
                            } else {
                                connectToCamera(cameraAp);
                            }
                        }
                    }
                });
            }

            @Override
            public void onVisibilityChanged(boolean visible) {
                // The main tab bar follows the visibility of the unconnected page.
                setTabBottomVisible(visible);
            }

            @Override
            public void onAddRequested() {
                // An add request is handled exactly like a back press on this fragment.
                handleBackPressed();
            }
        });

        View v = mUnConnectFragment.findViewById(R.id.btn_connect_camera);
        if (v != null) {
            v.setOnClickListener(this);
        }
        v = mUnConnectFragment.findViewById(R.id.btn_more_camera2);
        if (v != null) {
            v.setOnClickListener(this);
        }
    }

    /**
     * Finishes a host that is not ActivityMain and returns true; ActivityMain is left open and
     * false is returned. Example: with hostActivity null, because onAttach got another activity
     * type, the second check still finishes the activity returned by getActivityOK().
     */
    private boolean closeHostIfNeeded() {
        if (hostActivity != null && !(hostActivity instanceof ActivityMain)) {
            hostActivity.finish();
            return true;
        }
        if (getActivityOK() != null && !(hostActivity instanceof ActivityMain)) {
            getActivityOK().finish();
            return true;
        }
        return false;
    }

    /**
     * Only the two buttons on the unconnected page use this listener. Every other control is wired
     * in bindViewListeners.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_connect_camera:
                connectCamera();
                break;
            case R.id.btn_more_camera:
            case R.id.btn_more_camera2:
                requestCameraList();
                break;
            default:
                break;
        }
    }

    /**
     * Uses the default GPS prompt title when calling runAfterLocationPermission.
     */
    private void runAfterGpsCheck(Runnable r) {
        runAfterLocationPermission(R.string.need_gps_on_dlg_title, r);

    }

    /**
     * On Android 6.0 (API 23) and later, r runs at once only when GPS is on. Otherwise the
     * enable-GPS dialog is shown, and its callback stores r in delayedTask instead of running it.
     * Older versions run r directly.
     */
    private void runAfterLocationPermission(int message, final Runnable r) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (DeviceUtils2.isGpsOpen(getActivityOK())) {
                r.run();
            } else {
                DeviceUtils2.showEnableGpsDialog(getActivityOK(), message, new Runnable() {
                    @Override
                    public void run() {
                        delayedTask = r;
                    }
                });
            }
        } else {
            r.run();
        }
    }

    /**
     * GPS is checked first, then the fine location runtime permission is requested with code 2
     * (REQ_CODE_WIFI_CONNECT). When the system has to ask, onRequestPermissionsResult calls
     * startConnect for that code after the user answers.
     */
    public void connectCamera() {
        runAfterGpsCheck(new Runnable() {
            @Override
            public void run() {
                if (permissionHelper == null) {
                    permissionHelper = new PermissionHelper(FragmentCamera.this);
                }
                permissionHelper.requestFineLocation(new Runnable() {
                    @Override
                    public void run() {
                        startConnect();
                    }
                }, 2);
            }
        });
    }

    /**
     * When tryEnableWifi() is true nothing is registered and no connection is attempted.
     */
    private void startConnect() {
        if (tryEnableWifi()) {
            return;
        }
        // The fragment is registered for connect callbacks before the search starts, so
        // onCameraConnecting and the results reach it.
        DrApplication.getInstance().addCameraConnectCallback(this);
        // The retry repeats the whole of startConnect, including the Wi-Fi check.
        connectCallback.task = new Runnable() {
            @Override
            public void run() {
                startConnect();
            }
        };
        // A false return means no device was found to connect to, and this is reported through
        // onCameraNotFind.
        if (!DrApplication.getInstance().connectToDevice(connectCallback)) {
            onCameraNotFind();
        }
    }

    /**
     * Does nothing until onAttach has set hostActivity and the page views exist; cameraPageId is
     * updated only after the views change. Any page other than Connected stops the Wi-Fi check and
     * hides the mask, so Connected_fake and the connecting page run without them.
     */
    public void switchCameraPage(CameraPageState id) {
        if (hostActivity == null || mUnConnectFragment == null || connectingPage == null || connectedView == null) {
            return;
        }
        AppLog.warn("FragmentCamera", "3344switchCameraPage pageID = " + id);
        if (id != CameraPageState.CameraPage_ID_Connected) {
            stopWifiChecking();
            disableVideoMask();
        }
        switch (id) {
            case CameraPage_ID_Unconnect:
                // Going back to unconnected clears the photo and recording flags, resets
                // connectState and forces portrait.
                isTakingPhoto = false;
                isVideoRecording = false;
                setStatusTextColor(true);
                dismissUserGuide();
                j701Fragment.hide();
                mUnConnectFragment.setVisibility(View.VISIBLE);
                connectingPage.setVisibility(View.GONE);
                connectedView.setVisibility(View.GONE);
                playerView.setVisibility(View.INVISIBLE);
                setTabBottomVisible(true);
                hideTakePhotoLoading();
                hideRecordTime();
                updateRecordControls(true);
                connectState = ConnectState.UNKNOWN;
                hostActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case CameraPage_ID_Connecting:
                setStatusTextColor(true);
                AppLog.warn("FragmentCamera", "CameraPage_ID_Connecting isBanmaChejiMode = false");
                dismissUserGuide();
                isBanmaChejiMode = false;

                j701Fragment.hide();
                mUnConnectFragment.setVisibility(View.GONE);
                connectingPage.setVisibility(View.VISIBLE);
                connectedView.setVisibility(View.GONE);
                playerView.setVisibility(View.VISIBLE);
                AppLog.warn("FragmentCamera", "switchCameraPage isVisible() = " + isVisible());
                // The tab bar is hidden only while this fragment is visible, so a connect in the
                // background leaves another tab's bar alone.
                if (isVisible()) {
                    setTabBottomVisible(false);
                }
                // The hint bar, the lens switch and the mask switch stay hidden until the stream
                // is up. onCameraVideoConnected and applyRtspStatus show them again.
                hideHintView();
                setSwitchViewsVisible(false);
                showVideoMaskSwitch(false);
                break;
            case CameraPage_ID_Connected:
                setStatusTextColor(false);
                showConnectedView();
                break;
            case CameraPage_ID_Connected_fake:
                setStatusTextColor(true);
                showConnectedView();
                break;
            default:
                break;
        }
        cameraPageId = id;
    }

	private Dialog mCameraDialog;
	private View mCameraContentView;
	private View mConnectingView;
	private View mCameraMainView;
	private View mBottomMaskView;
	private View mTitleBarView;
	/**
	 * Holds at most one pending task. setTodoTask overwrites it, and handleTodoTask clears it
	 * after running it in onResume.
	 */
	private TodoTask mTodoTask;
	private String mCameraSettingSsid;
	private QHVCPlayerLiveView mLivePlayerView;
	Dialog mEmergencyDialog;
	private CheckBox mOptionCheckBox;
	private Runnable mHandleCloseMobileDataRunnable;
	private boolean mNeedUpdateCamera;
	private FragmentCameraJ701 mFragmentCameraJ701;
	private View mCameraBottomView;
	private View mBottomLayout;
	private Camera mCurrentCamera;
	private CheckBox mCheckBox;
	FullScreenDialogFragment mConnectionDialog;
	private Dialog mModifyPwdDialog;
	private Runnable mCloseWifiRunnable;
	/**
	 * The pause work posted by onPause. It is non-null while the work is waiting, which is how
	 * onResume and onDestroyView tell that a pause is pending.
	 */
	private Runnable mDoOnPauseRunnable;
	private OrientationEventListener mOrientationListener;
	private LocationPermissionDialog mLocationPermissionDialog;
	private boolean isCameraPaused;
	private String mCurrentCarMac;
	private boolean isKidSeatShowing;
	private LocationHelper mLocationHelper;
	/**
	 * The camera session from DrApplication, set in onAttach. cameraManager, cameraSession and
	 * banmaClient hold the same object.
	 */
	private BanmaClient mCameraManager;
	private PhotoTask mTakePhotoTask;
	private boolean isReconnect = false;
	private BaseCarDvrActivity mActivity = null;
	private Context mAppContext = null;
	/**
	 * Set to false by onResume and to true by onStop. closeAllSubDialogs keeps mConnectionDialog
	 * open while it is true.
	 */
	private boolean isCameraConnecting = false;
	private boolean mIsGoFragmentCommunity = false;
	private boolean isDialogFromLoading = false;
	private boolean isInTimeout = false;
	private AsyncTask<Void, IntTriple, IntTriple> mFinderTask = null;
	private boolean mIsLogined = false;
	/**
	 * Main-looper handler for the delayed pause, the Wi-Fi timeout restart and the orientation
	 * unlock.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean isBanmaChejiModel = false;
	BroadcastReceiver mBanmaChejiReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			AppLog.warn("FragmentCamera", "mBanmaChejiReceiver onReceive");
			isBanmaChejiModel = true;
			showBanmaChejiDlg();
		}
	};
	/**
	 * Records which orientation the orientation listener is waiting for: isInitialized waits for
	 * landscape and isFirstConnect waits for portrait. The listener clears both once the
	 * orientation is reached.
	 */
	private boolean isInitialized = false;
	private boolean isFirstConnect = false;
	private Dialog timeoutDialog = null;
	private Dialog bindDialog = null;
	private Dialog mPwdDialog = null;
	private Dialog errorDialog = null;
	private CameraConfirmDialog mConfirmDialog = null;

	/**
	 * Uses the same weak-reference pattern as TimerHandler, but logs the failure with a stack
	 * trace.
	 */
	private static class TimerHander extends Handler {
		private final WeakReference<FragmentCamera> mWeakRef;

		public TimerHander(FragmentCamera cls) {
			mWeakRef = new WeakReference<>(cls);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				mWeakRef.get().handleTimerMessage(msg);
			} catch (Exception e) {
				AppLog.warnWithTrace("FragmentCamera", "TimerHander msg=" + msg.what, e);
			}
		}
	}

	/**
	 * Result callback for fetchDeviceSettings. It may be called on a worker thread, so any UI work
	 * inside it must be posted.
	 */
	interface StringCallback {
		void onResult(String value);
	}

	/**
	 * Passes dark to CommonUtils.setStatusBarDarkMode for the host window. Any error, such as a
	 * missing activity, is logged.
	 */
	private void setStatusTextColor(boolean dark) {
		try {
			CommonUtils.setStatusBarDarkMode(dark, getActivityOK().getWindow());
		} catch (Throwable e) {
			AppLog.warnWithTrace("FragmentCamera", "setStatusTextColor", e);
		}
	}

	/**
	 * Shows the connected layout and the player and hides the tab bar; both Connected and
	 * Connected_fake use it. Any failure, for example mActivity still null in setBottomTabVisible,
	 * is logged so the page switch can finish.
	 */
	private void showConnectedView() {
		try {
			mUnConnectFragment.setVisibility(View.GONE);
			connectingPage.setVisibility(View.GONE);
			connectedView.setVisibility(View.VISIBLE);
			playerView.setVisibility(View.VISIBLE);
			setBottomTabVisible(false);
		} catch (Throwable e) {
			AppLog.warnWithTrace("FragmentCamera", "showConnectedView", e);
		}
	}

	/**
	 * Tears down the connected state in order. The photo task and the stream stop first, then
	 * location updates and every dialog, then the connect callback is removed so later results no
	 * longer reach this fragment. Automatic reconnect stays on only while the app is in the
	 * foreground, and the page returns to the unconnected list.
	 */
	private void dismissCameraConnectedPage() {
		AppLog.warn("FragmentCamera", "3344dismissCameraConnectedPage");
		cancelConnectTasks();
		LocationHelper locationHelper = this.locationHelper;
		if (locationHelper != null) {
			locationHelper.stopLocation();
		}
		closeAllSubDialogs();
		DrApplication.getInstance().removeCameraConnectCallback(this);
		DrApplication.getInstance().setReconnectEnabled(DrApplication.getInstance().isAppOnForeground());
		switchCameraPage(CameraPageState.CameraPage_ID_Unconnect);
	}

	/**
	 * Looks for the tab bar in the activity layout, so mActivity must already be set.
	 */
	private void setBottomTabVisible(boolean visible) {
		View view = mActivity.findViewById(R.id.id_tab_bottom);
		if (view != null) {
			view.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	private boolean isDialogShowing(DialogFragment fragment) {
		if (fragment == null) {
			return false;
		}
		return fragment.isVisible();
	}

	private boolean isDialogShowing(Dialog dialog) {
		if (dialog == null) {
			return false;
		}
		return dialog.isShowing();
	}

	/**
	 * Only the connection dialog and the camera dialog are counted. onResume skips restartPlay,
	 * and canRotateScreen refuses rotation, while either of them is visible.
	 */
	private boolean isAnyDialogShowing() {
		if (isDialogShowing(mConnectionDialog)) {
			return true;
		}
		if (isDialogShowing(mCameraDialog)) {
			return true;
		}
		return false;
	}

	/**
	 * Reconnects to the last connected camera by finding its saved model by serial number. With no
	 * camera, or no saved model for its SN, the page goes back to the unconnected list.
	 */
	private void connectCurrentCamera() {
		if (currentCamera != null) {
			CameraModel model = MyCameraList.getInstance(getContext()).findCameraModelBySn(currentCamera.getSn());
			if (model != null) {
				connectToCamera(new CameraAP(model));
				return;
			}
		}
		switchCameraPage(CameraPageState.CameraPage_ID_Unconnect);
	}

	/**
	 * The restart waits 1 s. onResume calls this when the connecting page was paused, because
	 * doOnPause stopped the timeout.
	 */
	private void postRestartWifiTimeout() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				DrApplication.getInstance().getCameraSession().restartWifiTimeout();
			}
		}, 1000L);
	}

	/**
	 * A resume within 200 ms of onPause cancels the pending pause and returns, since nothing was
	 * paused and nothing needs restarting. Otherwise, on the connected page, the stream restarts
	 * if the session is still connected, or the same camera is reconnected if it is not. In both
	 * cases the page closes instead when mIsGoFragmentCommunity is set.
	 */
	@Override
	public void onResume() {
		super.onResume();
		AppLog.warn("FragmentCamera", "3344onResume cameraPageId = " + cameraPageId);
		isCameraConnecting = false;

		// a pause that is still pending is cancelled instead of being carried out
		if (mDoOnPauseRunnable != null) {
			mHandler.removeCallbacks(mDoOnPauseRunnable);
			mDoOnPauseRunnable = null;
			return;
		}

		if (CameraPageState.CameraPage_ID_Connected == cameraPageId) {
			if (mCameraManager.isConnected()) {
				if (mIsGoFragmentCommunity) {
					mIsGoFragmentCommunity = false;
					AppLog.warn("FragmentCamera", "3344onResume isLogined isGoFragmentCommunity");
					dismissCameraConnectedPage();
				} else {
					// The callback is added again so that camera events reach this fragment after
					// a return from another screen.
					DrApplication.getInstance().addCameraConnectCallback(this);
					if (!isAnyDialogShowing()) {
						restartPlay();
					}
					AppLog.warn("FragmentCamera", "3344onResume isLogined");
				}
			} else {
				// The session was lost while the fragment was away, so old dialogs are closed
				// before reconnecting to the same camera.
				closeAllSubDialogs();
				if (mIsGoFragmentCommunity) {
					mIsGoFragmentCommunity = false;
					AppLog.warn("FragmentCamera", "3344onResume isGoFragmentCommunity");
					dismissCameraConnectedPage();
				} else {
					connectCurrentCamera();
				}
			}
		} else if (CameraPageState.CameraPage_ID_Connecting == cameraPageId) {
			postRestartWifiTimeout();
		}

		adjustDialogPositions();
		AppLog.warn("FragmentCamera", "onResume mHandleCloseMobileDataRunnable = " + mHandleCloseMobileDataRunnable);

		// Each of these one-shot runnables runs only when its condition holds on return (Wi-Fi
		// connected, or mobile data off) and is cleared either way. At most one of the two is
		// handled per resume.
		if (mCloseWifiRunnable != null) {
			if (NetworkUtils.isWifiConnected(mAppContext)) {
				mCloseWifiRunnable.run();
			}
			mCloseWifiRunnable = null;
		} else if (mHandleCloseMobileDataRunnable != null) {
			if (!DeviceUtils2.isMobileDataEnabled(getActivityOK())) {
				mHandleCloseMobileDataRunnable.run();
			}
			mHandleCloseMobileDataRunnable = null;
		}
		mIsGoFragmentCommunity = false;
		// Tasks queued from QR scans run here, once the host has resumed.
		handleTodoTask();

		FragmentCameraJ701 fragmentCameraJ701 = j701Fragment;
		if (fragmentCameraJ701 != null) {
			fragmentCameraJ701.onResume();
		}
		// The kid-seat manager is destroyed and then given the current activity.
		destroyKidSeat();
		SeatBleControlManager.getInstance(getActivityOK()).setActivity(getActivityOK());
	}

	/**
	 * Runs the queued task once. Code 62 connects to the CameraAP in obj. Code 63 builds an
	 * encrypted AP from the SSID in obj and asks for its password, or opens the camera list when
	 * no SSID was given. Other codes are dropped. Example: a cancelled scan with
	 * show_input_password and an SSID queues 63, and the password dialog appears here.
	 */
	private void handleTodoTask() {
		if (mTodoTask != null) {
			AppLog.warn("FragmentCamera", "handleTodoTask mTodoTask.what = " + mTodoTask.what);
			switch (mTodoTask.what) {
				case 62:
					CameraAP ap = (CameraAP) mTodoTask.obj;

					if (ap != null) {
						connectToCamera(ap);
					}
					break;
				case 63:
					if (mTodoTask.obj != null) {
						CameraAP cap = new CameraAP();
						cap.setSSID((String) mTodoTask.obj);
						cap.setType(DisplayStrings.ApType.U2_AP);
						cap.setState(DisplayStrings.ConnectionState.AVAILABLE);
						cap.setEncrypted(true);
						showInputPasswordDialog(cap);
					} else {
						requestCameraList();
					}
					break;
				default:
					break;
			}
			setTodoTask(null);
		}
	}

	/**
	 * Only this fragment's own work is delayed; the J701 panel is paused at once further down.
	 */
	@Override
	public void onPause() {
		AppLog.warn("FragmentCamera", "onPause()");
		// the pause work is delayed so that a quick resume can cancel it
		mDoOnPauseRunnable = new Runnable() {
			@Override
			public void run() {
				AppLog.warn("FragmentCamera", "mDoOnPauseRunnable run()");
				try {
					// The field is cleared first, so onResume no longer treats the pause as
					// pending. Nothing is done once the fragment is detached or the activity is
					// finishing.
					mDoOnPauseRunnable = null;
					if (isDetached() || getActivityOK().isFinishing()) {
						AppLog.warn("FragmentCamera", "mDoOnPauseRunnable run() (FragmentCamera.this.isDetached() || getActivityOK().isFinishing())");
						return;
					}
					doOnPause();
				} catch (Throwable e) {
					AppLog.warnWithTrace("FragmentCamera", "onPause mDoOnPauseRunnable", e);
				}
			}
		};
		mHandler.postDelayed(mDoOnPauseRunnable, 200L);

		FragmentCameraJ701 fragmentCameraJ701 = j701Fragment;
		if (fragmentCameraJ701 != null) {
			fragmentCameraJ701.onPause();
		}
		super.onPause();
	}

	private void doOnPause() {
		AppLog.warn("FragmentCamera", "doOnPause()");
		try {
			// Only while connecting, the Wi-Fi connect timer is stopped. The screen is locked to portrait and
			// keep-screen-on is cleared while paused.
			if (CameraPageState.CameraPage_ID_Connecting == cameraPageId) {
				DrApplication.getInstance().getCameraSession().stopWifiTimeout();
			}

			getActivityOK().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			// Stops the stream, any update download, the disconnect confirmation, the loading
			// view, the media editor and the record timer. updateRecordControls(true) then
			// re-enables the entry buttons for the next resume.
			stopPlay();
			stopMediaSession();
			dismissDisconnectDialog();
			hideTakePhotoLoading();
			pauseLivePlayer();
			hideRecordTime();
			updateRecordControls(true);

			if (mActivity != null) {
				mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		} catch (Throwable e) {
			AppLog.warnWithTrace("FragmentCamera", "doOnPause ", e);
		}
	}

	@Override
	public void onStop() {
		AppLog.warn("FragmentCamera", "onStop()");
		// Marks the fragment as stopped, so closeAllSubDialogs leaves mConnectionDialog open.
		isCameraConnecting = true;
		super.onStop();
	}

	/**
	 * cancel(true) interrupts the photo task's thread, so its onPhotoTaken never runs.
	 * updateSettingDialog(false) closes the settings dialog, and stopPlay stops the stream and
	 * clears isTakingPhoto in place of onPhotoTaken.
	 */
	private void cancelConnectTasks() {
		PhotoTask task = takePhotoTask;
		if (task != null) {
			task.cancel(true);
			takePhotoTask = null;
		}
		hideTakePhotoLoading();
		updateSettingDialog(false);
		stopPlay();
	}

	/**
	 * The field is cleared right after dismiss. The dismiss listener set in showConfirmDialog runs
	 * later and finds null, so it does not report a disconnect.
	 */
	private void dismissConfirmDialog() {
		CameraConfirmDialog confirmDialog = mConfirmDialog;
		if (confirmDialog != null) {
			confirmDialog.dismiss();
			mConfirmDialog = null;
		}
	}

	/**
	 * Closes every dialog this page may hold and clears its field. The first group is inside a
	 * try, so a failure there skips the rest of that group but still closes timeoutDialog,
	 * bindDialog, the location permission dialog and the loading dialog. mConnectionDialog stays
	 * open while isCameraConnecting is true.
	 */
	private void closeAllSubDialogs() {
		try {
			cancelPendingTask();
			dismissConfirmDialog();
			if (mPwdDialog != null) {
				mPwdDialog.dismiss();
				mPwdDialog = null;
			}
			if (errorDialog != null) {
				errorDialog.dismiss();
				errorDialog = null;
			}
			if (mModifyPwdDialog != null) {
				mModifyPwdDialog.dismiss();
				mModifyPwdDialog = null;
			}
			if (!isCameraConnecting && mConnectionDialog != null) {
				mConnectionDialog.dismiss();
				mConnectionDialog = null;
			}
			if (mEmergencyDialog != null) {
				mEmergencyDialog.dismiss();
				mEmergencyDialog = null;
			}
			if (mCameraDialog != null) {
				mCameraDialog.dismiss();
				mCameraDialog = null;
			}
		} catch (Throwable e) {
			AppLog.warnWithTrace("FragmentCamera", "closeAllSubDialogs", e);
		}
		if (timeoutDialog != null) {
			timeoutDialog.dismiss();
			timeoutDialog = null;
		}
		if (bindDialog != null) {
			bindDialog.dismiss();
			bindDialog = null;
		}
		if (mLocationPermissionDialog != null) {
			mLocationPermissionDialog.cancel();
			mLocationPermissionDialog = null;
		}
		dismissLoadingDialog();
	}

	/**
	 * Landscape enters full screen only when canRotateScreen allows it; otherwise portrait is
	 * requested again. A return to portrait leaves full screen. Dialog widths are applied again
	 * after either change.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		AppLog.warn("FragmentCamera", "onConfigurationChanged newConfig.orientation = " + newConfig.orientation);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (canRotateScreen()) {
				setFullScreen(true);
			} else {
				if (mActivity != null) {
					mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			}
		} else {
			setFullScreen(false);
		}
		adjustDialogPositions();
	}

	/**
	 * After the app forces an orientation, this waits until the device is physically turned the
	 * same way and then, 300 ms later, sets the request back to UNSPECIFIED so the sensor decides
	 * again. Any earlier listener is disabled first. Nothing is registered when the system
	 * auto-rotate setting is 0 (off), so the forced orientation stays.
	 */
	private void registerOrientationListener(final boolean isConnected) {
		if (mOrientationListener != null) {
			mOrientationListener.disable();
			mOrientationListener = null;
		}
		if (mActivity == null) {
			return;
		}

		int rotationMode = Settings.System.getInt(mActivity.getContentResolver(),
				Settings.System.ACCELEROMETER_ROTATION,
				0);
		if (rotationMode == 0) {
			return;
		}

		// once the device reaches the awaited orientation, the requested orientation is released again
		mOrientationListener = new OrientationEventListener(mActivity) {
			@Override
			public void onOrientationChanged(int rotation) {
				// Angles from 45 to 134 and from 225 to 314 degrees count as landscape, all others
				// as portrait. Example: 90 is landscape, 10 and 180 are portrait, and -1 (device
				// lying flat) is portrait.
				boolean orientation = (45 <= rotation && rotation < 135) ||
						(225 <= rotation && rotation < 315);
				int screenOrient = orientation ?
						Configuration.ORIENTATION_LANDSCAPE :
						Configuration.ORIENTATION_PORTRAIT;
				// The listener disables itself once the awaited orientation is reached, so it acts
				// once per request.
				if (mActivity != null &&
						(isInitialized && screenOrient == Configuration.ORIENTATION_LANDSCAPE
								|| isFirstConnect && screenOrient == Configuration.ORIENTATION_PORTRAIT)) {
					isInitialized = false;
					isFirstConnect = false;
					mOrientationListener.disable();
					mOrientationListener = null;
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
						}
					}, 300L);
				}
			}
		};
		// isConnected true, passed by the full-screen button, waits for landscape. false, passed
		// by the back buttons, waits for portrait.
		if (isConnected) {
			isInitialized = true;
		} else {
			isFirstConnect = true;
		}
		mOrientationListener.enable();
	}

	/**
	 * Rotation is refused during an automatic power-window start, on any page other than the
	 * connected live page, and while a counted dialog is shown.
	 */
	public boolean canRotateScreen() {
		if (DrApplication.getInstance().isAutoPowerWindowStart()) {
			return false;
		}

		if (cameraPageId != CameraPageState.CameraPage_ID_Connected) {
			return false;
		}

		return !isAnyDialogShowing();
	}

	/**
	 * Returns mActivity when it is set. Otherwise it returns mAppContext cast to Activity, which
	 * onAttach also sets; getActivity() is used only if that cast throws.
	 */
	private Activity getActivityOK() {
		Activity activity = mActivity;
		if (activity != null) {
			return activity;
		}

		try {
			return (Activity) mAppContext;
		} catch (Throwable e) {
			AppLog.warnWithTrace("FragmentCamera", "getActivityOK", e);
		}
		return getActivity();
	}

	/**
	 * A host that is not a BaseCarDvrActivity leaves mActivity and hostActivity null, and
	 * switchCameraPage and many dialogs then do nothing. All four session fields share the one
	 * session from DrApplication.
	 */
	@Override
	public void onAttach(Activity activity) {
		AppLog.warn("FragmentCamera", "onAttach activity = " + activity);
		super.onAttach(activity);
		mAppContext = activity;
		appContext = activity;
		try {
			mActivity = (BaseCarDvrActivity) activity;
			hostActivity = mActivity;
		} catch (ClassCastException e) {
			// the host is not a BaseCarDvrActivity
		}
		mCameraManager = DrApplication.getInstance().getCameraSession();
		cameraManager = cameraSession = banmaClient = mCameraManager;
	}

	@Override
	public void onDetach() {
		AppLog.warn("FragmentCamera", "onDetach()");
		// The stream is stopped before the fragment leaves the activity.
		stopPlay();
		super.onDetach();
	}

	private void showHintView() {
		if (mCameraBottomView != null) {
			mCameraBottomView.setVisibility(View.VISIBLE);
		}

		// mCameraBottomView may be null, but bottomButtonBar must already be set.
		bottomButtonBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Reads the session's current camera and returns false while no camera is known.
	 */
	private boolean isRtspMaskSupported() {
		Camera currCamera = DrApplication.getInstance().getCameraSession().getCamera();
		return currCamera != null && currCamera.isSupportRtspVideoMask();
	}

	private boolean isMaskChecked() {
		CheckBox checkBox = this.checkBox;
		return checkBox != null && checkBox.isChecked();
	}

	/**
	 * The mask is in use only when the camera supports it and the portrait switch is checked. The
	 * landscape boxes follow that switch through the tag protocol.
	 */
	private boolean isRtspMaskEnabled() {
		return isRtspMaskSupported() && isMaskChecked();
	}

	private void hideHintView() {
		if (mCameraBottomView != null) {
			mCameraBottomView.setVisibility(View.GONE);
		}

		bottomButtonBar.setVisibility(View.GONE);
	}
  private static final String TAG = "FragmentCamera";
  private View cameraLayout;
  private View cameraContainer;
  private QHVCPlayerLiveView mPlayer;
  Dialog alertDialog;
  private View landscapeRecVideoBtnV2;
  private View landscapeBarView;
  private View controlOverlay;
  private View bottomView;
  /**
   * Set by connectCamera(CameraAP). setSimStatusIfNeed compares its ICCID with that of the
   * connected camera.
   */
  private CameraAP cameraApFromRemote;
  /**
   * Path of the latest recording in DCIM, set by startRecVideo. The edit and share buttons open it
   * and then clear it.
   */
  private String recordedVideoPath;
  private BanmaClient cameraManager;
  private boolean isOnPause = false;
  private String currentCameraTab = "front";
  /**
   * Has the same effect as banmaChejiReceiver: it sets isBanmaChejiMode and shows the success
   * dialog.
   */
  BroadcastReceiver carDeviceReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      AppLog.warn(TAG, "mBanmaChejiReceiver onReceive");
      FragmentCamera.this.isBanmaChejiMode = true;
      FragmentCamera.this.showBanmaChejiDlg();
    }
  };
  /**
   * Hides the bottom hint bar when run.
   */
  private Runnable adRunnable = new Runnable() {
    @Override
    public void run() {
      FragmentCamera.this.hideHintView();
    }
  };

  static class IntValues {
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

  enum ConnectHintState {
    UNKNOWN,
    CONNECT_CAMERA_ING,
    CONNECT_CAMERA_FAIL,
    CONNECT_CAMERA_VIDEO,
    HIDEN
  }

  interface ResultListener {
    void onResult(String value);
  }

  /**
   * Attaches click handlers to the controls. It depends on initViews having set backButton and
   * j701Fragment. Several buttons are looked up and used without null checks, so the layout must
   * contain them.
   */
  private void bindViewListeners(View rootView) {
    backButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        FragmentCamera.this.onClickClose();
      }
    });

    rootView.findViewById(R.id.btnBack_page_camera_header_remote)
        .setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            FragmentCamera.this.onClickClose();
          }
        });

    // When leaving landscape, the orientation listener is registered first, so the portrait lock
    // is released again once the device is held upright.
    rootView.findViewById(R.id.btnBack_landscape).setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        if (hostActivity != null) {
          FragmentCamera.this.registerOrientationListener(false);
          hostActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
      }
    });

    rootView.findViewById(R.id.landscape_btn_back_v2).setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        if (hostActivity != null) {
          FragmentCamera.this.registerOrientationListener(false);
          hostActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
      }
    });

    // fullscreenButton holds the v2 take-video button. A tap starts a normal recording, with
    // isTrafficVideo false, behind the location permission.
    this.fullscreenButton = rootView.findViewById(R.id.button_take_video_v2);
    fullscreenButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Taps that CommonUtils reports as a double click are dropped. The same guard is used on
        // most capture and navigation buttons.
        if (CommonUtils.isDoubleClick()) {
          return;
        }

        FragmentCamera.this.prepareTrimVideoPage(false);
      }
    });

    rootView.findViewById(R.id.button_take_video).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (CommonUtils.isDoubleClick()) {
          return;
        }

        FragmentCamera.this.prepareTrimVideoPage(false);
      }
    });

    // switchButton holds the v2 take-photo button; a tap starts a photo behind the location
    // permission.
    this.switchButton = rootView.findViewById(R.id.button_take_photo_v2);
    switchButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (CommonUtils.isDoubleClick()) {
          return;
        }

        prepareTakePhoto();
      }
    });

    rootView.findViewById(R.id.button_take_photo).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (CommonUtils.isDoubleClick()) {
          return;
        }

        prepareTakePhoto();
      }
    });

    landscapeTakeVideoV2Button = rootView.findViewById(R.id.landscape_btn_take_video_v2);
    landscapeTakeVideoV2Button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (CommonUtils.isDoubleClick()) {
          return;
        }
        // In landscape the overlay is shown first, which restarts its 5-second hide timer, so the
        // controls stay up while the action starts.
        FragmentCamera.this.showControls();
        FragmentCamera.this.prepareTrimVideoPage(false);
      }
    });

    rootView.findViewById(R.id.button_rec_video_landscape)
        .setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            if (CommonUtils.isDoubleClick()) {
              return;
            }
            FragmentCamera.this.showControls();
            FragmentCamera.this.prepareTrimVideoPage(false);
          }
        });

    landscapeTakePhotoV2Button = rootView.findViewById(R.id.landscape_btn_take_photo_v2);
    landscapeTakePhotoV2Button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (CommonUtils.isDoubleClick()) {
          return;
        }
        FragmentCamera.this.showControls();
        FragmentCamera.this.prepareTakePhoto();
      }
    });

    rootView.findViewById(R.id.button_take_photo_landscape).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (CommonUtils.isDoubleClick()) {
          return;
        }
        FragmentCamera.this.showControls();
        FragmentCamera.this.prepareTakePhoto();
      }
    });

    View moreButton = rootView.findViewById(R.id.btn_more_camera);

    if (moreButton != null) {
      moreButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (CommonUtils.isDoubleClick()) {
            return;
          }
          FragmentCamera.this.requestCameraList();
        }
      });
    }

    // The full-screen button requests landscape and registers the orientation listener, which
    // releases the lock once the device is turned sideways.
    this.bottomView = rootView.findViewById(R.id.btn_fullscreen);
    if (bottomView != null) {
      this.bottomView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (CommonUtils.isDoubleClick()) {
            return;
          }

          if (hostActivity == null) {
            return;
          }

          FragmentCamera.this.registerOrientationListener(true);
          hostActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
      });
    }
    bottomBtnLayout = rootView.findViewById(R.id.video_bottom_btn_layout);
    // The portrait and landscape lens buttons both toggle between front and back through
    // switchCamera.
    rtspSwitchButton = rootView.findViewById(R.id.btn_rtsp_swither);
    bottomBarView = rootView.findViewById(R.id.btn_rtsp_swither_landscape);
    rtspSwitchButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        FragmentCamera.this.switchCamera();
      }
    });
    bottomBarView.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        FragmentCamera.this.switchCamera();
      }
    });

    ImageButton btnReconnect = (ImageButton) rootView.findViewById(R.id.btn_reconnect);
    if (btnReconnect != null) {
      btnReconnect.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
          // forceReconnect is set before the reconnect is started.
          forceReconnect = true;
          FragmentCamera.this.connectCurrentCamera();
        }
      });
    }

    cameraLayout = rootView.findViewById(R.id.camera_setting);
    if (cameraLayout != null) {
      cameraLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          FragmentCamera.this.showCameraSettingDialog(true);
        }
      });
    }

    // controlPanel is the settings red dot that setPreviewVisibility shows when an update is
    // found. contentView is the share panel, whose tag tells the share button what to share.
    controlPanel = rootView.findViewById(R.id.img_tab_bottom_setting_reddot);
    contentView = rootView.findViewById(R.id.layout_share_photo);
    previewImage = (ImageView) rootView.findViewById(R.id.image_share_photo);

    rootView.findViewById(R.id.button_share).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        FragmentCamera.this.contentView.setVisibility(View.INVISIBLE);
        // The contentView tag must hold an Integer before this button is clicked. A null tag
        // throws when unboxed. 1 shares capturedMediaPath, 2 opens the trim page for recordedVideoPath with
        // the share flag set, and any other value only hides the panel.
        int opertion = (Integer) FragmentCamera.this.contentView.getTag();

        if (opertion == 1) {
          FragmentCamera.this.onShareEditResult(FragmentCamera.this.capturedMediaPath);
        } else if (opertion == 2) {
          FragmentCamera.this.startTrimVideoPage(FragmentCamera.this.recordedVideoPath, true);
          // Cleared after use so a later click cannot open the trim page for the same file
          // again.
          recordedVideoPath = "";
        }
      }
    });

    // bottomPanel is the edit button. It opens the trim page for the last recording without the
    // share flag and then clears the path.
    bottomPanel = rootView.findViewById(R.id.button_edit_share);

    bottomPanel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        FragmentCamera.this.startTrimVideoPage(FragmentCamera.this.recordedVideoPath, false);
        recordedVideoPath = "";
      }
    });

    // recordTipView is the video entry; a tap opens camera video playback.
    recordTipView = rootView.findViewById(R.id.btn_video);

    recordTipView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (CommonUtils.isDoubleClick()) {
          return;
        }

        FragmentCamera.this.openVideoPlayback(null);
      }
    });

    landscapeAlbumButton = rootView.findViewById(R.id.button_album_landscape);

    landscapeAlbumButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (CommonUtils.isDoubleClick()) {
          return;
        }

        FragmentCamera.this.showControls();
        FragmentCamera.this.openVideoPlayback(null);
      }
    });

    landscapeRecVideoBtnV2 = rootView.findViewById(R.id.btn_video_v2);
    landscapeRecVideoBtnV2.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (CommonUtils.isDoubleClick()) {
          return;
        }

        FragmentCamera.this.openVideoPlayback(null);
      }
    });

    // Gives the remote panel a reference back to this fragment.
    j701Fragment.setFragmentCamera(this);

    View btnPhoto = rootView.findViewById(R.id.btn_photo);

    if (btnPhoto != null) {
      btnPhoto.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (CommonUtils.isDoubleClick()) {
            return;
          }

          FragmentCamera.this.openPhotoAlbum(null);
        }
      });
    }

    // The remote panel's photo button passes its tag, a CameraAP, to openPhotoAlbum.
    j701Fragment.setPhotoOnclickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        FragmentCamera.this.openPhotoAlbum((CameraAP) view.getTag());
      }
    });

    cameraContainer = rootView.findViewById(R.id.layout_landscape);
    controlOverlay = rootView.findViewById(R.id.layout_landscape_v2);
    // layout25G holds the rows for 2.5G cameras: parking monitor, driving track, traffic manager
    // and SIM activation. onCameraConnectSuccess shows it only for such cameras.
    layout25G = rootView.findViewById(R.id.layout_25G);

    rootView.findViewById(R.id.parking_monitor_25G).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        FragmentCamera.this.openParkingMonitor();
      }
    });

    rootView.findViewById(R.id.driving_track_25G).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        FragmentCamera.this.openDrivingTrackPage();
      }
    });

    rootView.findViewById(R.id.traffic_mgr_25G).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        openTrafficManager();
      }
    });

    rootView.findViewById(R.id.sim_activate_25G).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        FragmentCamera.this.openSimActivate();
      }
    });

    drivingTrackV2Button = rootView.findViewById(R.id.btn_drving_track_v2);

    drivingTrackV2Button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (CommonUtils.isDoubleClick()) {
          return;
        }

        openLocalDrivingTrack();
      }
    });
  }

  /**
   * Mobile data must be on. Otherwise a toast asks the user to turn it on and false is returned.
   */
  private boolean checkMobileDataAllowed() {
    if (!DeviceUtils2.isMobileDataEnabled(getActivityOK())) {
      ToastUtil.showToastById(getActivityOK(), R.string.tips_please_open_mobile_data_network);

      return false;
    }

    return true;
  }

  // 打开本地的行车轨迹。
  private void openLocalDrivingTrack() {
    if (!checkMobileDataAllowed()) {
      return;
    }

    // The live stream is stopped and the session is switched to playback refresh before the track
    // list opens.
    stopPlay();
    DrApplication.getInstance()
        .startLiveSession(CameraStatusRefresher.RefreshType.VIDEO_PLAYBACK);
    Intent intent = new Intent(getActivityOK(), ActivityLocalDrvingTrackList.class);
    getActivityOK().startActivity(intent);
  }

  /**
   * Builds the SIM activation URL from the connected camera's IMEI and ICCID and opens it. With no
   * camera, nothing happens.
   */
  private void openSimActivate() {
    Camera camera = this.cameraManager.getCamera();

    if (camera == null) {
      return;
    }

    String url =
        CommonUtils.getSimActivateUrl(getActivityOK(), camera.getImei(), camera.ICCID);
    WebViewFragment.openInBrowser(getActivityOK(), url);
  }

  /**
   * Builds the SIM traffic URL from the same IMEI and ICCID; with no camera, nothing happens.
   */
  private void openTrafficManager() {
    Camera camera = this.cameraManager.getCamera();

    if (camera == null) {
      return;
    }

    String url =
        CommonUtils.getSimTrafficUrl(getActivityOK(), camera.getImei(), camera.ICCID);
    WebViewFragment.openInBrowser(getActivityOK(), url);
  }

  /**
   * Opens the driving track list for the connected camera's serial number, and does nothing when
   * no camera is known.
   */
  private void openDrivingTrackPage() {
    AppLog.warn(TAG, "openDrvingTrackPage");

    Camera camera = this.cameraManager.getCamera();

    if (camera == null) {
      return;
    }

    String sn = camera.getSn();
    Intent intent = new Intent(getActivityOK(), ActivityDrvingTrackList.class);
    intent.putExtra("ARG_SN", sn);
    getActivityOK().startActivity(intent);
  }

  /**
   * Opens the parking monitor list for the camera's serial number and also passes whether the
   * camera is 2.5G.
   */
  private void openParkingMonitor() {
    Camera camera = this.cameraManager.getCamera();

    if (camera == null) {
      return;
    }

    String sn = camera.getSn();
    Intent intent = new Intent(getActivityOK(), ActivityParkingMonitorList.class);
    intent.putExtra("ARG_SN", sn);
    intent.putExtra("ARG_IS_25G", camera.is25G());
    getActivityOK().startActivity(intent);
  }

  /**
   * On the connected page in full screen, close only returns to portrait and keeps the connection.
   * In portrait it asks before disconnecting. On every other page, including Connected_fake and
   * the connecting page, it tears the page down directly.
   */
  private void onClickClose() {
    AppLog.warn(TAG, "onClickClose cameraPageId = " + this.cameraPageId);

    if (CameraPageState.CameraPage_ID_Connected == this.cameraPageId) {
      if ((this.isInitialized2) && (this.hostActivity != null)) {
        FragmentCamera.this.registerOrientationListener(false);
        hostActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      } else {
        if (this.hostActivity == null) {
          return;
        }

        // secondaryDialog is cleared by its dismiss listener and by dismissDisconnectDialog; only
        // the confirm button disconnects.
        this.secondaryDialog = DialogUtils.confirm(this.hostActivity,
            R.string.ID_Disconnect_Confirm_message, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                FragmentCamera.this.secondaryDialog = null;
                FragmentCamera.this.dismissCameraConnectedPage();
              }
            });
        this.secondaryDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
          public void onDismiss(DialogInterface dialog) {
            FragmentCamera.this.secondaryDialog = null;
          }
        });

        this.secondaryDialog.show();
      }
    } else {
      this.dismissCameraConnectedPage();
    }
  }

  private void dismissDisconnectDialog() {
    Dialog dialog = secondaryDialog;
    if (dialog != null) {
      dialog.dismiss();
      secondaryDialog = null;
    }
  }

  /**
   * setFullScreen passes its full-screen flag here, and the recorder callbacks pass false. True
   * shows the overlay, which hides itself after 5 s, and hides the bottom bar. False hides the
   * overlay and shows the bottom bar.
   */
  private void setRecordingState(boolean isRecording) {
    if (isRecording) {
      showControls();
    } else {
      hideControls();
    }

    if (isRecording) {
      hideHintView();
    } else {
      showHintView();
    }
  }

  /**
   * Allows up to 10 streams on the music stream. The capture sound loads asynchronously:
   * isCapturing becomes true once it has loaded, and PhotoTask plays the sound only then. If the
   * view was destroyed before loading finished (hasStarted true), the listener releases the pool.
   */
  private void initSoundPool() {

    this.isCapturing = false;

    this.soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);

    this.soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
      public void onLoadComplete(SoundPool soundPool, int sampleId, int r_status) {
        AppLog.warn("SoundPool", "soundPool:" + soundPool + ", sampleId:" + sampleId +
            ", r_status:" + r_status);

        if (sampleId == captureSoundId) {
          isCapturing = true;
        }

        if (hasStarted) {
          releaseSoundPool();
        }
      }
    });

    // The load listener compares sampleId against this id to recognise the capture sound.
    this.captureSoundId = this.soundPool.load(getActivityOK(), R.raw.capture, 1);
    AppLog.warn("SoundPool", "soundPool:" + this.soundPool + ", sndIdCapture:" + this.captureSoundId);
  }

  /**
   * Enables or disables the more-cameras button. Recording and photo capture disable it through
   * updateRecordControls.
   */
  private void setMoreButtonEnabled(boolean enabled) {
    if (this.rootView == null) {
      return;
    }

    View moreButton = this.rootView.findViewById(R.id.btn_more_camera);

    if (moreButton == null) {
      return;
    }

    moreButton.setEnabled(enabled);
  }

  /**
   * Runs action at once when fine location is granted. Otherwise a single LocationPermissionDialog
   * is reused and its listener is replaced on each call, so only the latest action runs when the
   * user allows.
   */
  private void checkLocationPermission(final Runnable action) {
    if (PermissionHelper.checkPermissions(getActivityOK(), "android.permission.ACCESS_FINE_LOCATION")) {
      if (action != null) {
        action.run();
      }
    } else {
      if (this.locationPermissionDialog == null) {
        this.locationPermissionDialog = new LocationPermissionDialog(getActivityOK());
      }

      locationPermissionDialog.setListener(new LocationPermissionDialog.OnPermissionAllowListener() {
        @Override
        public void onAllow() {
          if (action != null) {
            action.run();
          }
        }
      });
      locationPermissionDialog.show();
    }
  }

  /**
   * Skipped while isConnecting. The chain is the GPS check, then the explanation dialog, then the
   * runtime permission with code 5, then the list. When the system has to ask,
   * onRequestPermissionsResult calls doShowCameraListDialog for code 5 instead.
   */
  public void requestCameraList() {
    if (this.isConnecting) {
      return;
    }

    this.runAfterGpsCheck(new Runnable() {
      @Override
      public void run() {
        checkLocationPermission(new Runnable() {
          @Override
          public void run() {
            if (FragmentCamera.this.permissionHelper == null) {
              FragmentCamera.this.permissionHelper = new PermissionHelper(FragmentCamera.this);
            }

            FragmentCamera.this.permissionHelper.requestFineLocation(new Runnable() {
              @Override
              public void run() {
                AppLog.warn(TAG, "1343 call doShowCameraListDialog");

                FragmentCamera.this.doShowCameraListDialog();
              }
            }, 5);
          }
        });
      }
    });
  }

  /**
   * Returns without showing anything when tryEnableWifi() is true. The list dialog is built once
   * and reused. Its dismiss listener clears the field, so the next call builds a fresh dialog.
   */
  public void doShowCameraListDialog() {
    AppLog.warn(TAG, "doShowCameraListDialog");

    if (tryEnableWifi()) {
      return;
    }

    if (FragmentCamera.this.cameraListDialog == null) {
      FragmentCamera.this.cameraListDialog = new FragmentCameraList();
      FragmentCamera.this.cameraListDialog
          .setManualConnectListener(new FragmentCameraList.ManualConnectListener() {
            @Override
            public boolean connectManually(CameraAP cameraAp) {
              return FragmentCamera.this.connectToCamera(cameraAp);
            }
          });
      FragmentCamera.this.cameraListDialog.setSelectedModel(getCurrentModel());
      FragmentCamera.this.cameraListDialog.setDismissListener(new FullScreenDialogFragment.OnDismissListener() {
        @Override
        public void onDialogDismissed(FullScreenDialogFragment dialog) {
          FragmentCamera.this.cameraListDialog = null;
        }
      });
    }

    // Checked after the dialog is built, so a double click leaves the new dialog built but not
    // shown.
    if (CommonUtils.isDoubleClick()) {
      return;
    }

    // A dialog that is already visible is not shown again, and nothing is shown without a host
    // activity.
    if (!FragmentCamera.this.cameraListDialog.isVisible() && (hostActivity != null)) {
      try {
        FragmentCamera.this.cameraListDialog.show(getChildFragmentManager(), "dlgCameraList");
      } catch (Exception e) {
        AppLog.warnWithTrace(TAG, "doShowCameraListDialog ", e);
      }
    }
  }

  /**
   * Remembers the AP for the SIM status step after connecting, then connects as connectToCamera
   * does.
   */
  public boolean connectCamera(CameraAP cameraAp) {
    cameraApFromRemote = cameraAp;
    return this.connectToCamera(cameraAp);
  }

  /**
   * True when the phone's current Wi-Fi network is this AP's SSID. A null AP or an empty SSID
   * gives false.
   */
  private boolean isSsidMatched(CameraAP cameraAp) {
    if ((cameraAp == null) || TextUtils.isEmpty(cameraAp.getSSID())) {
      return false;
    }

    return CameraApMonitor.isCurrentConnectedAp(getActivityOK(), cameraAp.getSSID());
  }

  /**
   * Connects at once when the host is not a BaseCarDvrActivity or the phone is already on the AP's
   * network. Otherwise the location dialog and the host's runtime permissions come first, and true
   * is returned straight away, so the return value does not report the later connect.
   */
  public boolean connectToCamera(final CameraAP cameraAp) {
    final Activity activity = getActivityOK();

    if ((activity == null) || !(activity instanceof BaseCarDvrActivity)) {
      return FragmentCamera.this.connectManually(cameraAp);
    }

    if (isSsidMatched(cameraAp)) {
      return connectManually(cameraAp);
    }

    // Ask for location permission first, then let the host activity connect to the AP
    checkLocationPermission(new Runnable() {
      @Override
      public void run() {
        ((BaseCarDvrActivity) activity).runAfterPermission(new Runnable() {
          @Override
          public void run() {
            FragmentCamera.this.connectManually(cameraAp);
          }
        });
      }
    });

    return true;
  }

  /**
   * Returns true without connecting when tryEnableWifi() is true.
   */
  private boolean connectManually(final CameraAP cameraAp) {
    AppLog.warn(TAG, "doManualConnect cameraAP = " + cameraAp);

    if (tryEnableWifi()) {
      return true;
    }

    // The retry registers the callback again and repeats the connect to this same AP.
    connectCallback.task = new Runnable() {
      @Override
      public void run() {
        DrApplication.getInstance().addCameraConnectCallback(FragmentCamera.this);
        DrApplication.getInstance().connectToAp(cameraAp, FragmentCamera.this.connectCallback);
      }
    };

    // The callback is registered before connectToAp, so the events of this attempt reach the
    // fragment.
    DrApplication.getInstance().addCameraConnectCallback(this);
    return DrApplication.getInstance().connectToAp(cameraAp, connectCallback);
  }

  /**
   * The field is cleared only when dismiss returns normally. Any Throwable is logged and
   * swallowed, which leaves cameraListDialog unchanged.
   */
  private void dismissCameraListDialog() {
    try {

      if (cameraListDialog != null) {
        cameraListDialog.dismiss();
        cameraListDialog = null;
      }
    } catch (Throwable e) {
      AppLog.error(TAG, "closeCameraListDlg");
    }
  }
    /**
     * Created in initUiHider. setUiForFullScreen uses it to hide and show the system UI.
     */
    private FullScreenHelper fullScreenHelper;
    Dialog tipDialog;
    private boolean isRecordActive = false;
    private View topBarView;
    private View settingButton;
    private LiveVideoMaskDataGetter liveVideoMaskDataGetter;

    /**
     * Set by reportConnection so that each connection is reported once. onCameraConnected(false)
     * clears it.
     */
    private boolean isCarDvrMode = false;

    /**
     * false closes the settings dialog; true leaves it as it is. Connect success passes true so an
     * open dialog stays, while disconnect and teardown pass false.
     */
    private void updateSettingDialog(boolean forceClose) {
        if (!forceClose) {
            showCameraSettingDialog(false);
        }
    }

    /**
     * Opening requires a connected session: the stream stops, the session switches to settings
     * refresh, and portrait is locked while the dialog is up. The dismiss listener restarts the
     * stream or reconnects through startRecordingIfReady and frees rotation; the field check
     * limits this to the first dismissal. Without a connection, a cached hint asks the user to
     * connect first.
     */
    private void showCameraSettingDialog(boolean bShow) {
        AppLog.warn("FragmentCamera", "showCameraSettingDialog bShow = " + bShow);
        if (hostActivity == null) {
            return;
        }
        if (bShow) {
            if (cameraManager.isConnected()) {
                stopPlay();
                DrApplication.getInstance().startLiveSession(CameraStatusRefresher.RefreshType.SETTING);

                if (cameraDialog == null) {
                    cameraDialog = new CameraSettingDialog(hostActivity, cameraManager);
                }
                cameraDialog.setDismissListener(new CameraSettingDialog.CameraSettingListener() {
                    @Override
                    public void onDismissed(CameraSettingDialog camerSettingDlg) {
                        if (cameraDialog != null) {
                            cameraDialog = null;
                            startRecordingIfReady();
                            hostActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        }

                    }
                });
                hostActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                cameraDialog.show();
            } else {
                DrApplication.saveCacheCode(R.string.ID_connect_camera_first_then_setting);
            }
        } else {
            if (cameraDialog != null) {
                cameraDialog.dismiss();
                cameraDialog = null;
            }
        }
    }

    /**
     * Keeps the screen on, disables every capture and playback entry, and sets CONNECT_CAMERA_ING,
     * which switches to the connecting page and starts its animation.
     */
    @Override
    public void onCameraConnecting() {

        if (hostActivity != null && hostActivity.getWindow() != null) {
            hostActivity.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        isCameraConnected = false;
        setCaptureButtonsEnabled(false);
        setVideoButtonsEnabled(false);
        setPhotoButtonsEnabled(false);
        setControlsEnabled(false);
        setConnectState(ConnectState.CONNECT_CAMERA_ING);
    }

    /**
     * Enables or disables the three video playback and album entries.
     */
    private void setControlsEnabled(boolean b) {
        recordTipView.setEnabled(b);
        landscapeAlbumButton.setEnabled(b);
        landscapeRecVideoBtnV2.setEnabled(b);
    }

    /**
     * Saves the camera to the local list, broadcasts the connection and runs the shared connected
     * handling. The settings dialog is left open and the file counts are refreshed.
     */
    @Override
    public void onCameraConnectSuccess(Camera camera) {
        if (AppLog.isLoggable()) {
            AppLog.error("FragmentCamera", "onCameraConnectSuccess");
        }
        this.currentCamera = camera;

        CameraModel cameraMode = CameraUtils.saveCamera(getActivityOK(), camera);
        BroadcastUtils.notifyConnected(getActivityOK());
        dismissLoadingDialog();
        onCameraConnected(true);
        updateSettingDialog(true);
        refreshFileCounts();
        // The 2.5G rows (traffic, SIM, parking, tracks) show for a 2.5G camera, and SIM status is
        // pushed only when the saved model reports is25G.
        layout25G.setVisibility(cameraMode != null && cameraMode.is25G() ? View.VISIBLE : View.GONE);
        if(cameraMode != null && cameraMode.is25G()) {
            setSimStatusIfNeed();
        }

    }
    /**
     * Sends the SIM status from the remote AP only when it was set (not -1), the AP has an ICCID,
     * and that ICCID matches the connected camera. Example: an AP with the camera's ICCID and
     * simStatus 1 sends SIM_status "1", while a different ICCID sends nothing. The command runs on
     * a new thread, off the UI thread.
     */
    private void setSimStatusIfNeed() {
        AppLog.warn("FragmentCamera", "setSimStatusIfNeed mCameraApFromRemote = " + cameraApFromRemote);
        if (cameraApFromRemote != null
                && cameraApFromRemote.simStatus != -1
                && !TextUtils.isEmpty(cameraApFromRemote.getIccid())
                && cameraManager != null) {
            Camera camera = cameraManager.getCamera();
            AppLog.warn("FragmentCamera", "setSimStatusIfNeed camera = " + camera);
            if(camera != null && !TextUtils.isEmpty(camera.ICCID)) {
                if(camera.ICCID.equals(cameraApFromRemote.getIccid())) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if(cameraManager == null) {
                                return;
                            }
                            if(cameraManager.getConnector() == null) {
                                return;
                            }
                            cameraManager.getConnector().setCommand("SIM_status", String.valueOf(cameraApFromRemote.simStatus));
                        }
                    }).start();
                }
            }
        }
    }

    /**
     * When true, onCameraVideoConnected starts a traffic recording and then clears the flag. While
     * it is set, a "-1" connect error only disconnects, and notifyPasswordIfNeeded does nothing.
     */
    private boolean hasPendingFlag;


    /**
     * Branches on the AP's login error code. "ERROR_CODE_NEED_PASSWORD" asks for credentials by
     * model, "-1" runs the password error flow, and "-19" disconnects and frees rotation. Any
     * other code resets to the failed state and chooses a message. A null AP only closes the
     * loading dialog.
     */
    @Override
    public void onCameraConnectFail(CameraAP cameraAP) {
        AppLog.error("FragmentCamera", "onCameraConnectFail cameraAP = " +cameraAP);

        dismissLoadingDialog();
        if (cameraAP ==null) {
            return;
        }
        String errorCode = cameraAP.getLoginErrorCode();

        AppLog.error("FragmentCamera", "onCameraConnectFail errorCode = " + errorCode);
        switch (errorCode) {
            case "ERROR_CODE_NEED_PASSWORD":
                onCameraDisconnected(false);
                onCameraModelChecked(cameraAP.getModel(), cameraAP);
                break;
            case "-1":
                if (!hasPendingFlag) {
                    showPasswordErrorDialog(cameraAP);
                } else {
                    onCameraDisconnected(false);
                }
                break;
            case "-19":
                onCameraDisconnected(false);
                try {
                    getActivityOK().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                } catch (Throwable ex) {
                    AppLog.warnWithTrace("FragmentCamera", "onCameraConnectFail", ex);
                }
                break;
            default:

                setPendingUrl(null);
                onCameraConnected(false);
                // No error dialog is shown when the AP is marked as needing mobile data turned
                // off.
                if (cameraAP.isNeedCloseMobileData) {
                    return;
                }
                // Unknown codes are narrowed down. An SSID missing from the scan list gets the
                // not-scanned message, with J701 wording for cloud-mirror names. Wi-Fi error 1
                // sends the user to Wi-Fi settings, error 2 to the security permission settings,
                // and anything else gets the generic failure. The parking-mode message is shown as
                // a notice only.
                int errmsgId = DisplayStrings.getErrorResId(errorCode);
                if (R.string.error_unknown == errmsgId) {
                    if (isSsidNotScanned(cameraAP)) {
                        AppLog.warn("FragmentCamera", "onCameraConnectFail cameraAP.getSSID() = " + cameraAP.getSSID());
                        showLostConnectDialog(DrApplication.isCloudMirrorName(cameraAP.getSSID()) ?
                                R.string.not_scaned_camera_ap_j701 :
                                R.string.not_scaned_camera_ap, false);
                    } else if (cameraAP.connectCameraWifiError == 1) {
                        cameraAP.connectCameraWifiError = 0;
                        showWifiSettingsDialog(R.string.dlg_froget_wifi_config_tips2);
                    } else if (cameraAP.connectCameraWifiError == 2) {
                        cameraAP.connectCameraWifiError = 0;
                        showSecurityPermissionDialog();
                    } else {
                        showLostConnectDialog(R.string.ID_Camera_ConnectFail, false);
                    }
                } else if(R.string.error_cant_connect_when_parkingmode == errmsgId) {
                    showLostConnectDialog(errmsgId, true);
                } else {
                    showLostConnectDialog(errmsgId, false);
                }
                break;
        }

    }

    /**
     * True when the latest scan list is null, empty or lacks this SSID; null entries are skipped.
     * A null AP gives false.
     */
    private boolean isSsidNotScanned(CameraAP cameraAP) {
        if (cameraAP == null) {
            return false;
        }
        List<CameraAP> cameraApList = CameraApMonitor.queryCameraApList(getActivityOK());
        if (cameraApList != null && cameraApList.size() > 0) {
            for (CameraAP camera :
                    cameraApList) {
                if (camera == null) {
                    continue;
                }
                if (CameraAP.isSameSsid(camera.getSSID(), cameraAP.getSSID())) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Shows the confirm dialog. Any failure is logged, so it does not escape into the session's
     * callback.
     */
    @Override
    public void onCameraNeedConform(CameraAP cameraAP) {
        if (AppLog.isLoggable()) {
            AppLog.info("FragmentCamera", "onCameraNeedConform");
        }
        try {
            showConfirmDialog(cameraAP);
        } catch (Throwable ex) {
            AppLog.warnWithTrace("FragmentCamera", "onCameraNeedConform", ex);
        }
    }

    /**
     * Marks the first run as over and shows the failed state. While isConnecting is set, nothing
     * else happens. Otherwise the not-found dialog is shown, unless the host is ActivityMain on
     * the community tab, and the page returns to the unconnected list.
     */
    @Override
    public void onCameraNotFind() {

        AppLog.error("FragmentCamera", "onCameraNotFind");
        dismissLoadingDialog();

        isFirstRun = false;

        setConnectState(ConnectState.CONNECT_CAMERA_FAIL);

        if (isConnecting) {
            return;
        }

        if (hostActivity != null) {
            if (!(hostActivity instanceof ActivityMain)
                    || ((ActivityMain) hostActivity).getMainTabType() != FragmentMain.PageType.COMMUNITY) {
                new CameraNotFoundDialog().show(hostActivity.getFragmentManager(),
                        "dlgCameraNotFind");
            }
        }

        switchCameraPage(CameraPageState.CameraPage_ID_Unconnect);
    }


    /**
     * Stops the Wi-Fi check, the stream, any update transfer and all dialogs. With reconnect true
     * the page stays as it is; otherwise a connecting page goes back to the list and any recording
     * is stopped.
     */
    @Override
    public void onCameraDisconnected(boolean reconnect) {

        AppLog.error("FragmentCamera", "onCameraDisconnected");
        stopWifiChecking();
        stopPlay();
        onCameraConnected(false);
        updateSettingDialog(false);
        stopMediaSession();

        closeAllSubDialogs();

        if (reconnect) {
            return;
        }

        if (CameraPageState.CameraPage_ID_Connecting == cameraPageId) {
            switchCameraPage(CameraPageState.CameraPage_ID_Unconnect);
        }

        stopRecVideo();
    }


    /**
     * Reached from status error "-2". It does the same cleanup as a disconnect, plus stopping the
     * recording. Then, unless isBanmaChejiMode is set, the camera's Wi-Fi error chooses the
     * dialog: 1 leads to Wi-Fi settings, 2 to the security permissions, and anything else to the
     * lost-connection notice. The error is reset to 0 once it has been used.
     */
    private void onLostWiFi() {

        setPendingUrl(null);

        stopPlay();
        onCameraConnected(false);
        updateSettingDialog(false);
        stopMediaSession();

        closeAllSubDialogs();

        stopRecVideo();

        AppLog.warn("FragmentCamera", "onLostWiFi isBanmaChejiMode = " + isBanmaChejiMode);
        if (!isBanmaChejiMode) {
            if (currentCamera != null) {
                AppLog.warn("FragmentCamera", "onLostWiFi mConnectedCamera.connectCameraWifiError = " + currentCamera.connectCameraWifiError);
                if (currentCamera.connectCameraWifiError == 1) {
                    currentCamera.connectCameraWifiError = 0;
                    showWifiSettingsDialog(R.string.dlg_froget_wifi_config_tips2);
                    return;
                } else if (currentCamera.connectCameraWifiError == 2) {
                    currentCamera.connectCameraWifiError = 0;
                    showSecurityPermissionDialog();
                    return;
                }
            }

            showLostConnectDialog(R.string.ID_CameraLostConnection, false);
        }

    }

    /**
     * Notice-only calls and international builds get a single OK button. Domestic builds add a
     * button that opens the reason article. Both OK paths tear down the connected page, and
     * dismissing the dialog in any way returns to the list and clears confirmDialog.
     */
    private void showLostConnectDialog(int msg, boolean showNotifyOnly) {
        // =>> 错误对话框只显示一个
        AppLog.warn("FragmentCamera", "showLostConnectDialog msgId = " + msg);
        if (confirmDialog != null) {
            return;
        }

        if (hostActivity != null) {
            // Any pending disconnect confirmation is closed first.
            dismissDisconnectDialog();

            DialogInterface.OnClickListener onlineReasonListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    com.qihoo.drive.DrAccount.AccountManager.openUrl(appContext, appContext.getString(R.string.app_name), AppConfig.articleUrl);
                }
            };
            if(showNotifyOnly || CommonUtils.isInternational(appContext)) {// 国际版本
                confirmDialog = DialogUtils.buttonTextDialog(hostActivity,
                        R.layout.dialog_notify,
                        msg,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dismissCameraConnectedPage();
                                dialog.dismiss();
                            }
                        },
                        null,
                        R.string.ID_OK);
            } else {// 国内版
                confirmDialog = DialogUtils.layoutDialog(hostActivity,
                        R.layout.common_dialog_confirm,
                        0,
                        msg,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dismissCameraConnectedPage();
                                dialog.dismiss();
                            }
                        },
                        onlineReasonListener,
                        R.string.ID_OK,
                        R.string.btn_check_reason
                );
            }

            confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    AppLog.warn("FragmentCamera", "mLostWiFiDialog onDismiss");
                    switchCameraPage(CameraPageState.CameraPage_ID_Unconnect);
                    confirmDialog = null;
                }
            });
            confirmDialog.show();
        }

    }

    @Override
    public void onCameraStatusError(String errorCode) {
        AppLog.error("FragmentCamera", "3344onCameraStatusError" + errorCode);
        dismissLoadingDialog();
        handleCameraStatusError(errorCode);
    }

    /**
     * Null and "UNKNOWN" are ignored. "-2" means the camera's Wi-Fi was lost: the check stops, the
     * page resets and onLostWiFi shows its dialog. "-14" is ignored, and any other code becomes a
     * cached message from DisplayStrings.
     */
    private void handleCameraStatusError(String errorCode) {
        if (errorCode != null && !errorCode.equals("UNKNOWN")) {

            switch (errorCode) {
                case "-2":
                    stopWifiChecking();
                    switchCameraPage(CameraPageState.CameraPage_ID_Unconnect);
                    onLostWiFi();
                    break;
                case "-14":
                    break;
                default:
                    DrApplication.saveCacheValue(DisplayStrings.getErrorMessage(errorCode));
                    break;
            }
        }
    }

    /**
     * Swaps the live player and the settings entry for the remote panel showing this AP.
     */
    private void onCameraApReady(CameraAP cameraAP) {
        j701Fragment.show(cameraAP);
        livePlayerLayout.setVisibility(View.GONE);
        if(cameraLayout != null) {
            cameraLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 是否为录像模式
     */
    private boolean isRecordingSupported() {
        return DrApplication.getInstance().getCameraSession().supportsLocalGpsTrack();
    }

    /**
     * True selects the v2 look: the v2 option row, the driving track button only when the session
     * supports local GPS tracks, and the button bar placed below video_layout at full width. False
     * restores the older row, with the bar at the bottom right and sized to its content.
     */
    private void setCameraBackgroundMode(boolean isRecording) {
        if (isRecording) {
            livePlayerLayout.setBackgroundResource(R.drawable.fragment_camera_bg_v2);

            bottomPanel2.setVisibility(View.GONE);
            optionButtonLayoutV2.setVisibility(View.VISIBLE);
            if(isRecordingSupported()) {
                drivingTrackV2Button.setVisibility(View.VISIBLE);
            } else {
                drivingTrackV2Button.setVisibility(View.GONE);
            }
            bottomButtonBar.setBackgroundResource(R.drawable.fragment_camera_video_bottom_btn_layout_bg_v2);
            try {
                // 0 turns a rule off. A cast failure, when the
                // parameters are not RelativeLayout ones, is caught and only logged.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomButtonBar.getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                layoutParams.addRule(RelativeLayout.BELOW, com.qihoo.drive.R.id.video_layout);
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                bottomButtonBar.setLayoutParams(layoutParams);
            } catch (Throwable throwable) {
                AppLog.error("FragmentCamera", "showLocalDrvingTrackMode");
            }
        } else {
            livePlayerLayout.setBackgroundResource(R.drawable.superapp_camera_bg_0);

            bottomPanel2.setVisibility(View.VISIBLE);
            optionButtonLayoutV2.setVisibility(View.GONE);

            bottomButtonBar.setBackgroundResource(R.drawable.fragment_video_mask_option_bg);
            try {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomButtonBar.getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                layoutParams.addRule(RelativeLayout.BELOW, 0);
                layoutParams.width =ViewGroup.LayoutParams.WRAP_CONTENT;
                bottomButtonBar.setLayoutParams(layoutParams);
            } catch (Throwable throwable) {
                AppLog.error("FragmentCamera", "showLocalDrvingTrackMode");
            }
        }
    }

    /**
     * The older row is hidden in both cases; only the v2 row follows the flag. Full screen passes
     * false, so both rows are hidden there.
     */
    private void setLiveViewVisible(boolean isVisible) {
        if(isVisible) {
            bottomPanel2.setVisibility(View.GONE);
            optionButtonLayoutV2.setVisibility(View.VISIBLE);
        } else {
            bottomPanel2.setVisibility(View.GONE);
            optionButtonLayoutV2.setVisibility(View.GONE);
        }
    }


    /**
     * Shared by success and failure. The buttons stay disabled here; onCameraVideoConnected
     * enables them once the stream plays. Intelligence cameras get an AP built from the camera's
     * details for the remote panel, and other cameras keep the live player.
     */
    private void onCameraConnected(boolean bSuccess) {
        if (AppLog.isLoggable()) {
            AppLog.info("FragmentCamera", "onCameraConnected bSuccess=" + bSuccess);
        }

        isCameraConnected = false;
        setCaptureButtonsEnabled(false);

        setVideoButtonsEnabled(false);
        setPhotoButtonsEnabled(false);
        setControlsEnabled(false);

        setMoreButtonEnabled(true);

        setPreviewVisibility(View.GONE);
        setCameraBackgroundMode(true);
        backButton.setVisibility(View.VISIBLE);

        isFirstRun = false;

        if(cameraLayout != null) {
            cameraLayout.setVisibility(View.VISIBLE);
        }
        setConnectState(bSuccess ? ConnectState.HIDEN : ConnectState.CONNECT_CAMERA_FAIL);
        if(DrApplication.getInstance().isCurrentCameraIntelligence()) {
            Camera camera = cameraManager.getCamera();
            CameraAP cameraAP = new CameraAP();
            cameraAP.setModel(camera.getModel());
            cameraAP.setType(DisplayStrings.ApType.U2_AP);
            cameraAP.setSSID(camera.getCameraName());
            String passWord = camera.getCameraPassword();
            if(!TextUtils.isEmpty(passWord)) {
                cameraAP.setPassword(passWord);
                cameraAP.setEncrypted(true);
            }
            cameraAP.setSn(camera.getSn());
            cameraAP.setState(DisplayStrings.ConnectionState.AVAILABLE);
            cameraAP.setImei(camera.getImei());
            cameraAP.setFwVer(UpdateUtil.getFwVersionInfo(camera));
            cameraAP.setEdogVer(UpdateUtil.getEdogVersionInfo(camera));
            cameraAP.setFwUpgradeSupport(camera.isSupportFwUpgrade());
            cameraAP.setDevType(camera.getDevType());
            cameraAP.setIccid(camera.ICCID);
            this.onCameraApReady(cameraAP);
        } else {
            j701Fragment.hide();
            livePlayerLayout.setVisibility(View.VISIBLE);
        }

        // On success the recording and photo flags are reset and the Wi-Fi error is cleared. A
        // firmware update is checked only for cameras that are not intelligence cameras.
        if (bSuccess) {
            isTakingPhoto = false;
            isVideoRecording = false;
            if (currentCamera != null) {
                currentCamera.connectCameraWifiError = 0;
            }
            // The title switches from the connecting text to the camera's own name.
            setCameraName(cameraManager.getCamera().getCameraName());

            DrApplication.getInstance().startLiveSession(CameraStatusRefresher.RefreshType.CAMERA);

            // handleCameraLogin starts playback, the Wi-Fi check and the account binding.
            handleCameraLogin();

            if(!DrApplication.getInstance().isCurrentCameraIntelligence()) {
                checkFirmwareUpdate();
            }

        } else {

            // A failure clears isCarDvrMode, so the next connection is reported again.
            isCarDvrMode = false;

            DrApplication.getInstance().clearProcessBindNetWork();

            try {


                if (hostActivity != null) {
                    setCameraName(hostActivity.getString(R.string.ID_360_camera_name));
                }

                // This undoes the keep-screen-on flag set in onCameraConnecting.
                if (hostActivity != null && hostActivity.getWindow() != null) {
                    hostActivity.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }

                // The online video count shows 0 while nothing is connected.
                setOnlineVideoCount(0);

            } catch (Exception ex) {
                AppLog.warnWithTrace("FragmentCamera", "onCameraConnected", ex);
            }
        }
    }

    @Override
    public void onVideoConnecting() {
        setConnectState(ConnectState.CONNECT_CAMERA_VIDEO);
    }

    /**
     * A one-shot action that onCameraVideoConnected runs. The GPS prompt in startTrimVideoPage
     * stores a retry of the traffic recording here.
     */
    private Runnable hideRunnable;


    /**
     * Called through onFinish when the player reports that the stream is up. It is ignored during
     * a recording or a photo, so their locked controls are not re-enabled early. Otherwise it
     * enables the controls, hides the progress, starts a pending traffic recording or runs
     * hideRunnable, releases the RTSP status request, frees rotation and shows the mask guide.
     */
    private void onCameraVideoConnected() {
        AppLog.warn("FragmentCamera", "1414onCameraVideoConnected isNeedAutoRecTrafficVideo = "+ hasPendingFlag
                +" isVideoRecording = " + isVideoRecording
                +" isTakePhotoDoing = " + isTakingPhoto);

        if (!isVideoRecording && !isTakingPhoto) {

            isCameraConnected = true;
            setCaptureButtonsEnabled(true);

            setVideoButtonsEnabled(true);
            setPhotoButtonsEnabled(true);
            setControlsEnabled(true);
            setConnectState(ConnectState.HIDEN);
            hideTakePhotoLoading();
            hideRecordTime();

            if (hasPendingFlag) {
                prepareTrimVideoPage(true);
                hasPendingFlag = false;
            } else {
                if(hideRunnable != null) {
                    hideRunnable.run();
                }
            }

            // The bottom bar returns only in portrait; full screen keeps the overlay instead.
            if (!isInitialized2) {
                showHintView();
            }
            notifyRtspPlaySuccess();
            applyOrientation(true);
            showUserGuideIfNeed();

            if (checkBox != null) {
                // The connection report waits 600 ms after the stream starts.
                checkBox.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reportConnection();
                    }
                }, 600);
            } else {

                reportConnection();
            }

        }
    }

    /**
     * The state is stored even when the views are missing, so repeated calls stay no-ops. FAIL
     * shows the bar with an empty label and keeps the page. UNKNOWN matches no case and hides the
     * bar. Example: onCameraConnecting gives ING and the connecting page, startPlay gives VIDEO
     * and the connected page with the bar, and onFinish gives HIDEN.
     */
    private void setConnectState(ConnectState state) {
        if (connectState == state) {
            return;
        }
        connectState = state;
        if (rootView == null || hostActivity == null) {
            return;
        }
        AppLog.error("zzz", "3344showConnectProgressBar, state: " + state);
        View connectProgressBar = rootView.findViewById(R.id.connect_progress_bar);
        if (connectProgressBar == null) {
            return;
        }

        boolean show = false;
        switch (state) {
            case CONNECT_CAMERA_ING:
                show = true;
                setConnectAnimation(true);
                switchCameraPage(CameraPageState.CameraPage_ID_Connecting);
                setConnectState(hostActivity.getString(R.string.ID_ConnectingToCamera));
                setCameraName(hostActivity.getString(R.string.ID_Camera_Connecting));
                if(cameraLayout != null) {
                    cameraLayout.setVisibility(View.GONE);
                }
                break;
            case CONNECT_CAMERA_FAIL:
                show = true;
                setConnectState("");
                break;
            case CONNECT_CAMERA_VIDEO:
                show = true;
                setConnectAnimation(true);
                switchCameraPage(CameraPageState.CameraPage_ID_Connected);
                setConnectState(hostActivity.getString(R.string.ID_connect_camera_video));
                break;
            case HIDEN:
                show = false;
                setConnectAnimation(false);
                switchCameraPage(CameraPageState.CameraPage_ID_Connected);

        }

        if (show) {
            connectProgressBar.setVisibility(View.VISIBLE);
            // While the bar is shown the player carries layoutChangeListener; the listener is
            // removed when the bar hides.
            playerView.addOnLayoutChangeListener(layoutChangeListener);
        } else {
            connectProgressBar.setVisibility(View.GONE);
            playerView.removeOnLayoutChangeListener(layoutChangeListener);
        }
    }
    private CameraSettingDialog cameraDialog;
    private WlanSwitcherHelper wlanSwitcherHelper;
    private VideoMaskUserGuide videoMaskUserGuide;


    private boolean isFullScreenNow = false;
    private boolean pendingFullScreen = false;
    private boolean cameraTypeInitialized;


    /**
     * Starts or stops the frame animation set as the background of connect_animation. Missing
     * views are ignored.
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

    /**
     * An empty name falls back to the app name. The header label is optional, but the landscape
     * label cameraNameText must exist. With an empty name and no host, the method returns without
     * changing either label.
     */
    private void setCameraName(String cameraName) {
        if (null == rootView) {
            return;
        }
        String name = cameraName;
        TextView cameraText = (TextView) rootView.findViewById(R.id.text_camera_name);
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

    /**
     * The remote panel also gets the count while it is visible.
     */
    private void setOnlineVideoCount(int count) {
        if (rootView != null) {
            TextView textView = (TextView) rootView.findViewById(R.id.online_video_number);
            if (textView != null) {
                textView.setText(String.valueOf(count));
            }
        }
        if (j701Fragment.getVisibility() == View.VISIBLE) {
            j701Fragment.setVideoCount(count);
        }
    }

    /**
     * The count is also stored in the view's tag, where addLocalPhotoCount reads it.
     */
    private void setLocalPhotoCount(int count) {
        if (rootView != null) {
            TextView textView = (TextView) rootView.findViewById(R.id.local_photo_number);
            if (textView != null) {
                textView.setText(String.valueOf(count));
                textView.setTag(Integer.valueOf(count));
            }
        }
        if (j701Fragment.getVisibility() == View.VISIBLE) {
            j701Fragment.setPhotoCount(count);
        }
    }

    /**
     * Adds delta to the count in the tag, treating a missing tag as 0. Example: a tag of 4 plus 1
     * shows 5; with no tag the label shows 1.
     */
    private void addLocalPhotoCount(int delta) {
        if (rootView != null) {
            TextView textView = (TextView) rootView.findViewById(R.id.local_photo_number);
            if (textView != null) {
                // the current count is kept in the view's tag
                int count = (textView.getTag() != null ? ((Integer) textView.getTag()).intValue() : 0) + delta;
                textView.setText(String.valueOf(count));
                textView.setTag(Integer.valueOf(count));
                if (j701Fragment.getVisibility() == View.VISIBLE) {
                    j701Fragment.setPhotoCount(count);
                }
            }
        }
    }

    /**
     * Returns null until onCreateView has inflated rootView.
     */
    public View findView(int id) {
        if (this.rootView != null) {
            return this.rootView.findViewById(id);
        }
        return null;
    }

    /**
     * Controls only the v2 overlay; the older landscape layout is hidden on every call.
     */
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
     * The overlay hides 5 s after it was last shown.
     */
    private void scheduleHideControls() {
        cameraContainer.postDelayed(hideControlsTask, 5 * 1000);
    }

    private void cancelHideControls() {
        cameraContainer.removeCallbacks(hideControlsTask);
    }

    /**
     * Cancelling before scheduling keeps a single pending hide, so each tap gives a full 5 s of
     * visibility.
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
     * FullScreenHelper works on the decor view when the window is available, and on rootView
     * otherwise.
     */
    private void initUiHider() {
        View decorView = null;
        try {
            decorView = getActivityOK().getWindow().getDecorView();
        } catch (Throwable t) {

            AppLog.warnWithTrace(TAG, "initUIHider", t);
        }
        View contentView = decorView == null ? rootView : decorView;
        fullScreenHelper = new FullScreenHelper(contentView);
    }

    /**
     * fullScreenHelper must already be created by initUiHider; entering full screen hides the bottom
     * tabs, header and content, and leaving restores the tabs and header.
     */
    public void setUiForFullScreen(boolean fullScreen) {
        AppLog.warn(TAG, "3344hideUIForFullScreen fullScreen = " + fullScreen);
        if (fullScreen) {
            fullScreenHelper.scheduleHide();
            // This tab bar is looked up inside rootView; the bar in the host layout is handled by
            // setTabBottomVisible.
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
            fullScreenHelper.showSystemUi();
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

    /**
     * isInitialized2 is the full-screen flag, and a call with the current value does nothing. The
     * flag is stored before the host checks, so a later call with the same value is skipped even
     * if the UI was not updated. Entering full screen sets the player height to MATCH_PARENT;
     * leaving keeps the current height.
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
        if (isInitialized2) {
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            playerView.setLayoutParams(lp);
        }
    }

    /**
     * Intelligence cameras and old-protocol models get "" synchronously on the caller's thread.
     * Other cameras read all settings on a new thread and get "" when the result is null. With no
     * connector the callback is not called at all, so reportConnection sends no event in that
     * case.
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
                final String settings = connector.getAllSettingJson();
                if (settings == null) {
                    callback.onResult("");
                } else {
                    callback.onResult(settings);
                }
            }
        }).start();
    }

    /**
     * Keeps one checker at a time. A lost network releases the live session, clears the camera and
     * sends status error "-2", which handleCameraStatusError treats as lost Wi-Fi.
     */
    private void startWifiChecking(String name) {
        if (wifiChecker != null) {
            wifiChecker.stopCheck();
        }
        wifiChecker = new CameraWiFiChecker(getActivityOK(), name, new CameraWiFiChecker.WifiListener() {
            @Override
            public void onWifiLost(String ssid) {
                AppLog.warn(TAG, "3344startCameraWifiChecking onDissconnect ssid = " + ssid);
                DrApplication.getInstance().releaseLiveSession();
                DrApplication.getInstance().getCameraSession().clearCamera();
                DrApplication.getInstance().notifyCameraStatusError("-2");
            }
        });
        wifiChecker.startCheck();

    }


    private void stopWifiChecking() {
        AppLog.warn(TAG, "stopCameraWifiChecking");
        if (wifiChecker != null) {
            wifiChecker.stopCheck();
            wifiChecker = null;
        }
    }

    /**
     * Runs after a successful connect. Type 0 plays live video except on intelligence cameras, and
     * type 2 opens playback once. It then starts the Wi-Fi check and, in domestic builds, shows
     * the login-to-bind dialog when not logged in or starts the IoT bind. Finally it locks
     * portrait, warns when CameraSwitch.isPowerOn is true, and stores or clears the e-dog info.
     */
    public void handleCameraLogin() {
        AppLog.warn(TAG, "onCameraLoginSuccess isBanmaChejiMode = " + false);
        isBanmaChejiMode = false;
        DrApplication.getInstance().resetState();
        // A handler is created only before the view exists, so that startPlayWhenReady can poll
        // until rootView is set.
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

        startWifiChecking(camera.getCameraID());

        AppLog.warn(TAG, "onCameraLoginSuccess imei = " + camera.getImei() + " camera = " + camera.toString());

        AppLog.warn(TAG, "onCameraLoginSuccess need_bind!");

        if (!CommonUtils.isInternational(getActivityOK())) {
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
        if (((CameraSwitch) camera).isPowerOn()) {
            ToastUtil.showToastById(appContext, R.string.rear_stop_tips);
        }
        updateGpsInfo(camera);
    }

    /**
     * Sends one Connection event per connection: the flag is set first and cleared on failure. The
     * MAC falls back from getMAC to getMac, and every value passes through
     * StatAgentHelper.sanitizeValue.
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
        // When the settings JSON reports a password, the camera is marked through
        // CameraSwitch.setEnabled, which shouldNotifyModifyPassword reads to skip the prompt.
        // Parse errors are logged. The dialog is posted to the main thread because
        // fetchDeviceSettings may call back on a worker thread.
        if (this.hasPendingFlag) {
            return;
        }
        final Camera camera = currentCamera;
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


        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                showModifyPasswordDialog(camera);

            }
        });

    }

    /**
     * Saves the e-dog version, SN and type when the camera reports a GPS connection; otherwise the
     * saved info is cleared.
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
            SettingCommon.saveLastEDogInfo(getActivityOK(), edog);
        } else {
            SettingCommon.clearLastEDogInfo(getActivityOK());
        }
    }

    /**
     * Confirm closes the dialog and starts login. For a camera that is not an intelligence camera,
     * when no usable network is available, the camera is disconnected first, with the car Wi-Fi
     * flag from NetworkUtils. Dismiss and cancel both clear bindDialog.
     */
    private void showBindLoginDialog() {
        bindDialog = DialogUtils.layoutDialog(getActivityOK(), R.layout.dialog_confirm, 0,
                R.string.bind_device_need_login_dlg_tips, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        DrAccount.AccountManager accountManagerc = DrApplication.getInstance().getAccountManager();
                        if (accountManagerc != null) {
                            if (!DrApplication.isCurrentCameraIntelligence() && !NetworkUtils.isNetworkAvailable(getActivityOK(), CarBrandNames.getNames())) {
                                DrApplication.getInstance().disconnectCamera(!NetworkUtils.isCarWifiEnabled());
                            }
                            accountManagerc.login(getActivityOK(), true, false);
                        }
                    }
                }, null, R.string.bind_device_need_login_dlg_btn_right, R.string.bind_device_need_login_dlg_btn_left);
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

    /**
     * Does nothing without a connected session. The buttons are disabled until the stream plays,
     * and onVideoConnecting shows the connected page with the progress bar. The RTSP status
     * request is subscribed before play so that its play-success half is already waiting.
     * Intelligence cameras skip the stream but still free rotation and keep the screen on.
     */
    private void startPlay() {
        if (!cameraManager.isConnected()) {
            return;
        }
        uiHandler = null;
        AppLog.error("zzz", "startPlay");
        isCameraConnected = false;

        if (!DrApplication.getInstance().isCurrentCameraIntelligence()) {
            setCaptureButtonsEnabled(false);
            setVideoButtonsEnabled(false);
            setPhotoButtonsEnabled(false);
            setControlsEnabled(false);

            onVideoConnecting();
            loadRtspSwitcherStatus();

            playerView.play(cameraManager.getRtspUrl());
        }

        if (getActivityOK() != null) {
            getActivityOK().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            hostActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private void restartPlay() {
        DrApplication.getInstance().startLiveSession(CameraStatusRefresher.RefreshType.CAMERA);
        startPlay();
        refreshFileCounts();
    }

    /**
     * Ends any polling, clears the connection and photo flags, lets the screen sleep, stops the
     * stream except on intelligence cameras, and hides the bottom bar and the mask.
     */
    private void stopPlay() {
        uiHandler = null;
        AppLog.warn(TAG, "stopPlay");
        isCameraConnected = false;
        isTakingPhoto = false;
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



    /**
     * Keeps at most one loading dialog; an older one is closed first.
     */
    private void showLoadingDialog(String message) {
        dismissLoadingDialog();
        loadingDialog = TextLoadingDialog.create(getActivityOK(), message);
        loadingDialog.show();
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Asks the camera for the other lens on an IO thread while a processing dialog is shown; the
     * dialog closes on completion or on error. A failed switch emits null, which leaves
     * cameraPosition unchanged. Example: from "front" it requests "back", and on success
     * cameraPosition becomes "back" and the back-lens event is sent.
     */
    private void switchCamera() {
        if (CommonUtils.isDoubleClick()) {
            return;
        }
        disableVideoMask();
        String status;
        if (cameraPosition.equals("front")) {
            status = "back";
        } else {
            status = "front";
        }
        dismissLoadingDialog();
        loadingDialog = TextLoadingDialog.createWithResId(getActivityOK(), R.string.ID_processing);
        loadingDialog.show();
        createRtspSwitchObservable(status).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
            @Override
            public void onCompleted() {
                dismissLoadingDialog();
            }

            @Override
            public void onError(Throwable e) {
                AppLog.warnWithTrace("FragmentCamera", "switchCamera onError", e);
                dismissLoadingDialog();
            }

            @Override
            public void onNext(Object o) {
                onPositionChanged((String) o);
            }

            public void onPositionChanged(String position) {
                if (!TextUtils.isEmpty(position)) {
                    cameraPosition = position;
                    if (cameraPosition.equals("front")) {
                        StatAgentHelper.onEvent(getActivityOK(), "V4.9.5_connect_remote_front");
                    } else {
                        StatAgentHelper.onEvent(getActivityOK(), "V4.9.5_connect_remote_back");
                    }
                }
            }
        });
    }


    /**
     * Sends rtsp_live with the wanted status. A response that is not Result_Fail emits the status.
     * Otherwise null is emitted and, when a response exists, its error message is toasted on the
     * main thread. Exceptions go to onError.
     */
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
                    if (response != null && response.getResultStatus() != null && !response.getResultStatus().equals(BaseResponse.Result.Result_Fail)) {
                        resultData = status;
                    } else {
                        if (response != null) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showToastById(getActivityOK(), DisplayStrings.getErrorResId(response.getErrorCode()));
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
     * An empty status means "front". The lens button shows when the camera reports rtsp_switch
     * "on". The mask switches show only for the front lens on cameras that support the mask, and
     * the mask reappears if it was on. Example: "back" hides both mask switches.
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

    /**
     * Zips the play-success signal with the camera's rtsp_live value and keeps the second, so the
     * lens UI updates only after the stream plays. If playback never succeeds, nothing is emitted.
     */
    private void loadRtspSwitcherStatus() {
        AppLog.warn(TAG, "getRTSPSwitcherStatus start");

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

    /**
     * Request codes that match the requestFineLocation calls: 2 for the connect, 3 for photos and
     * videos, 5 for the camera list. 7 is used for the share edit page.
     */
    private static final int REQ_CODE_WIFI_CONNECT = 2;
    private static final int REQ_CODE_GET_GPS = 3;
    private static final int REQ_CODE_CAMERA_J701_CAMERA_LIST = 5;
    private static final int REQ_SHARE_EDIT = 7;
    private static final String TRACKING_PAGE_NAME = "page_camera";
    private static final String RTSP_SWITCH_STATUS_FRONT = "front";
    private static final String RTSP_SWITCH_STATUS_ON = "on";
    private String tempVideoPath;

    private BottomTipsDialog takeTipDialog;

    private Runnable pendingGpsTask;

    private CancelableTaskHolder cancelableTaskHolder;

    private boolean needRefresh = false;

    private VideoEditHelper videoEditHelper;

    private PhotoTask takePhotoTask;

    private View recordButton2;

    /**
     * True only when the camera's rtsp_switch is "on". Any error, such as no camera, gives false.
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

    /**
     * Reads param from the rtsp_live JSON when the lens switch is supported. Empty results and
     * errors give "front". Example: {"param":"back"} emits "back".
     */
    private Observable createRtspStatusObservable() {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                AppLog.warn(TAG, "createGetRTSPSwitcherStatusObservable call start");
                String ret = "";
                if (isRtspSwitchSupported()) {
                    try {
                        String temp = cameraManager.getConnector().getSettingJson("rtsp_live");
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

    /**
     * Never emits by itself; it stores its subscriber for notifyRtspPlaySuccess. Building a new
     * one drops the subscriber of an earlier zip that had not yet been signalled.
     */
    private Observable createRtspPlayObservable() {
        stringSubscriber = null;
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                AppLog.warn(TAG, "createRTSPPlaySuccessObservable call start subscriber = " + subscriber);
                stringSubscriber = subscriber;
            }
        });
    }

    /**
     * Emits and completes for the waiting subscriber once, then clears it.
     */
    private void notifyRtspPlaySuccess() {
        AppLog.warn(TAG, "onPlaySuccess mRTSPPlaySuccessSubscriber = " + stringSubscriber);
        if (stringSubscriber != null) {
            stringSubscriber.onNext("");
            stringSubscriber.onCompleted();
            stringSubscriber = null;
        }
    }

    /**
     * Message 60 hides the share panel.
     */
    private void handleTimerMessage(Message msg) {
        if (msg.what == 60) {
            if (contentView != null) {
                contentView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Player callback, registered in onCreateView, called when the stream is up.
     */
    @Override
    public void onFinish() {
        onCameraVideoConnected();
    }

    @Override
    public void onLazyLoad() {
        super.onLazyLoad();
    }

    /**
     * Leaving the tab while connected stops the stream, hides the player and the share panel, lets
     * the screen sleep and disables the entries; the connection itself stays.
     */
    @Override
    public void onUserInvisible() {
        AppLog.warn(TAG, "1414onInvisible");
        super.onUserInvisible();
        if (CameraPageState.CameraPage_ID_Connected == cameraPageId) {
            stopPlay();

            View playerView = getLivePlayer();

            if (playerView != null) {
                playerView.setVisibility(View.INVISIBLE);
            }

            if (hostActivity != null && hostActivity.getWindow() != null) {
                hostActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }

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
        StatAgentHelper.onPageStart(getActivityOK(), TRACKING_PAGE_NAME);
        super.onVisible();
    }

    @Override
    public void onInvisible() {
        StatAgentHelper.onPageEnd(getActivityOK(), TRACKING_PAGE_NAME);
        super.onInvisible();
    }

    /**
     * Sets only the v2 driving track button and returns true.
     */
    private boolean setCaptureButtonsEnabled(boolean enabled) {

        drivingTrackV2Button.setEnabled(enabled);

        return true;
    }

    /**
     * Returns false before the view is inflated.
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

    /**
     * The photo is kept in pendingGpsTask and runs once, either from the grant callback or from
     * onRequestPermissionsResult for code 3. That handler also runs it when permission is denied,
     * so the photo is taken without location and writeGpsInfo only logs.
     */
    private void prepareTakePhoto() {
        if (permissionHelper == null) {
            permissionHelper = new PermissionHelper(FragmentCamera.this);
        }
        pendingGpsTask = new Runnable() {
            @Override
            public void run() {
                takePhoto();
            }
        };

        permissionHelper.requestFineLocation(new Runnable() {
            @Override
            public void run() {
                // run the pending task only once
                if (pendingGpsTask != null) {
                    pendingGpsTask.run();
                    pendingGpsTask = null;
                }
            }
        }, REQ_CODE_GET_GPS);
    }

    /**
     * Dispatches by request code. Every result is also passed to qrScanHelper and, while it is
     * showing, to the remote panel.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQ_CODE_WIFI_CONNECT) {
            if (permissionHelper != null)
                permissionHelper.onPermissionResult(requestCode, permissions, grantResults, new Runnable() {
                    @Override
                    public void run() {
                        startConnect();
                    }
                }, null);
        } else if (requestCode == REQ_CODE_GET_GPS) {
            if (permissionHelper != null)
                permissionHelper.onPermissionResult(requestCode, permissions, grantResults, new Runnable() {
                    @Override
                    public void run() {
                        if (pendingGpsTask != null) {
                            pendingGpsTask.run();
                            pendingGpsTask = null;
                        }
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        if (pendingGpsTask != null) {
                            pendingGpsTask.run();
                            pendingGpsTask = null;
                        }
                    }
                });
        } else if (requestCode == REQ_CODE_CAMERA_J701_CAMERA_LIST) {
            if (permissionHelper != null) {
                permissionHelper.onPermissionResult(requestCode, permissions, grantResults, new Runnable() {
                    @Override
                    public void run() {
                        AppLog.warn(TAG, "2262 call doShowCameraListDialog");
                        doShowCameraListDialog();
                    }
                }, null);
            }
        }
        if (qrScanHelper != null) {
            qrScanHelper.onPermissionResult(requestCode, permissions, grantResults);
        }
        if (j701Fragment != null && j701Fragment.isShowing()) {
            j701Fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * A running task is cancelled first. Location updates start so that writeGpsInfo can find a
     * position. The thread pool executor runs the task in parallel instead of behind serial tasks
     * such as the file count scan.
     */
    private void takePhoto() {
        if (takePhotoTask != null) {
            takePhotoTask.cancel(true);
        }
        takePhotoTask = null;
        initLocation();
        showLoadingText(getString(R.string.ID_TakePhotoLoading));
        takePhotoTask = new PhotoTask();
        takePhotoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Shared by the photo, the GPS wait and trimming. hideTakePhotoLoading hides it, and
     * isTakePhotoLoading reports whether it is shown.
     */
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

    /**
     * Links in the tip open local pages by scheme: "myVideo" opens local videos and "myPhoto"
     * opens local photos, and any other link is consumed. The tip is shown for 3 s, and both
     * cancel and dismiss clear the field.
     */
    private void showTakeTipDialog(String path, boolean isPhoto) {
        takeTipDialog = new BottomTipsDialog(
                getActivityOK(),
                getResources().getDimensionPixelSize(R.dimen.fragment_camera_bottom_tips_dlg_widthL),
                getResources().getDimensionPixelSize(R.dimen.fragment_camera_bottom_tips_dlg_widthP),
                getResources().getDimensionPixelSize(R.dimen.fragment_camera_bottom_tips_dlg_paddingBottomL),
                getResources().getDimensionPixelSize(R.dimen.fragment_camera_bottom_tips_dlg_paddingBottomP));
        takeTipDialog.setCancelable(true).setCanceledOnTouchOutside(true);
        int hintRes = isPhoto ? R.string.fragment_camera_take_photo_tips : R.string.fragment_camera_take_video_tips;
        takeTipDialog.setOnUrlClickListener(new RichText.OnUrlClickListener() {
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
        takeTipDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                takeTipDialog = null;
            }
        });
        takeTipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                takeTipDialog = null;
            }
        });
        takeTipDialog.setMessageRes(hintRes);
        takeTipDialog.showFor(3000L);
    }

    private void shareCapturedMedia(String path, boolean isPhoto) {
        capturedMediaPath = path;
        // International builds show a short tip in place of the share dialog. The path is kept in
        // capturedMediaPath either way.
        if (CommonUtils.isInternational(getActivityOK())) {
            showTakeTipDialog(path, isPhoto);
            return;
        }
        // Domestic builds show the share dialog. Sharing a photo opens the edit page, and sharing
        // a video opens the trim page with the share flag.
        ShareVideoItem shareItem = new ShareVideoItem(new FeedSourceImpl());
        if (isPhoto)
            shareItem.photoPath = path;
        else
            shareItem.video_url = path;
        new ShareVideoDialog(getActivityOK())
                .setShareItem(shareItem)
                .setListener(new ShareVideoDialog.ShareActionListener() {
                    @Override
                    public void sharePhoto(String path) {
                        onShareEditResult(path);
                    }

                    @Override
                    public void shareVideo(String path) {
                        startTrimVideoPage(path, true);
                    }
                })
                .show();
    }

    public void onShareEditResult(String imageUrl) {
        openShareEditPage(imageUrl);
    }

    /**
     * Started for a result with REQ_SHARE_EDIT. onActivityResult moves to the community tab when
     * the page returns 1.
     */
    private void openShareEditPage(String imageUrl) {
        Intent intent = new Intent(hostActivity, SharePhotoVideoContentEditActivity.class);
        intent.putExtra("ARG_IMAGE_URL", imageUrl);
        intent.putExtra("ARG_FROM_ACTIVITY", ActivityMain.class.getName());
        startActivityForResult(intent, REQ_SHARE_EDIT);
    }

    /**
     * Domestic builds only: request code 3 or REQ_SHARE_EDIT with result 1 marks the page closed
     * and, in ActivityMain, switches to the community tab. Results are then passed on to the video
     * edit helper and the remote panel.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!CommonUtils.isInternational(appContext)) {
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
        if (videoEditHelper != null) {
            videoEditHelper.handleActivityResult(requestCode, resultCode, data);
        }
        if (j701Fragment != null) {
            j701Fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * When connected, restarts the live refresh, the stream and the counts; otherwise a new
     * connect runs. The settings dialog calls this when it is dismissed.
     */
    private void startRecordingIfReady() {
        if (cameraManager.isConnected()) {
            DrApplication.getInstance().startLiveSession(CameraStatusRefresher.RefreshType.CAMERA);

            startPlay();
            refreshFileCounts();
        } else {
            connectCamera();
        }
    }

    /**
     * Overwrites any pending task; handleTodoTask runs only the last one.
     */
    public void setTodoTask(TodoTask pendingTask) {
        this.mTodoTask = pendingTask;
    }

    public void setCurrentModel(String currentModel) {
        this.currentModel = currentModel;
    }

    public String getCurrentModel() {
        return currentModel;
    }

    private GPSInfo getGpsInfo() {
        return getGpsInfoWithRetry(30);
    }

    /**
     * Polls the last location up to retries times, sleeping 100 ms after each null, and returns
     * the first location found. Example: 30 tries wait up to about 3 s and 300 tries about 30 s.
     * An interrupt ends the loop with null. It blocks, so the callers shown here run it on worker
     * threads.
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

    /**
     * The traffic flag is stored before the permission request, so startTrimVideoPage can read it
     * later. The pending task starts location updates and then the recording.
     */
    private void prepareTrimVideoPage(boolean isTrafficVideo) {
        this.isTrafficVideo = isTrafficVideo;
        if (permissionHelper == null) {
            permissionHelper = new PermissionHelper(FragmentCamera.this);
        }
        pendingGpsTask = new Runnable() {
            @Override
            public void run() {
                initLocation();
                startTrimVideoPage();
            }
        };
        permissionHelper.requestFineLocation(new Runnable() {
            @Override
            public void run() {
                if (pendingGpsTask != null) {
                    pendingGpsTask.run();
                    pendingGpsTask = null;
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
        // isTrafficVideo, set by prepareTrimVideoPage, decides whether a GPS fix is required
        // before recording; without it recording starts at once.
        if (isTrafficVideo) {
            if (DeviceUtils2.isGpsOpen(appContext)) {
                showLoadingText(getString(R.string.camera_video_get_gps));
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Waits up to 300 × 100 ms = 30 s for a position. Without one, the
                        // locate-failed dialog is shown and no recording starts.
                        final GPSInfo gpsInfo = getGpsInfoWithRetry(300);
                        AppLog.warn(TAG, "startTrimVideoPage gpsInfo = " + gpsInfo);
                        getActivityOK().runOnUiThread(new Runnable() {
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
                // With GPS off, the prompt's callback stores a retry in hideRunnable, which runs
                // the next time the stream connects.
                DeviceUtils2.showEnableGpsDialog(appContext, R.string.traffic_need_gps_on_dlg_title,
                        new Runnable() {
                            @Override
                            public void run() {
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

    private void enableMaskSaveMode() {
        if (isRtspMaskEnabled()) {
            if (maskDataGetter != null) {
                maskDataGetter.setSaveMode(true);
            }
        }
    }

    private void disableMaskSaveMode() {
        if (isRtspMaskEnabled()) {
            if (maskDataGetter != null) {
                maskDataGetter.setSaveMode(false);
            }
        }
    }

    /**
     * Records the live stream for up to 16000 ms into DCIM, named from the date, after deleting
     * the previous temp file. isVideoRecording is set only if recording started, but the controls
     * lock, the animator starts and the orientation locks either way. Mask save mode is enabled
     * when the mask is in use.
     */
    private void startRecVideo() {
        if (!isTrafficVideo)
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
        recordedVideoPath = "";
        recordedVideoPath = DirectoryConfig.getInstance().getDcimDir() + CommonUtils.formatDateFileName(new Date()) + ".mp4";

        Md5Utils.stringMd5("rec_video");
        // 录像文件名
        final String fileName = recordedVideoPath;
        cameraView.setOnRecVideoListenter(recordVideoListener);
        // 开始录像
        if (cameraView.startRecording(fileName, 16000L)) {
            isVideoRecording = true;
        }

        enableMaskSaveMode();

        updateRecordControls(false);
        startRecordAnimator();

        applyOrientation(false);

    }

    /**
     * Clears the listener before stopping, stops the hidden mask presenter and hides the timer and
     * the overlay.
     */
    private void stopRecVideo() {
        AppLog.warn(TAG, "stopRecVideo");
        QHVCPlayerLiveView cameraView = getLivePlayer();
        if (cameraView != null) {
            cameraView.setOnRecVideoListenter(null);
            cameraView.stopRecording();
        }
        if (hiddenVideoMaskView != null && hiddenVideoMaskView.getPresenter() != null) {
            hiddenVideoMaskView.getPresenter().stop();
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
        return overlayView.getVisibility() == View.VISIBLE;
    }

    private void showRecordTip() {
        overlayView.setVisibility(View.VISIBLE);
    }

    private void hideRecordTip() {
        overlayView.setVisibility(View.GONE);
    }
    private boolean hasCheckedFw = false;
    private BanmaClient cameraSession;
    private String pendingSsid = null;
    private View jumpControls;
    private Runnable doOnPauseRunnable;

    /**
     * True frees rotation. False locks the current orientation: an unknown configuration locks to
     * NOSENSOR, and a configuration that is neither landscape nor portrait leaves the request
     * unchanged.
     */
    private void applyOrientation(boolean fullScreen) {
        if (fullScreen) {
            getActivityOK().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            Configuration conf = getResources().getConfiguration();
            if (conf == null) {
                getActivityOK().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
            } else if (conf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                getActivityOK().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (conf.orientation == Configuration.ORIENTATION_PORTRAIT) {
                getActivityOK().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    /**
     * Needs both mask presenters and returns otherwise. It copies the live mask into the hidden
     * view and compresses the whole clip, from 0 to its duration. onSuccess passes on the output,
     * onFinish passes on the unmasked input, and progress updates the loading text.
     */
    private void trimVideo(String fileName) {
        if (hiddenVideoMaskView == null || hiddenVideoMaskView.getPresenter() == null || videoMaskView == null || videoMaskView.getPresenter() == null) {
            return;
        }

        final String inputFile = fileName;
        hiddenVideoMaskView.getPresenter().setMaskData(videoMaskView.getPresenter().getMaskData());
        final MediaInfo mediaInfo = MediaInfoReader.getMediaInfo(inputFile);

        hiddenVideoMaskView.getPresenter().startCompressVideo(0L, mediaInfo.duration, fileName, true, new VideoMaskHelper.CompressListener() {
            @Override
            public void onSuccess(String outputFile) {
                FragmentCamera.this.onMediaEditSuccess(outputFile);
            }

            @Override
            public void onFinish() {
                FragmentCamera.this.onMediaEditSuccess(inputFile);
            }

            @Override
            public void onProgress(int progress) {
                showTrimProgress(progress);
            }

            @Override
            public void onSuccessWithMask(String s1, String s2, int proceedSize) {

            }
        });
    }

    /**
     * The text changes only while the loading view is visible and progress is from 0 to 99.
     * Example: 42 shows the trimming text, a new line and "42%".
     */
    private void showTrimProgress(int progress) {
        AppLog.warn("FragmentCamera", "onProgress progress = " + progress);
        if (isTakePhotoLoading() && progress >= 0 && progress < 100) {
            showLoadingText(getString(R.string.trimming) + "\n" + progress + "%");
        }
    }

    /**
     * Requires a position; without one the locate-failed dialog is shown. Otherwise the position
     * is stored for the file and the content edit page opens with the traffic flag.
     */
    private void startShareVideoPage(String fileName) {
        AppLog.warn("FragmentCamera", "startShareVideoCotentEditPage url = " + fileName);
        GPSInfo gpsInfo = DrApplication.getInstance().getLastGpsInfo();
        if (gpsInfo == null) {
            showLocateFailedDialog();
            return;
        }
        Intent intent = new Intent(appContext, SharePhotoVideoContentEditActivity.class);
        intent.putExtra("ARG_VIDEO_URL", fileName);
        intent.putExtra("ARG_TAG_NAME", "");
        intent.putExtra("ARG_TAG_ID", "");
        intent.putExtra("ARG_FROM_ACTIVITY", ActivityMain.class.getName());
        intent.putExtra("ARG_GPS_INFO", gpsInfo);
        VideoLocationStore.setVideoLocation(appContext, fileName, gpsInfo.geoLat, gpsInfo.geoLng);
        intent.putExtra("ARG_IS_TRAFFIC", isTrafficVideo);
        startActivity(intent);
    }

    /**
     * Frees rotation, re-enables the controls, adds the file to the gallery and continues with the
     * share flow. The last position, if any, is stored for the file.
     */
    private void onMediaEditSuccess(final String fileName) {
        applyOrientation(true);
        setVideoButtonsEnabled(true);
        updateRecordControls(true);
        hideTakePhotoLoading();

        if (hostActivity != null){
            ImageUtil.updateGallery(hostActivity, fileName);
        }

        // For a traffic video, the content edit page opens directly. Otherwise the normal share
        // flow is used.
        if (isTrafficVideo) {
            startShareVideoPage(fileName);
        } else {
            shareCapturedMedia(fileName, false);
        }

        GPSInfo gpsInfo = DrApplication.getInstance().getLastGpsInfo();
        AppLog.warn("FragmentCamera", "mOnMediaEditorListenter onSuccess gpsInfo = " + gpsInfo + " outputPath = " + fileName);
        if (gpsInfo != null) {
            VideoLocationStore.setVideoLocation(appContext, fileName, gpsInfo.geoLat, gpsInfo.geoLng);
        }
        AppLog.info("FragmentCamera", "VideoTrans onSuccess");
        StatAgentHelper.onEventWithParam(appContext, "Video", "Result", "success");
    }

    private void pauseLivePlayer() {
        if (mediaEditor != null) {
            mediaEditor.stop();
        }
    }

    /**
     * J631 and J633 use the trim-share activity. Other models use the editor, and when the editor
     * opens without a usable network the camera is disconnected.
     */
    private void openVideoPage(final String filename, GPSInfo gpsInfo, boolean isContentEdit) {
        if (isContentEdit) {
            VideoEditHelper.startShareVideoContentEditPage(filename, getActivityOK(), "", "", ActivityMain.class.getName(), gpsInfo);
        } else {
            if (videoEditHelper == null) {
                videoEditHelper = new VideoEditHelper();
            }

            if (DrApplication.getInstance().isJ631Model() || DrApplication.getInstance().isJ633Model()) {
                videoEditHelper.startTrimShareVideoActivity(getActivityOK(), filename, "", "", ActivityMain.class.getName(), gpsInfo, null, null, false);
            } else if (videoEditHelper.startVideoEditActivity(getActivityOK(), filename, "", "", ActivityMain.class.getName(), gpsInfo, null, true, null, false)) {
                if (!NetworkUtils.isNetworkAvailable(getActivityOK(), CarBrandNames.getNames())) {
                    DrApplication.getInstance().disconnectCamera(!NetworkUtils.isCarWifiEnabled());
                }
            }
        }
    }

    /**
     * Uses the last position when one is known. Otherwise it waits up to about 3 s on a worker
     * thread and opens the page even without a position.
     */
    private void startTrimVideoPage(final String filename, final boolean isContentEdit) {
        final GPSInfo gpsInfo = DrApplication.getInstance().getLastGpsInfo();
        if (gpsInfo != null) {
            openVideoPage(filename, gpsInfo, isContentEdit);
        } else {
            showLoadingText(getString(R.string.camera_video_get_gps));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final GPSInfo gpsInfo = getGpsInfo();
                    AppLog.warn("FragmentCamera", "startTrimVideoPage gpsInfo = " + gpsInfo);
                    getActivityOK().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideTakePhotoLoading();
                            openVideoPage(filename, gpsInfo, isContentEdit);
                        }
                    });
                }
            }).start();
        }

    }

    /**
     * Stores the position where getGpsInfoWithRetry and the share pages read it.
     */
    @Override
    public void onLocated(GPSInfo gpsInfo) {
        AppLog.warn("FragmentCamera", "onLocationChanged gpsInfo = " + gpsInfo);
        DrApplication.getInstance().setLastGpsInfo(gpsInfo);
    }

    /**
     * Shows or hides the settings red dot.
     */
    public void setPreviewVisibility(int v) {
        if (controlPanel != null) {
            controlPanel.setVisibility(v);
        }
    }

    private QHVCPlayerLiveView getLivePlayer() {
        return playerView;
    }

    private void registerLifecycleCallbacks() {
        DrApplication.getInstance().registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
    }

    private void unregisterLifecycleCallbacks() {
        DrApplication.getInstance().unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
    }

    /**
     * True while ActivityVideo is alive, as tracked through activityMap.
     */
    private boolean isVideoActivityOpen() {
        if (activityMap.containsKey(ActivityVideo.class.getName())) {
            return true;
        }
        return false;
    }

    /**
     * Keeps the camera connected while ActivityVideo exists, and disconnects it otherwise. A pause
     * that is still waiting is run now so that its cleanup is not lost. hasStarted tells a late
     * sound load to release the pool. Receivers, callbacks, dialogs, the remote panel, the sound
     * pool and the dual network are all released.
     */
    @Override
    public void onDestroyView() {
        hasStarted = true;
        disableVideoMask();
        currentCamera = null;

        boolean needHoldConnect = isVideoActivityOpen();
        AppLog.warn("FragmentCamera", "onDestroyView mDoOnPauseRunnable = " + doOnPauseRunnable + " needHoldConnect = " + needHoldConnect);
        stopWifiChecking();
        DrApplication.getInstance().removeCameraConnectCallback(this);
        if (!needHoldConnect) {
            DrApplication.getInstance().disconnectCamera(true);
        }

        if (mDoOnPauseRunnable != null) {
            mHandler.removeCallbacks(mDoOnPauseRunnable);
            doOnPause();
            mDoOnPauseRunnable = null;
        }

        if (mOrientationListener != null) {
            mOrientationListener.disable();
            mOrientationListener = null;
        }

        super.onDestroyView();
        if (locationHelper != null) {
            locationHelper.destroy();
            locationHelper = null;
        }

        unregisterCloseReceiver();

        if (bindDialog != null) {
            bindDialog.dismiss();
            bindDialog = null;
        }

        j701Fragment.hide();
        j701Fragment.destroy();

        BroadcastUtils.unregisterReceiver(getActivityOK(), apChangeReceiver);
        if (timeoutDialog != null) {
            timeoutDialog.dismiss();
            timeoutDialog = null;
        }

        BroadcastUtils.unregisterReceiver(getActivityOK(), lianwangmokuaiBindReceiver);
        unregisterLifecycleCallbacks();

        activityMap.clear();

        if (qrScanHelper != null) {
            qrScanHelper.unregisterReceivers();
        }
        releaseSoundPool();
        BroadcastUtils.unregisterReceiver(getContext(), banmaChejiReceiver);
        stopRecordAnimator();
        releaseDualNetwork();
    }

    /**
     * Unloads the capture sound and releases the pool; errors are logged.
     */
    private void releaseSoundPool() {
        try {
            if (soundPool != null) {
                soundPool.unload(captureSoundId);
                soundPool.release();
                AppLog.warn("FragmentCamera", "releaseSoundPool sndIdCapture = " + captureSoundId);
            }
        } catch (Throwable throwable) {
            AppLog.error("FragmentCamera", "releaseSoundPool");
        }
    }

    /**
     * A non-null ccDialog means playback is already open, so a second call does nothing, and a
     * connection is required. New-protocol cameras open ActivityVideo. Other cameras use
     * VideoPlaybackFragment, whose dismissal restarts the stream.
     */
    public void openVideoPlayback(CameraAP ap) {
        if (isOnlineVideoShowing()) {
            return;
        }
        if (!DrApplication.getInstance().getCameraSession().isConnected()) {
            return;
        }
        // The connect task is cancelled before the camera is switched to playback mode.
        DrApplication.getInstance().getCameraSession().cancelConnectTask();
        DrApplication.getInstance().startLiveSession(CameraStatusRefresher.RefreshType.VIDEO_PLAYBACK);
        if (ccDialog == null) {
            if (CameraSettingDialog.isNewProtocolModel(cameraSession.getCamera())) {
                startActivity(new Intent(appContext, ActivityVideo.class));
                return;
            }
            ccDialog = new VideoPlaybackFragment();
            ccDialog.setDismissListener(new FullScreenDialogFragment.OnDismissListener() {
                @Override
                public void onDialogDismissed(FullScreenDialogFragment dialog) {
                    if (ccDialog != null) {
                        ccDialog = null;
                        restartPlay();
                    }
                }
            });
        }
        if (!ccDialog.isVisible()) {
            ccDialog.show(getChildFragmentManager(), "OnlineVideo");
        }
    }

    private void openPhotoAlbum(CameraAP ap) {
        Intent intent = new Intent();
        intent.setClass(hostActivity, ActivityPhoto.class);
        hostActivity.startActivity(intent);
    }

    private boolean isOnlineVideoShowing() {
        return ccDialog != null;
    }

    // Counts camera videos/photos and local .jpg photos off the UI thread.
    private void refreshFileCounts() {
        final String photoDir = DirectoryConfig.getInstance().getDcimDir();
        // The previous scan is cancelled so that its result is not shown over the new one.
        if (apScanTask != null) {
            apScanTask.cancel(true);
            apScanTask = null;
        }
        apScanTask = new AsyncTask<Void, IntTriple, IntTriple>() {
            @Override
            protected IntTriple doInBackground(Void... voids) {
                IntTriple counts = new IntTriple();
                CameraFileInfo info = getCameraFileInfo();
                if (info != null) {
                    counts.setFirst(info.getTotalVideo());
                    counts.setThird(info.getTotalPhoto());
                }
                DrApplication.getInstance();
                if (!DrApplication.isLocalPhotoHidden()) {
                    counts.setSecond(countFilesWithSuffix(photoDir, ".jpg"));
                }
                return counts;
            }

            @Override
            protected void onPostExecute(IntTriple counts) {
                updateFileCounts(counts);
            }
        };
        // execute() runs the task on AsyncTask's serial executor.
        apScanTask.execute(new Void[0]);
    }

    /**
     * Returns null when the session is disconnected or when the query throws.
     */
    private CameraFileInfo getCameraFileInfo() {
        if (!DrApplication.getInstance().getCameraSession().isConnected()) {
            return null;
        }
        CameraFileInfo info = null;
        try {
            info = DrApplication.getInstance().getCameraSession().getCameraFileInfo();
        } catch (Exception e) {
            // treated as no file info
        }
        if (info != null) {
            return info;
        }
        return null;
    }

    /**
     * Counts files directly inside the folder whose names end with suffix, ignoring case;
     * subfolders are not searched. Example: A.JPG and b.jpg count as 2, while sub/c.jpg is not
     * counted. A missing or unreadable folder gives 0.
     */
    private int countFilesWithSuffix(String dirPath, String suffix) {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            return 0;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return 0;
        }
        int count = 0;
        for (File file : files) {
            if (!file.isDirectory() && file.getName().toLowerCase().endsWith(suffix)) {
                count++;
            }
        }
        return count;
    }

    /**
     * The connection is checked again when the result arrives; a session lost in the meantime
     * shows 0. Example: first 12, second 3 and third 5 show 12 videos and 8 photos.
     */
    private void updateFileCounts(IntTriple counts) {
        setOnlineVideoCount(DrApplication.getInstance().getCameraSession().isConnected() ? counts.getFirst() : 0);
        setLocalPhotoCount(DrApplication.getInstance().getCameraSession().isConnected() ? counts.getSecond() + counts.getThird() : 0);
    }

    /**
     * An available update shows the red dot. The firmware update is started once per fragment, as
     * hasCheckedUpdate records.
     */
    private void checkFirmwareUpdate() {
        try {
            final UpdateMgr updateMgr = DrApplication.getInstance().getUpdateMgr();
            updateMgr.checkFirmwareUpdate(new UpdateMgr.ResultListener() {
                @Override
                public void onResult(boolean hasUpdate) {
                    if (hasUpdate) {
                        setPreviewVisibility(View.VISIBLE);
                        if (cameraManager != null) {
                            setPreviewVisibility(View.VISIBLE);
                        }
                        if (!hasCheckedUpdate) {
                            hasCheckedUpdate = true;
                            updateMgr.startFwUpdate(hostActivity, null);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Checks the app first; the firmware check follows unless the app update dialog is shown.
    private void checkAppUpdate() {
        try {
            final UpdateMgr updateMgr = DrApplication.getInstance().getUpdateMgr();
            updateMgr.queryAppUpdate(new UpdateMgr.ResultListener() {
                @Override
                public void onResult(boolean hasUpdate) {
                    if (hasUpdate) {
                        setPreviewVisibility(View.VISIBLE);
                        if (cameraManager != null) {
                            setPreviewVisibility(View.VISIBLE);
                        }
                        // The app update dialog is shown once per fragment. Confirming a firmware
                        // update in it runs the firmware check.
                        if (!hasCheckedFw) {
                            hasCheckedFw = true;
                            updateMgr.showAppUpdateDialog(hostActivity, new UpdateMgr.UpdateResultListener() {
                                @Override
                                public void onUpdateResult(LiveUpdateDialog.UpdateType type, boolean confirmed) {
                                    if (confirmed && type == LiveUpdateDialog.UpdateType.FwUpdate) {
                                        checkFirmwareUpdate();
                                    }
                                }
                            });
                            return;
                        }
                    }
                    checkFirmwareUpdate();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels any running update transfer.
     */
    private void stopMediaSession() {
        UpdateUtil.cancelUpdate();
    }

    /**
     * Stores the hotspot SSID in pendingSsid; failures pass null to clear it.
     */
    private void setPendingUrl(String hotspotSsid) {
        pendingSsid = hotspotSsid;
    }

    private boolean tryEnableWifi() {
        // False when there is no monitor. Otherwise it is whatever the switcher's tryEnableWifi returns.
        if (wlanSwitcher != null) {
            return wlanSwitcher.tryEnableWifi();
        }
        return false;
    }

    /**
     * Uses the mPwdDialog slot, so only one of these dialogs shows at a time. A tipRes of 0 or
     * less uses the default tip. OK opens the Wi-Fi settings, and closing the dialog returns to
     * the list.
     */
    private void showWifiSettingsDialog(int tipRes) {
        if (mPwdDialog != null && mPwdDialog.isShowing()) {
            return;
        }

        if (tipRes <= 0) {
            tipRes = R.string.dlg_froget_wifi_config_tips;
        }

        mPwdDialog = DialogUtils.confirm(getActivityOK(), tipRes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    getActivityOK().startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                } catch (Throwable throwable) {
                    AppLog.warnWithTrace("FragmentCamera", "startActivity ACTION_WIFI_SETTINGS", throwable);
                }
                dialog.dismiss();
            }
        });
        mPwdDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                switchCameraPage(CameraPageState.CameraPage_ID_Unconnect);
                mPwdDialog = null;
            }
        });
        mPwdDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                switchCameraPage(CameraPageState.CameraPage_ID_Unconnect);
                mPwdDialog = null;
            }
        });

        mPwdDialog.show();
    }

    /**
     * Shares the mPwdDialog slot with the Wi-Fi settings dialog. OK opens the app's permission
     * settings, and closing returns to the list.
     */
    private void showSecurityPermissionDialog() {
        if (mPwdDialog != null && mPwdDialog.isShowing()) {
            return;
        }

        mPwdDialog = DialogUtils.buttonTextDialog(getActivityOK(), R.layout.common_dialog_confirm,
                R.string.dlg_connect_wifi_need_security_permissions,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CommonUtils.gotoPermissionSettings(getActivityOK());
                        dialog.dismiss();
                    }
                }, null, R.string.permissions_set_go);
        mPwdDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                switchCameraPage(CameraPageState.CameraPage_ID_Unconnect);
                mPwdDialog = null;
            }
        });
        mPwdDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                switchCameraPage(CameraPageState.CameraPage_ID_Unconnect);
                mPwdDialog = null;
            }
        });

        mPwdDialog.show();
    }

    /**
     * Receives a model name from both of its callers. J511 and J511C rescan the QR code; every
     * other value, empty included, opens the password dialog.
     */
    private void onCameraModelChecked(String ssid, CameraAP ca) {
        if (!TextUtils.isEmpty(ssid)
                && (ssid.compareToIgnoreCase("J501") == 0 || ssid.compareToIgnoreCase("J521") == 0
                || ssid.compareToIgnoreCase("J501C") == 0 || ssid.compareToIgnoreCase("J521P") == 0
                || ssid.compareToIgnoreCase("J631") == 0 || ssid.compareToIgnoreCase("J632") == 0 || ssid.compareToIgnoreCase("J633") == 0)) {
            showInputPasswordDialog(ca);
        } else if (!TextUtils.isEmpty(ssid) && (ssid.compareToIgnoreCase("J701") == 0)) {
            showInputPasswordDialog(ca);
        } else if (!TextUtils.isEmpty(ssid) && (ssid.compareToIgnoreCase("J511") == 0 || ssid.compareToIgnoreCase("J511C") == 0)) {
            if (qrScanHelper != null) {
                qrScanHelper.scanWithSsid(null);
            }
        } else {
            showInputPasswordDialog(ca);
        }
    }

    /**
     * QR-scanned APs and Wi-Fi error 1 go to the Wi-Fi settings. On Android 10 the manual connect
     * tip is shown. Everywhere else a confirm dialog offers a retry through onCameraModelChecked.
     */
    private void showPasswordErrorDialog(final CameraAP ca) {
        AppLog.warn("FragmentCamera", "showErrorPasswordConfirmDlg cameraAP = " + ca);
        // The camera is treated as disconnected before any dialog is chosen.
        onCameraDisconnected(false);
        if (ca != null && hostActivity != null) {
            if (ca.isFromQRScan) {
                showWifiSettingsDialog(R.string.dlg_froget_wifi_config_tips2);
            } else {
                if (ca.connectCameraWifiError == 1) {
                    ca.connectCameraWifiError = 0;
                    showWifiSettingsDialog(0);
                } else {
                    // Android 10 (API 29): ask the user to connect manually
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                        showWifiSettingsDialog(R.string.connect_camera_wifi_fail_need_manual_connect);
                    } else {
                        errorDialog = DialogUtils.confirm(hostActivity, R.string.dialog_password_error_message, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Retry runs the model check again with the stored currentModel, not
                                // one taken from the AP.
                                onCameraModelChecked(currentModel, ca);
                                dialog.dismiss();
                            }
                        });
                        errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                errorDialog = null;
                            }
                        });

                        errorDialog.show();
                    }
                }
            }
        }
    }

    /**
     * OK stores the typed password on the AP and connects again. A new dialog replaces the field
     * on every call.
     */
    private void showInputPasswordDialog(final CameraAP ca) {
        passwordDialog = new PasswordInputDialog(appContext, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    String pW = passwordDialog.getPassword();
                    ca.setPassword(pW);
                    connectToCamera(ca);
                    dialog.dismiss();
                } catch (Throwable throwable) {
                    AppLog.error("FragmentCamera", "showInputPasswordDialog onClick");
                }
            }
        });
        passwordDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                passwordDialog = null;
            }
        });
        // The title comes from the AP's SSID, and the model comes from currentModel.
        if (ca != null) {
            passwordDialog.setDialogTitle(ca.getSSID());
        }
        passwordDialog.setDeviceModel(currentModel);
        passwordDialog.show();
    }

    private boolean isNeedConfirmDlgShowing() {
        if (mConfirmDialog != null && mConfirmDialog.isShowing()) {
            AppLog.warn("FragmentCamera", "isNeedConfirmDlgShowing isShowing");
            return true;
        }
        return false;
    }

    private void cancelPendingTask() {
        if (cancelableTask != null) {
            cancelableTask.cancel();
            cancelableTask = null;
        }
    }
    private CheckBox optionCheckBox;
    private View tipView;
    private boolean isCameraActive = false;
    private boolean recordFlag = false;
    private BroadcastReceiver mCameraReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (j701Fragment != null && j701Fragment.isShowing()) {
                j701Fragment.hide();
            } else {
                refreshCameraAp(null);
            }
        }
    };
    private Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            setControlsVisibility(View.GONE);
        }
    };

    /**
     * Shows one dialog at a time. Portrait is locked while it shows, and OK frees it. Close
     * cancels the dialog: the session is uninitialised, live refresh stops and the AP is marked as
     * having cancelled the dialog.
     */
    public void showConfirmDialog(final CameraAP ap) {
        if (isNeedConfirmDlgShowing()) {
            AppLog.warn("FragmentCamera","showConformDlg CameraNeedConfirmDialog isShowing");
            return;
        }
        AppLog.warn("FragmentCamera","showConformDlg mActivity = " + hostActivity);
        final BaseCarDvrActivity context = hostActivity;
        if(context == null) return;
        if (mConfirmDialog == null) {
            mConfirmDialog = new CameraConfirmDialog(context) {
                @Override
                public void onClick(View v) {
                    int id = v.getId();
                    if (id == R.id.btnOK) {
                        dismiss();
                        try {
                            getActivityOK().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        } catch (Throwable e) {
                            AppLog.warnWithTrace("FragmentCamera", "showConformDlg", e);
                        }
                        mConfirmDialog = null;
                    } else if (id == R.id.btn_close) {
                        cancel();
                    }
                }
            };
            // Dialog delivers this listener through a posted message. After OK the field is
            // already null by then, so onCameraDisconnected(false) runs only for close, cancel or other
            // dismissals.
            mConfirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    cancelPendingTask();
                    if (mConfirmDialog != null) {
                        mConfirmDialog = null;
                        onCameraDisconnected(false);
                        try {
                            getActivityOK().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        } catch (Throwable e) {
                            AppLog.warnWithTrace("FragmentCamera", "showConformDlg", e);
                        }
                    }
                }
            });
            mConfirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    AppLog.warn("FragmentCamera","showConformDlg onCancel");
                    cancelPendingTask();
                    DrApplication.getInstance().getCameraSession().uninit();
                    DrApplication.getInstance().stopLiveSession(false);
                    ap.setCancelConformDlg(true);
                }
            });
        }
        if (mConfirmDialog != null) {
            try {
                getActivityOK().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } catch (Throwable e) {
                AppLog.warnWithTrace("FragmentCamera", "showConformDlg", e);
            }
            // The stored model is the fallback label. A non-empty model name from the AP replaces it.
            String cameraName = currentModel;
            if(ap != null) {
                if (!TextUtils.isEmpty(ap.getModel())) {
                    cameraName = ap.getModel();
                }
            }
            mConfirmDialog.setCameraName(cameraName);
            mConfirmDialog.show();
        }
        // Clears the modify-password flag for this SSID, so the prompt can appear again after this
        // connection.
        setNotifyModified(ap.getSSID(), false);
    }

    /**
     * 提示modify wifi password dialog
     */
    private void showModifyPasswordDialog(Camera camera) {
        if (camera == null)
            return;
        if (mNoPasswordList == null) {
            mNoPasswordList = new CameraNoPasswordList();
            mNoPasswordList.init();
        }
        // The flag is stored before the intelligence check, so the prompt is not tried again for
        // that camera.
        if (shouldNotifyModifyPassword(camera)) {
            mNoPasswordList.setNotifyModifyed(camera.getCameraName(), true);
            if (DrApplication.getInstance().isCurrentCameraIntelligence())
                return;
            mModifyPwdDialog = DialogUtils.twoButtonDialogWithTitle(getActivityOK(),
                    R.layout.dialog_notify_modifypassword, R.string.ID_Notify_MotifyPassword,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            showSetPasswordDialog();
                            mModifyPwdDialog = null;
                        }
                    }, null);
            mModifyPwdDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    mModifyPwdDialog = null;
                }
            });
            if (mModifyPwdDialog != null)
                mModifyPwdDialog.show();
        }
    }

    /**
     * True when the camera has not been prompted yet, has no password, and CameraSwitch.isEnabled
     * is false; notifyPasswordIfNeeded sets it when the settings report a password.
     */
    private boolean shouldNotifyModifyPassword(Camera camera) {
        return !mNoPasswordList.isNotifyModifyed(camera.getCameraName())
                && hasNoPassword(camera) && !((CameraSwitch) camera).isEnabled();
    }

    public void setNotifyModified(String name, boolean notifyModified) {
        if (this.mNoPasswordList == null) {
            this.mNoPasswordList = new CameraNoPasswordList();
            this.mNoPasswordList.init();
        }
        this.mNoPasswordList.setNotifyModifyed(name, notifyModified);
    }

    /**
     * A null camera or a null or empty password counts as no password.
     */
    private boolean hasNoPassword(Camera camera) {
        String pwd;
        return (camera == null) || (((pwd = camera.getCameraPassword()) == null) || (pwd.isEmpty()));
    }

    private boolean isCameraConnected() {
        if (this.cameraManager != null)
            return this.cameraManager.isConnected();
        return false;
    }

    /**
     * 修改WiFi Password Dialog
     */
    private void showSetPasswordDialog() {
        // The set-password dialog needs a connected session; otherwise a cached hint asks the user
        // to connect first.
        if (isCameraConnected())
            new PasswordDialog(getActivityOK(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Dialog d = (Dialog) dialog;
                    TextView password = (TextView) d.findViewById(R.id.etPassword);
                    setPassword(password.getText().toString());
                    dialog.dismiss();
                }
            }).show();
        else
            DrApplication.saveCacheCode(R.string.ID_connect_camera_first_then_setting);
    }

    /**
     * Runs on a new thread. On Result_OK the password is stored on the camera object, in the
     * session's store and in MyCameraList under the account user id. The success or failure
     * message is cached on the UI thread. An exception is only logged, and no message is cached.
     */
    public void setPassword(final String pwd){
        new Thread(new Runnable ()
        {
            @Override
            public void run() {
                try {
                    BaseResponse response = cameraManager.setApPassword(cameraManager.getCamera().getCameraName(), pwd);
                    final boolean result = response != null && BaseResponse.Result.Result_OK == response.getResultStatus();
                    if (result) {
                        cameraManager.getCamera().setCameraPassword(pwd);
                        cameraManager.saveCameraPassword(cameraManager.getCamera().getCameraID(), cameraManager.getCamera().getCameraName(), pwd);
                        MyCameraList.getInstance(getActivityOK())
                                .setCameraPassword(cameraManager.getCamera().getCameraName(), pwd, AccountManager.getUserId());
                    }
                    getActivityOK().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DrApplication.saveCacheCode(result ? R.string.setting_unieyedrive_set_pwd_success : R.string.setting_unieyedrive_set_pwd_fail);
                        }
                    });
                } catch (Exception e) {
                    AppLog.warnWithTrace("FragmentCamera", "setPassword",  e);
                }
            }
        }).start();
    }

    /**
     * Makes the dialog 260 dp wide and moves it 20 dp down.
     */
    private void adjustDialogWidth(Dialog dialog) {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = (int) DensityUtils.dp2px(hostActivity, 260.0F);
        layoutParams.y = (int) DensityUtils.dp2px(hostActivity, 20.0F);
        window.setAttributes(layoutParams);
    }

    /**
     * Applies the widths again after resume or rotation for the dialogs that are open.
     */
    private void adjustDialogPositions() {
        if (hostActivity == null)
            return;
        if (mModifyPwdDialog != null)
            DialogUtils.applyWidth(mModifyPwdDialog, DialogUtils.getDensity(hostActivity), 20, 20);
        if (errorDialog != null)
            adjustDialogWidth(errorDialog);
        if (mPwdDialog != null)
            adjustDialogWidth(mPwdDialog);
        if (confirmDialog != null)
            DialogUtils.applyWidth(confirmDialog, DialogUtils.getDensity(hostActivity), 20, 20);
        if (secondaryDialog != null)
            DialogUtils.applyWidth(secondaryDialog, DialogUtils.getDensity(hostActivity), 20, 20);
    }

    @Override
    public boolean handleKeyEvent(int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return handleBackPressed();
        } else {
            return false;
        }
    }

    /**
     * Checks in order: a cancellable task, then a busy photo or recording (the back press is
     * swallowed), then the connected pages, which close through onClickClose, then the unconnected
     * page's own back handling, and finally finishing a host that is not the main activity.
     */
    public boolean handleBackPressed() {
        if (cancelableTaskHolder != null && cancelableTaskHolder.cancelTask()) {
            return true;
        }
        if (isTakePhotoLoading() || isRecordTipVisible()) {
            return true;
        }
        if (CameraPageState.CameraPage_ID_Connecting == this.cameraPageId
                || CameraPageState.CameraPage_ID_Connected == this.cameraPageId
                || CameraPageState.CameraPage_ID_Connected_fake == this.cameraPageId) {
            onClickClose();
            return true;
        }
        if (CameraPageState.CameraPage_ID_Unconnect == this.cameraPageId) {
            if (mUnConnectFragment.handleBackPress())
                return true;
        }
        return closeHostIfNeeded();
    }

    /**
     * Account check first, then GPS with the Bluetooth prompt title, then the host's runtime
     * permissions when it is a BaseCarDvrActivity, and finally the bind screen.
     */
    private void checkGpsThenBind(final CameraModel model){
        runWhenAccountReady(new Runnable() {
            @Override
            public void run() {
                runAfterLocationPermission(R.string.need_gps_on_dlg_title_bluetooth, new Runnable() {
                    @Override
                    public void run() {
                        Activity activity = getActivityOK();
                        if(activity != null && activity instanceof BaseCarDvrActivity) {
                            ((BaseCarDvrActivity)activity).runAfterPermission(new Runnable() {
                                @Override
                                public void run() {
                                    openBoundDevice(model);
                                }
                            });
                        }else{
                            openBoundDevice(model);
                        }
                    }
                });
            }
        });
    }

    /**
     * With no model, DeviceManager.addDevice starts the add flow with type 3. With a model, the
     * seat view opens for its SN, MAC and product name.
     */
    private void openBoundDevice(CameraModel model){
        if(model == null){
            DeviceManager.addDevice(3, getActivityOK());
        }else{
            BoundDeviceListAdapter adapter = new BoundDeviceListAdapter(getActivityOK());
            BoundDeviceItem boundDeviceItem = new BoundDeviceItem();
            boundDeviceItem.setSn(model.getSn());
            boundDeviceItem.setMac(model.getMac());
            boundDeviceItem.setDeviceTitle(model.getProductName(getActivityOK()));
            adapter.startSeatView(boundDeviceItem);
        }
        Analytics.StatAgentHelper.onEvent(this.getContext(), "connect_chair");
    }

    /**
     * Destroys the kid-seat manager; onResume hands it the current activity right after.
     */
    private void destroyKidSeat() {
        AppLog.warn("FragmentCamera", "destroyKidSeat");
        SeatBleControlManager.destroy(getActivityOK());
    }
    /**
     * The flow is onPreExecute on the UI thread (controls locked, sound, screenshot for cameras
     * without photo support), then takePhoto in the background, then onPhotoTaken. filePath is
     * made once and shared by both steps, so the screenshot and the wait for it use the same file.
     */
    class PhotoTask extends AsyncTask<Void, Void, String> {
        String errorCode;
        String filePath;

        @Override
        protected String doInBackground(Void... params) {
            return takePhoto(params);
        }

        @Override
        protected void onPostExecute(String path) {
            onPhotoTaken(path);
        }

        /**
         * Builds the DCIM path from a timestamp in the form yyyy_MM_dd_HH_mm_ss_SSS plus ".jpg",
         * creating the folder if needed. Later calls return the same path.
         */
        private String generateFilePath(){
            if (filePath == null) {
                final SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS",
                        Locale.getDefault());
                filePath = DirectoryConfig.getInstance().getDcimDir() + formatter.format(new Date()) + ".jpg";
                File photoDir = new File(DirectoryConfig.getInstance().getDcimDir());
                if (!photoDir.exists()) {
                    photoDir.mkdirs();
                }
            }
            return filePath;
        }

        @Override
        protected void onPreExecute() {
            updateRecordControls(false);
            if (isCapturing) {
                if (soundPool != null) {
                    soundPool.play(captureSoundId, 1, 1, 1, 0, 1f);
                }
                AppLog.warn("soundPool", "Played capture sound");
            }
            try{
                // When the camera cannot take photos, the photo is taken as a screenshot of the live
                // view instead of being fetched from the camera.
                if(!cameraManager.supportsTakePhoto()){//如果没有实时浏览，则在主线程中截屏
                    String file = generateFilePath();
                    File f = new File(file);
                    if(f.exists() && !f.delete()){
                        AppLog.error("FragmentCamera","TaskPhotoTask delete file error: "+file);
                    }
                    playerView.takeScreenshot(file);
                }
            } catch (Throwable e){
                AppLog.warnWithTrace("FragmentCamera","TaskPhotoTask pre",e);
            }
            // isTakingPhoto stays true from here until onPhotoTaken clears it.
            isTakingPhoto = true;
        }

        /**
         * For cameras without photo support it waits for the screenshot file to appear. Otherwise
         * the camera writes the photo into the file, and a failure stores the error code. On
         * success the position is written into the JPEG. The result is the path, or null on any
         * failure.
         */
        protected String takePhoto(Void... params) {
            try {
                String file = generateFilePath();
                boolean succeed = false;
                if(!cameraManager.supportsTakePhoto()){
                    if(null == file)
                        return null;
                    final File f = new File(file);
                    // wait for the screenshot taken on the main thread
                    int sleepSum = 10;
                    // Checks every 200 ms, at most 10 times (about 2 s). Example: a file that
                    // appears after the third sleep succeeds with sleepCount 3, while one that
                    // never appears gives null. An interrupt from cancel(true) ends the wait.
                    int sleepCount = 0;
                    do{
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            sleepCount++;
                            break;
                        }
                        succeed = f.exists();
                        sleepCount++;
                    } while(sleepCount<sleepSum && !succeed);
                }else{
                    // Otherwise the camera takes the photo into the file. The listener ties
                    // the transfer to this task's cancel state, so cancelling the AsyncTask also
                    // stops the download.
                    ErrorResponse resp = cameraManager.takePhoto(file, new ProgressListener() {
                        @Override
                        public boolean isCancelled() {
                            return PhotoTask.this.isCancelled();
                        }
                        @Override
                        public void onProgress(long current, long total) {
                        }
                    });
                    if(resp!=null){
                        if (BaseResponse.Result.Result_OK == resp.getResultStatus()) {
                            succeed = true;
                        } else {
                            errorCode =resp.getErrorCode();
                        }
                    }
                }
                if (succeed) {
                    // writeGpsInfo may block for up to about 3 s waiting for a position.
                    writeGpsInfo(file);
                }
                return succeed ? file : null;
            } catch (Throwable e) {
                AppLog.warnWithTrace("FragmentCamera", "TaskPhotoTask", e);
            }
            return null;
        }

        private void writeGpsInfo(String filePath) {
            GPSInfo info = getGpsInfo();
            try {
                if (info != null) {
                    ImageUtil.writeGpsToJpg(info.geoLat, info.geoLng, filePath);
                    AppLog.info("FragmentCamera", "writeGPSInfo gpsInfo=" + info.toString()
                            + "filePath=" + filePath);
                } else {
                    AppLog.info("FragmentCamera", "writeGPSInfo=null filePath=" + filePath);
                }
            } catch (Exception e) {
                AppLog.warnWithTrace("FragmentCamera", "writeGPSInfo", e);
            }
        }

        /**
         * updateRecordControls(true) re-enables every entry. On success the photo is added to the
         * gallery, the count goes up by one and sharing starts. On failure the camera's error code
         * picks the message, and unknown or missing codes use the generic save-failed text.
         */
        protected void onPhotoTaken(String filePath) {
            isTakingPhoto = false;
            if (cameraManager.isConnected() && isCameraActive) {
                setPhotoButtonsEnabled(true);
            }
            updateRecordControls(true);
            hideTakePhotoLoading();
            if (filePath != null) {
                ImageUtil.updateGallery(hostActivity, filePath);
                addLocalPhotoCount(1);
                shareCapturedMedia(filePath, true);
                Analytics.StatAgentHelper.onEventWithParam(appContext, "Photograph", "Result", "success");
            } else {
                if(errorCode!=null){
                    int errortemp = DisplayStrings.getErrorResId(errorCode);
                    if (errortemp == R.string.error_unknown){
                        DrApplication.saveCacheCode(R.string.ID_savephototomobile_fail);
                    } else
                        DrApplication.saveCacheCode(errortemp);
                } else {
                    DrApplication.saveCacheCode(R.string.ID_savephototomobile_fail);
                }
                Analytics.StatAgentHelper.onEventWithParam(appContext, "Photograph", "Result", "fail");
            }
        }
        /**
         * onPhotoTaken does not run for a cancelled task, so only the failure event is sent here.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            Analytics.StatAgentHelper.onEventWithParam(appContext, "Download_Result", "Result", "fail");
        }
    }


    /** Shows or hides the main page's tab bar (hidden while the live view fills the screen). */
    private void setTabBottomVisible(boolean visible) {
        android.support.v4.app.Fragment parent = getParentFragment();
        if (parent instanceof FragmentMain) {
            ((FragmentMain) parent).setTabBarVisible(visible);
        }
    }
}
