package com.qihoo.drive;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.dr.camera.CameraUtils;
import com.qihoo.dr.camera.DownloadListener;
import com.qihoo.dr.config.AppConfig;
import com.qihoo.dr.player.QHVCPlayerLiveView;
import com.qihoo.dr.pojo.Camera;
import com.qihoo.dr.pojo.CameraAP;
import com.qihoo.dr.pojo.CameraModel;
import com.qihoo.dr.update.UpdateUtil;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.BroadcastUtils;
import com.qihoo.dr.utils.CommonUtil;
import com.qihoo.dr.utils.DialogUtils;
import com.qihoo.dr.utils.LocationHelper;
import com.qihoo.dr.utils.PermissionHelper;
import com.qihoo.dr.utils.ui.FullScreenHelper;
import com.qihoo.dr.utils.ui.LazyFragment;
import com.qihoo.dr.utils.ui.TextLoadingDialog;
import com.qihoo.dr.videomask.LiveVideoMaskDataGetter;
import java.lang.ref.WeakReference;
import java.util.List;

public class FragmentCamera extends LazyFragment implements View.OnClickListener,
        DownloadListener, CameraCallback, LocationHelper.LocationCallback {

    private View rootView;
    private View contentView;
    private BaseCarDvrActivity hostActivity = null;
    private Context appContext = null;
    private View recordButton;
    private SoundPool soundPool = null;
    private int captureSoundId;
    private boolean isCapturing = false;
    private FullScreenHelper progressDialog;
    TextLoadingDialog loadingDialog;
    Dialog tipDialog;

    /**
     * Holds the fragment weakly so that queued messages do not keep it alive. Any exception from
     * handleMessage work, including a cleared reference, is logged and not thrown on the looper.
     */
    private static class TimerHandler extends Handler {
        private final WeakReference<FragmentCamera> activityRef;

        public TimerHandler(FragmentCamera activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                activityRef.get().hideLoadingMessage(msg);
            } catch (Exception e) {
                AppLog.warnWithTrace("FragmentCamera", "TimerHander msg=" + msg.what, e);
            }
        }
    }

    private TimerHandler handler = new TimerHandler(this);
    private boolean isInitialized2 = false;
    private boolean isCameraConnected = false;
    private boolean connectionRequested;
    private CheckBox checkBox;

    private FragmentCameraList apConnectTask = null;
    private boolean isConnecting = false;
    private Camera currentCamera;
    private boolean isPaused;
    private CameraPageState cameraPageId = CameraPageState.CameraPage_ID_Unconnect;
    private VideoListView videoListView;

    private View bottomPanel2;

    private View bottomBtnLayout;
    private View bottomButtonBar;
    private boolean isRecordActive = false;
    private boolean isFirstRun = true;

    private boolean forceReconnect = false;

    private PermissionHelper cameraHelper;
    private View livePlayerLayout;
    private FragmentCameraJ701 j701Fragment;
    private QHVCPlayerLiveView playerView;
    private View topBarView;
    private View settingButton;
    private LiveVideoMaskDataGetter liveVideoMaskDataGetter;
    private Runnable delayedTask;
    ConnectState connectState = ConnectState.UNKNOWN;

    private boolean isCarDvrMode = false;
    private Dialog bindDialog = null;
    private BanmaClient cameraManager;
    private boolean hasStartedConnect;
    private boolean isBanmaChejiMode = false;

    /**
     * Only a false argument reaches the dismiss branch of showCameraSettingDialog. With true, an
     * open settings dialog stays open, as after a successful camera change.
     */
    private void updateSettingDialog(boolean forceClose) {
        if (!forceClose) {
            showCameraSettingDialog(false);
        }
    }

    private void showCameraSettingDialog(boolean bShow) {
        AppLog.warn("FragmentCamera", "showCameraSettingDialog bShow = " + bShow);
        if (hostActivity == null) {
            return;
        }
        // Live playback stops and the refresher switches to SETTING before the dialog opens. If
        // the camera is not connected, only a cached message id is stored and nothing is shown.
        if (bShow) {
            if (cameraManager.isConnected()) {
                stopPlay();
                DrApplication.getInstance().startLiveSession(CameraStatusRefresher.RefreshType.SETTING);

                if (cameraDialog == null) {
                    cameraDialog = new CameraSettingDialog(hostActivity, cameraManager);
                }
                // The listener does its work only while the field still holds a dialog. After it
                // clears the field, the next show builds a new dialog. Recording is restarted and
                // the orientation lock is released here.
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
                // Portrait is locked while settings are open. The dismiss listener sets it back to
                // UNSPECIFIED.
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

    private View optionButtonLayoutV2;
    private View drivingTrackV2Button;

    @Override
    public void showEmptyCarCards() {

        // The screen is kept on while connecting. onCameraConnected(false) clears this flag again.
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

    private void setControlsEnabled(boolean b) {
        recordTipView.setEnabled(b);
        landscapeAlbumButton.setEnabled(b);
        recordButton.setEnabled(b);
    }

    @Override
    public void onCameraChanged(Camera camera) {
        if (AppLog.isLoggable()) {
            AppLog.error("FragmentCamera", "onCameraConnectSuccess");
        }
        this.currentCamera = camera;

        // The camera is saved and the connection broadcast is sent before onCameraConnected(true).
        // That call reads the camera back from cameraManager.
        CameraModel cameraMode = CameraUtils.saveCamera(getActivityOK2(), camera);
        BroadcastUtils.notifyConnected(getActivityOK2());
        dismissProgressDialog();
        onCameraConnected(true);
        updateSettingDialog(true);
        loadFileCounts();
        // SIM status is pushed only when the saved model reports is25G.
        if(cameraMode != null && cameraMode.is25G()) {
            setSimStatusIfNeed();
        }

    }

    private CameraAP cameraApFromRemote;
    private void setSimStatusIfNeed() {
        AppLog.warn("FragmentCamera", "setSimStatusIfNeed mCameraApFromRemote = " + cameraApFromRemote);
        // The remote AP must carry a simStatus other than -1 and a non-empty ICCID. That ICCID
        // must also equal the connected camera's ICCID, or nothing is sent.
        if (cameraApFromRemote != null
                && cameraApFromRemote.simStatus != -1
                && !TextUtils.isEmpty(cameraApFromRemote.getIccid())
                && cameraManager != null) {
            Camera camera = cameraManager.getCamera();
            AppLog.warn("FragmentCamera", "setSimStatusIfNeed camera = " + camera);
            if(camera != null && !TextUtils.isEmpty(camera.ICCID)) {
                if(camera.ICCID.equals(cameraApFromRemote.getIccid())) {
                    // The value is written off the calling thread. The manager and connector are
                    // checked again inside, because they can change before the thread runs.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if(cameraManager == null) {
                                return;
                            }
                            if(cameraManager.getConnector() == null) {
                                return;
                            }
                            cameraManager.getConnector().setValue("SIM_status", String.valueOf(cameraApFromRemote.simStatus));
                        }
                    }).start();
                }
            }
        }
    }

    private boolean hasPendingFlag;


    @Override
    public void onApSelected(CameraAP cameraAP) {
        AppLog.error("FragmentCamera", "onCameraConnectFail cameraAP = " +cameraAP);

        dismissProgressDialog();
        if (cameraAP ==null) {
            return;
        }
        String errorCode = cameraAP.getLoginErrorCode();

        AppLog.error("FragmentCamera", "onCameraConnectFail errorCode = " + errorCode);
        // The error code must be non-null, since a switch on a null String throws
        // NullPointerException.
        switch (errorCode) {
            case "ERROR_CODE_NEED_PASSWORD":
                onToggle(false);
                onCameraModelChecked(cameraAP.getModel(), cameraAP);
                break;
            case "-1":
                // A wrong password shows the password dialog, unless hasPendingFlag is set. In
                // that case the connection is only torn down.
                if (!hasPendingFlag) {
                    showPasswordErrorDialog(cameraAP);
                } else {
                    onToggle(false);
                }
                break;
            case "-19":
                onToggle(false);
                try {
                    getActivityOK2().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                } catch (Throwable ex) {
                    AppLog.warnWithTrace("FragmentCamera", "onCameraConnectFail", ex);
                }
                break;
            default:

                setPendingUrl(null);
                onCameraConnected(false);
                // No dialog at all is shown when the AP asks for mobile data to be closed.
                if (cameraAP.isNeedCloseMobileData) {
                    return;
                }
                int errmsgId = DisplayStrings.getErrorResId(errorCode);
                // When the code has no specific message, the reason is narrowed down. First an
                // SSID missing from the scan list is checked, then the Wi-Fi error flags 1 and 2.
                // Each flag is reset to 0 before its dialog, so it is reported once.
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
     * Returns true when the scan list is null or empty, or when no entry matches the SSID. A null
     * AP returns false. Null entries in the list are skipped.
     */
    private boolean isSsidNotScanned(CameraAP cameraAP) {
        if (cameraAP == null) {
            return false;
        }
        List<CameraAP> cameraApList = CameraApMonitor.queryCameraApList(getActivityOK2());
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

    @Override
    public void onApRemoved(CameraAP cameraAP) {
        if (AppLog.isLoggable()) {
            AppLog.info("FragmentCamera", "onCameraNeedConform");
        }
        try {
            showConfirmDialog(cameraAP);
        } catch (Throwable ex) {
            AppLog.warnWithTrace("FragmentCamera", "onCameraNeedConform", ex);
        }
    }

    @Override
    public void onClearFinished() {

        AppLog.error("FragmentCamera", "onCameraNotFind");
        dismissProgressDialog();

        isFirstRun = false;

        // The failure state is set before the isConnecting check, so the indicator updates even
        // while a connection is still under way.
        setConnectState(ConnectState.CONNECT_CAMERA_FAIL);

        if (isConnecting) {
            return;
        }

        if (hostActivity != null) {
            // The not-found dialog is suppressed only when the host is ActivityMain showing the
            // COMMUNITY tab.
            if (!(hostActivity instanceof ActivityMain)
                    || ((ActivityMain) hostActivity).getMainTabType() != FragmentMain.PageType.COMMUNITY) {
                new CameraNotFoundDialog().show(hostActivity.getFragmentManager(),
                        "dlgCameraNotFind");
            }
        }

        switchCameraPage(CameraPageState.CameraPage_ID_Unconnect);
    }


    @Override
    public void onToggle(boolean isOnState) {

        AppLog.error("FragmentCamera", "onCameraDisconnected");
        stopWifiChecking();
        stopPlay();
        onCameraConnected(false);
        updateSettingDialog(false);
        stopMediaSession();

        closeAllSubDialogs();

        // With true, the teardown above runs but the page and video recording are left as they
        // are.
        if (isOnState) {
            return;
        }

        // Only the Connecting page falls back to Unconnect. A Connected page is kept.
        if (CameraPageState.CameraPage_ID_Connecting == cameraPageId) {
            switchCameraPage(CameraPageState.CameraPage_ID_Unconnect);
        }

        stopRecVideo();
    }


    Dialog confirmDialog;


    private void onLostWiFi() {

        setPendingUrl(null);

        stopPlay();
        onCameraConnected(false);
        updateSettingDialog(false);
        stopMediaSession();

        closeAllSubDialogs();

        stopRecVideo();

        AppLog.warn("FragmentCamera", "onLostWiFi isBanmaChejiMode = " + isBanmaChejiMode);
        // In isBanmaChejiMode the teardown runs without any dialog. Otherwise Wi-Fi error flags 1
        // and 2 take precedence over the generic lost-connection message, and each is reset once
        // shown.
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

    private void showLostConnectDialog(int msg, boolean showNotifyOnly) {
        // =>> 错误对话框只显示一个
        AppLog.warn("FragmentCamera", "showLostConnectDialog msgId = " + msg);
        // Only one error dialog exists at a time. The field is cleared in the dismiss listener,
        // which is what allows the next one.
        if (confirmDialog != null) {
            return;
        }

        if (hostActivity != null) {
            dismissDisconnectDialog();

            DialogInterface.OnClickListener onlineReasonListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    com.qihoo.drive.DrAccount.AccountManager.openUrl(appContext, appContext.getString(R.string.app_name), AppConfig.articleUrl);
                }
            };
            // Notify-only or international builds get a single OK button. Other builds add a
            // button that opens AppConfig.articleUrl.
            if(showNotifyOnly || CommonUtil.isInternational(appContext)) {// 国际版本
                confirmDialog = DialogUtils.buttonTextDialog(hostActivity,
                        R.layout.dialog_notify,
                        msg,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onLostConnectDialogOk();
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
                                onLostConnectDialogOk();
                                dialog.dismiss();
                            }
                        },
                        onlineReasonListener,
                        R.string.ID_OK,
                        R.string.btn_check_reason
                );
            }

            // Every way of closing this dialog returns the page to Unconnect.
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
    public void onMessage(String errorCode) {
        AppLog.error("FragmentCamera", "3344onCameraStatusError" + errorCode);
        dismissProgressDialog();
        handleCameraStatusError(errorCode);
    }

    private void handleCameraStatusError(String errorCode) {
        // Null and "UNKNOWN" are ignored. "-2" is handled as lost Wi-Fi, "-14" is dropped, and any
        // other code only caches its display message.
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
     * The AP view from j701Fragment replaces both the live player and the camera layout.
     */
    private void onCameraApReady(CameraAP cameraAP) {
        j701Fragment.showCamera(cameraAP);
        livePlayerLayout.setVisibility(View.GONE);
        if(cameraLayout != null) {
            cameraLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 是否为录像模式
     */
    private boolean isRecordingSupported() {
        return DrApplication.getInstance().getCameraSession().isRecordSupported();
    }

    /**
     * true places the button bar full width below video_layout. false wraps it and pins it to the
     * parent's bottom-right corner.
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
                // -1 is RelativeLayout.TRUE and 0 turns a rule off. A cast failure, when the
                // parameters are not RelativeLayout ones, is caught and only logged.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomButtonBar.getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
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
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
                layoutParams.addRule(RelativeLayout.BELOW, 0);
                layoutParams.width =ViewGroup.LayoutParams.WRAP_CONTENT;
                bottomButtonBar.setLayoutParams(layoutParams);
            } catch (Throwable throwable) {
                AppLog.error("FragmentCamera", "showLocalDrvingTrackMode");
            }
        }
    }

    /**
     * bottomPanel2 is hidden in both branches. Only the option layout follows the argument.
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


    private void onCameraConnected(boolean bSuccess) {
        if (AppLog.isLoggable()) {
            AppLog.info("FragmentCamera", "onCameraConnected bSuccess=" + bSuccess);
        }

        // Controls are always disabled here, even on success. They are enabled only by
        // onCameraVideoConnected, once video is actually up.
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
        // For an intelligence camera, an AP description is built from the connected camera and
        // shown through j701Fragment. cameraManager.getCamera() must be non-null at this point. A
        // non-empty password also marks the AP as encrypted.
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

        // On success the recording and pause flags are reset and the Wi-Fi error is cleared. A
        // firmware update is checked only for cameras that are not intelligence cameras.
        if (bSuccess) {
            isPaused = false;
            connectionRequested = false;
            if (currentCamera != null) {
                currentCamera.connectCameraWifiError = 0;
            }
            setCameraName(cameraManager.getCamera().getCameraName());

            DrApplication.getInstance().startLiveSession(CameraStatusRefresher.RefreshType.CAMERA);

            handleCameraLogin();

            if(!DrApplication.getInstance().isCurrentCameraIntelligence()) {
                checkFwUpdate();
            }

        } else {

            isCarDvrMode = false;

            DrApplication.getInstance().clearProcessBindNetWork();

            try {


                if (hostActivity != null) {
                    setCameraName(hostActivity.getString(R.string.ID_360_camera_name));
                }

                // This undoes the keep-screen-on flag set in showEmptyCarCards.
                if (hostActivity != null && hostActivity.getWindow() != null) {
                    hostActivity.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }

                setOnlineVideoCount(0);

            } catch (Exception ex) {
                AppLog.warnWithTrace("FragmentCamera", "onCameraConnected", ex);
            }
        }
    }

    @Override
    public void onStart2() {
        setConnectState(ConnectState.CONNECT_CAMERA_VIDEO);
    }

    private Runnable hideRunnable;


    private void onCameraVideoConnected() {
        AppLog.warn("FragmentCamera", "1414onCameraVideoConnected isNeedAutoRecTrafficVideo = "+ hasPendingFlag
                +" isVideoRecording = " + connectionRequested
                +" isTakePhotoDoing = " + isPaused);

        // Controls are enabled only when neither flag is set. Otherwise the page keeps what
        // onCameraConnected disabled.
        if (!connectionRequested && !isPaused) {

            isCameraConnected = true;
            setCaptureButtonsEnabled(true);

            setVideoButtonsEnabled(true);
            setPhotoButtonsEnabled(true);
            setControlsEnabled(true);
            setConnectState(ConnectState.HIDEN);
            hideTakePhotoLoading();
            hideRecordTime();

            // The pending flag is used once: the trim page opens and the flag is cleared. Without
            // it, hideRunnable runs if set.
            if (hasPendingFlag) {
                prepareTrimVideoPage(true);
                hasPendingFlag = false;
            } else {
                if(hideRunnable != null) {
                    hideRunnable.run();
                }
            }

            if (!isInitialized2) {
                showHintView();
            }
            notifyRtspPlaySuccess();
            applyOrientation(true);
            showUserGuideIfNeed();

            // When checkBox exists, the report waits 600 ms on that view's queue. Otherwise it is
            // sent at once.
            if (checkBox != null) {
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

    private void setConnectState(ConnectState state) {
        // Repeating the current state does nothing. The state is stored before the view checks
        // below.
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

        // UNKNOWN falls through with show false. CONNECT_CAMERA_FAIL leaves the current page
        // unchanged.
        boolean show = false;
        switch (state) {
            case CONNECT_CAMERA_ING:
                show = true;
                setConnectAnimation(true);
                switchCameraPage(CameraPageState.CameraPage_ID_Connecting);
                setConnectStateText(hostActivity.getString(R.string.ID_ConnectingToCamera));
                setCameraName(hostActivity.getString(R.string.ID_Camera_Connecting));
                if(cameraLayout != null) {
                    cameraLayout.setVisibility(View.GONE);
                }
                break;
            case CONNECT_CAMERA_FAIL:
                show = true;
                setConnectStateText("");
                break;
            case CONNECT_CAMERA_VIDEO:
                show = true;
                setConnectAnimation(true);
                switchCameraPage(CameraPageState.CameraPage_ID_Connected);
                setConnectStateText(hostActivity.getString(R.string.ID_connect_camera_video));
                break;
            case HIDEN:
                show = false;
                setConnectAnimation(false);
                switchCameraPage(CameraPageState.CameraPage_ID_Connected);

        }

        // The layout listener on playerView is attached only while the progress bar is shown, and
        // removed when it is hidden.
        if (show) {
            connectProgressBar.setVisibility(View.VISIBLE);
            playerView.addOnLayoutChangeListener(layoutChangeListener);
        } else {
            connectProgressBar.setVisibility(View.GONE);
            playerView.removeOnLayoutChangeListener(layoutChangeListener);
        }
    }

    /**
     * HIDEN means the progress bar is hidden and the page is Connected.
     */
    enum ConnectState {
        UNKNOWN,
        CONNECT_CAMERA_ING,
        CONNECT_CAMERA_FAIL,
        CONNECT_CAMERA_VIDEO,
        HIDEN
    }

    static class IntTriple {
        private int first;
        private int second;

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

        private int third;
    }


    enum CameraPageState {
        CameraPage_ID_Unconnect,
        CameraPage_ID_Connecting,
        CameraPage_ID_Connected,
        CameraPage_ID_Connected_fake;
    }

    private View cameraLayout;
    private TextView cameraNameText;
    private CheckBox autoRecCheckBox;

    private View backButton;

    private View recordTipView;
    private View landscapeAlbumButton;

    private View fullscreenButton;
    private CameraSettingDialog cameraDialog;

    interface StringCallback {
        void onResult(String str);
    }

    private com.qihoo.drive.DualNetwork.NetServiceHelper dualNetworkHelper;

}
