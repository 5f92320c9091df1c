package com.qihoo.drive;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.qihoo.dr.camera.DownloadListener;
import com.qihoo.dr.env.CarBrandNames;
import com.qihoo.dr.player.QHVCPlayerLiveView;
import com.qihoo.dr.pojo.Camera;
import com.qihoo.dr.pojo.CameraAP;
import com.qihoo.dr.pojo.CameraFileInfo;
import com.qihoo.dr.pojo.GPSInfo;
import com.qihoo.dr.update.UpdateMgr;
import com.qihoo.dr.update.UpdateUtil;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.BroadcastUtils;
import com.qihoo.dr.utils.DialogUtils;
import com.qihoo.dr.utils.DirectoryConfig;
import com.qihoo.dr.utils.ImageUtil;
import com.qihoo.dr.utils.LocationHelper;
import com.qihoo.dr.utils.NetworkUtils;
import com.qihoo.dr.utils.PermissionHelper;
import com.qihoo.dr.utils.VideoLocationStore;
import com.qihoo.dr.utils.StatAgentHelper;
import com.qihoo.dr.utils.player.MediaInfo;
import com.qihoo.dr.utils.player.editor.MediaEditor;
import com.qihoo.dr.utils.player.d.MediaInfoReader;
import com.qihoo.dr.utils.ui.FullScreenDialogFragment;
import com.qihoo.dr.utils.ui.LazyFragment;
import com.qihoo.dr.videomask.LiveVideoMaskDataGetter;
import com.qihoo.dr.videomask.VideoMaskHelper;
import com.qihoo.dr.videomask.VideoMaskView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FragmentCamera extends LazyFragment implements View.OnClickListener, DownloadListener, CameraCallback, LocationHelper.LocationCallback {
    private TimerHandler handler = new TimerHandler(this);
    private CancelableTask cancelableTask;
    private CheckBox autoRecCheckBox;
    private CameraConfirmDialog mConfirmDialog = null;
    private TextView cameraNameText;
    private View controlPanel;
    private View bottomPanel;
    private View bottomBtnLayout;
    private CancelableTaskHolder cameraConnector;
    private boolean isInitialized2 = false;
    private OrientationEventListener orientationListener;
    private BanmaClient cameraManager;
    private BaseCarDvrActivity hostActivity = null;
    private boolean hasStarted;
    private boolean isPaused;
    private boolean isReconnecting;
    private Context appContext = null;
    private LiveVideoMaskDataGetter apStateListener;
    private View landscapeTakePhotoV2Button;
    private View hintView;
    private TextView messageView;
    private SoundPool soundPool = null;
    private int captureSoundId;
    private boolean isCapturing = false;
    private boolean isClosed = false;
    private boolean hasCheckedFw = false;
    private boolean hasCheckedUpdate = false;
    private AsyncTask<Void, IntTriple, IntTriple> apScanTask = null;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private QrScanHelper cameraCallback;
    private WlanSwitcherHelper cameraStateMonitor;
    private CameraWiFiChecker wifiHelper;
    private VideoEditHelper shareDialog;
    private LocationHelper countdownHelper;
    private CameraSession cameraSession;
    private MediaEditor mediaEditResult;
    Dialog confirmDialog;
    Dialog secondaryDialog;
    FullScreenDialogFragment ccDialog;
    /**
     * The mode flag is set before the dialog is shown, so the dialog code sees the new mode.
     */
    BroadcastReceiver banmaChejiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.warn("FragmentCamera", "mBanmaChejiReceiver onReceive");
            isBanmaChejiMode = true;
            showBanmaChejiDialog();
        }
    };
    private boolean isInitialized = false;
    private boolean isFirstConnect = false;
    private Runnable adRunnable = new Runnable() {
        @Override
        public void run() {
            hideHintView();
        }
    };
    private Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            setControlsVisibility(View.GONE);
        }
    };
    private Dialog timeoutDialog = null;
    private Dialog bindDialog = null;
    private Map<String, Activity> activityMap = new HashMap<String, Activity>();
    private String pendingSsid = null;
    private PasswordInputDialog passwordDialog;
    private Dialog mPwdDialog = null;
    private Dialog errorDialog = null;
    private String cameraSsid;
    private QHVCPlayerLiveView playerView;
    private FragmentCameraJ701 j701Fragment;
    private View connectingPage;
    private View jumpControls;
    private Camera currentCamera;
    private VideoMaskView apInfoFirst;
    private VideoMaskView apInfoSecond;
    private Runnable hideRunnable;
    private Runnable delayedTask;
    private Runnable doOnPauseRunnable;
    private Runnable pendingRunnable;

    enum CameraPageState {
        CameraPage_ID_Unconnect,
        CameraPage_ID_Connecting,
        CameraPage_ID_Connected,
        CameraPage_ID_Connected_fake
    }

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
     * With fullScreen the orientation is left free; otherwise it is locked to the current one. A
     * null configuration locks it without the sensor, and any other orientation value leaves the
     * request unchanged.
     */
    private void applyOrientation(boolean fullScreen) {
        if (fullScreen) {
            getActivityOK2().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            Configuration conf = getResources().getConfiguration();
            if (conf == null) {
                getActivityOK2().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
            } else if (conf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                getActivityOK2().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (conf.orientation == Configuration.ORIENTATION_PORTRAIT) {
                getActivityOK2().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    /**
     * Does nothing unless both mask views and their presenters exist. The mask data is copied from
     * the first presenter to the second before compressing, so the output carries the same mask.
     */
    private void trimVideo(String fileName) {
        if (apInfoSecond == null || apInfoSecond.getPresenter() == null || apInfoFirst == null || apInfoFirst.getPresenter() == null) {
            return;
        }

        final String inputFile = fileName;
        apInfoSecond.getPresenter().setMaskData(apInfoFirst.getPresenter().getMaskData());
        final MediaInfo mediaInfo = MediaInfoReader.getMediaInfo(inputFile);

        // Compresses the whole clip, from 0 to the file's duration. onSuccess hands on the output
        // file, while onFinish hands on the untouched input file.
        apInfoSecond.getPresenter().startCompressVideo(0L, mediaInfo.duration, fileName, true, new VideoMaskHelper.CompressListener() {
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

    private void showTrimProgress(int progress) {
        AppLog.warn("FragmentCamera", "onProgress progress = " + progress);
        // Progress text appears only while the loading view is up and for values 0 to 99, so 100
        // or a negative value never replaces the text.
        if (isTakePhotoLoading() && progress >= 0 && progress < 100) {
            showLoadingText(getString(R.string.trimming) + "\n" + progress + "%");
        }
    }

    private void startShareVideoPage(String fileName) {
        AppLog.warn("FragmentCamera", "startShareVideoCotentEditPage url = " + fileName);
        GPSInfo gpsInfo = DrApplication.getInstance().getLastGpsInfo();
        // Without a last known GPS fix the share page is not opened at all.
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
        // The location is stored under the file name, so the same path must be used when it is
        // read back.
        VideoLocationStore.setVideoLocation(appContext, fileName, gpsInfo.geoLat, gpsInfo.geoLng);
        intent.putExtra("ARG_IS_TRAFFIC", isReconnecting);
        startActivity(intent);
    }

    /**
     * Restores free orientation and re-enables the record controls before leaving for the share
     * page.
     */
    private void onMediaEditSuccess(final String fileName) {
        applyOrientation(true);
        setVideoButtonsEnabled(true);
        updateRecordControls(true);
        hideTakePhotoLoading();

        if (hostActivity != null){
            ImageUtil.updateGallery(hostActivity, fileName);
        }

        // While reconnecting, the content edit page opens directly. Otherwise the normal share
        // flow is used.
        if (isReconnecting) {
            startShareVideoPage(fileName);
        } else {
            shareCapturedMedia(fileName, false);
        }

        GPSInfo gpsInfo = DrApplication.getInstance().getLastGpsInfo();
        AppLog.warn("FragmentCamera", "mOnMediaEditorListenter onSuccess gpsInfo = " + gpsInfo + " outputPath = " + fileName);
        // The location is stored only when a fix exists. Without one the file keeps no location.
        if (gpsInfo != null) {
            VideoLocationStore.setVideoLocation(appContext, fileName, gpsInfo.geoLat, gpsInfo.geoLng);
        }
        AppLog.info("FragmentCamera", "VideoTrans onSuccess");
        StatAgentHelper.onEventWithParam(appContext, "Video", "Result", "success");
    }

    private void pauseLivePlayer() {
        if (mediaEditResult != null) {
            mediaEditResult.stop();
        }
    }

    private void openVideoPage(final String filename, GPSInfo gpsInfo, boolean isContentEdit) {
        if (isContentEdit) {
            VideoEditHelper.startShareVideoContentEditPage(filename, getActivityOK2(), "", "", ActivityMain.class.getName(), gpsInfo);
        } else {
            if (shareDialog == null) {
                shareDialog = new VideoEditHelper();
            }

            // J631 and J633 go to the trim-share page. Other models disconnect the camera only if
            // the edit activity started and no network is available.
            if (DrApplication.getInstance().isJ631Model() || DrApplication.getInstance().isJ633Model()) {
                shareDialog.startTrimShareVideoActivity(getActivityOK2(), filename, "", "", ActivityMain.class.getName(), gpsInfo, null, null, false);
            } else if (shareDialog.startVideoEditActivity(getActivityOK2(), filename, "", "", ActivityMain.class.getName(), gpsInfo, null, true, null, false)) {
                if (!NetworkUtils.isNetworkAvailable(getActivityOK2(), CarBrandNames.getNames())) {
                    DrApplication.getInstance().disconnectCamera(!NetworkUtils.isCarWifiEnabled());
                }
            }
        }
    }

    private void startTrimVideoPage(final String filename, final boolean isContentEdit) {
        final GPSInfo gpsInfo = DrApplication.getInstance().getLastGpsInfo();
        // With no cached fix, the fix is fetched on a worker thread and the page opens on the UI
        // thread. gpsInfo may still be null there.
        if (gpsInfo != null) {
            openVideoPage(filename, gpsInfo, isContentEdit);
        } else {
            showLoadingText(getString(R.string.camera_video_get_gps));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final GPSInfo gpsInfo = getGpsInfo();
                    AppLog.warn("FragmentCamera", "startTrimVideoPage gpsInfo = " + gpsInfo);
                    getActivityOK2().runOnUiThread(new Runnable() {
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

    @Override
    public void onLocated(GPSInfo gpsInfo) {
        AppLog.warn("FragmentCamera", "onLocationChanged gpsInfo = " + gpsInfo);
        // Becomes the app-wide last fix read by the share and trim pages.
        DrApplication.getInstance().setLastGpsInfo(gpsInfo);
    }

    public void setPreviewVisibility(int v) {
        if (controlPanel != null) {
            controlPanel.setVisibility(v);
        }
    }

    private QHVCPlayerLiveView getLivePlayer() {
        return playerView;
    }

    private void registerLifecycleCallbacks() {
        DrApplication.getInstance().registerActivityLifecycleCallbacks(activityCallbacks);
    }

    private void unregisterLifecycleCallbacks() {
        DrApplication.getInstance().unregisterActivityLifecycleCallbacks(activityCallbacks);
    }

    /**
     * True only while ActivityVideo is in activityMap, which the lifecycle callbacks keep keyed by
     * class name.
     */
    private boolean isVideoActivityOpen() {
        if (activityMap.containsKey(ActivityVideo.class.getName())) {
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        // hasStarted is set before teardown begins.
        hasStarted = true;
        disableVideoMask();
        currentCamera = null;

        // The camera connection is kept while ActivityVideo is open, so playback there is not cut
        // off.
        boolean needHoldConnect = isVideoActivityOpen();
        AppLog.warn("FragmentCamera", "onDestroyView mDoOnPauseRunnable = " + doOnPauseRunnable + " needHoldConnect = " + needHoldConnect);
        stopWifiChecking();
        DrApplication.getInstance().removeCameraConnectCallback(this);
        if (!needHoldConnect) {
            DrApplication.getInstance().disconnectCamera(true);
        }

        // The delayed pause work is removed from the queue and then run at once, so it happens
        // exactly once before the view is gone.
        if (doOnPauseRunnable != null) {
            mainHandler.removeCallbacks(doOnPauseRunnable);
            doOnPause2();
            doOnPauseRunnable = null;
        }

        super.onDestroyView();
        if (countdownHelper != null) {
            countdownHelper.destroy();
            countdownHelper = null;
        }

        unregisterCloseReceiver();

        if (bindDialog != null) {
            bindDialog.dismiss();
            bindDialog = null;
        }

        j701Fragment.hide();
        j701Fragment.destroyMap();

        unregisterCameraApReceiver();
        if (timeoutDialog != null) {
            timeoutDialog.dismiss();
            timeoutDialog = null;
        }

        BroadcastUtils.unregisterReceiver(getActivityOK2(), lianwangReceiver);
        unregisterLifecycleCallbacks();

        activityMap.clear();

        if (cameraCallback != null) {
            cameraCallback.unregisterReceivers();
        }
        releaseSoundPool();
        unregisterBanmaReceiver();
        stopRecordAnimator();
        releaseDualNetwork();
    }

    private void releaseSoundPool() {
        // Any failure in unload or release is only logged, so teardown goes on.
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

    public void openVideoPlayback(CameraAP ap) {
        // Returns early if the online video dialog already exists or the camera is not connected.
        if (isOnlineVideoShowing()) {
            return;
        }
        if (!DrApplication.getInstance().getCameraController().isConnected()) {
            return;
        }
        // Reconnecting is paused before the camera is switched to playback mode.
        pauseReconnectingTask();
        DrApplication.getInstance().setCameraMode(CameraController.Mode.VIDEO_PLAYBACK);
        if (ccDialog == null) {
            // Models that support the video activity open ActivityVideo instead. ccDialog stays
            // null for them.
            if (cameraSession.getModelConfig().supportsVideoActivity()) {
                startActivity(new Intent(appContext, ActivityVideo.class));
                return;
            }
            ccDialog = new OnlineVideoDialog();
            ccDialog.setDismissListener(new FullScreenDialogFragment.OnDismissListener() {
                @Override
                public void onDialogDismissed(FullScreenDialogFragment dialog) {
                    // Clears the field and refreshes the page only on the first dismiss call.
                    if (ccDialog != null) {
                        ccDialog = null;
                        refreshCameraPage();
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
        final String photoDir = DirectoryConfig.getInstance().getPhotoDir();
        // Any earlier scan is cancelled, so only the latest one updates the counts.
        if (apScanTask != null) {
            apScanTask.cancel(true);
            apScanTask = null;
        }
        apScanTask = new AsyncTask<Void, IntTriple, IntTriple>() {
            @Override
            protected IntTriple doInBackground(Void... voids) {
                // first holds the camera video count, second the local .jpg count and third the
                // camera photo count. All stay 0 when nothing is read.
                IntTriple counts = new IntTriple();
                CameraFileInfo info = getCameraFileInfo();
                if (info != null) {
                    counts.setFirst(info.getTotalVideo());
                    counts.setThird(info.getTotalPhoto());
                }
                DrApplication.getInstance();
                // The local photo directory is not scanned while local photos are hidden.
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
        apScanTask.execute(new Void[0]);
    }

    private CameraFileInfo getCameraFileInfo() {
        if (!DrApplication.getInstance().getCameraController().isConnected()) {
            return null;
        }
        CameraFileInfo info = null;
        // An exception while reading is treated like no info, and the counts stay 0.
        try {
            info = DrApplication.getInstance().getCameraController().getFileInfo();
        } catch (Exception e) {
            // treated as no file info
        }
        if (info != null) {
            return info;
        }
        return null;
    }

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
            // Names are lower-cased before matching, so "A.JPG" counts for ".jpg". The suffix
            // itself must be given in lower case. Subdirectories are neither counted nor searched.
            if (!file.isDirectory() && file.getName().toLowerCase().endsWith(suffix)) {
                count++;
            }
        }
        return count;
    }

    /**
     * The connection is checked again when results arrive. If it was lost, both counts show 0. The
     * photo count adds local and camera photos, for example 3 local and 5 on the camera show 8.
     */
    private void updateFileCounts(IntTriple counts) {
        setOnlineVideoCount(DrApplication.getInstance().getCameraController().isConnected() ? counts.getFirst() : 0);
        setLocalPhotoCount(DrApplication.getInstance().getCameraController().isConnected() ? counts.getSecond() + counts.getThird() : 0);
    }

    private void checkFirmwareUpdate() {
        try {
            final UpdateMgr updateMgr = DrApplication.getInstance().getUpdateMgr();
            updateMgr.queryFirmwareUpdate(cameraSession.getCameraVersion(), new UpdateMgr.CheckCallback() {
                @Override
                public void onChecked(boolean hasUpdate) {
                    // The update tip is shown on every positive check, but the dialog only once
                    // per fragment instance.
                    if (hasUpdate) {
                        setPreviewVisibility(View.VISIBLE);
                        if (cameraManager != null) {
                            cameraManager.showFirmwareUpdateTip(true);
                        }
                        if (!hasCheckedUpdate) {
                            hasCheckedUpdate = true;
                            updateMgr.showFirmwareUpdateDialog(hostActivity);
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
            updateMgr.queryAppUpdate(new UpdateMgr.CheckCallback() {
                @Override
                public void onChecked(boolean hasUpdate) {
                    if (hasUpdate) {
                        setPreviewVisibility(View.VISIBLE);
                        if (cameraManager != null) {
                            cameraManager.showAppUpdateTip(true);
                        }
                        // hasCheckedFw limits the app update dialog to one showing. While it is
                        // shown, the firmware check runs only if the user confirms a FwUpdate.
                        if (!hasCheckedFw) {
                            hasCheckedFw = true;
                            updateMgr.showAppUpdateDialog(hostActivity, new UpdateMgr.DialogCallback() {
                                @Override
                                public void onResult(UpdateDialog.UpdateType type, boolean confirmed) {
                                    if (confirmed && type == UpdateDialog.UpdateType.FwUpdate) {
                                        checkFirmwareUpdate();
                                    }
                                }
                            });
                            return;
                        }
                    }
                    // Reached when there is no app update or the dialog was already shown once.
                    checkFirmwareUpdate();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopMediaSession() {
        UpdateUtil.cancelUpdate();
    }

    private void setPendingUrl(String hotspotSsid) {
        pendingSsid = hotspotSsid;
    }

    private boolean hasPermission() {
        // False when there is no monitor. Otherwise it is whatever tryEnableWifi returns.
        if (cameraStateMonitor != null) {
            return cameraStateMonitor.tryEnableWifi();
        }
        return false;
    }

    private void showWifiSettingsDialog(int tipRes) {
        // This dialog and the security permission dialog share mPwdDialog, so while either one
        // shows, the other is not opened.
        if (mPwdDialog != null && mPwdDialog.isShowing()) {
            return;
        }

        // Zero or a negative value selects the default tip text.
        if (tipRes <= 0) {
            tipRes = R.string.dlg_froget_wifi_config_tips;
        }

        mPwdDialog = DialogUtils.confirm(getActivityOK2(), tipRes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    getActivityOK2().startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                } catch (Throwable throwable) {
                    AppLog.warnWithTrace("FragmentCamera", "startActivity ACTION_WIFI_SETTINGS", throwable);
                }
                dialog.dismiss();
            }
        });
        // Dismiss and cancel both reset the page to unconnected and free the field, so the next
        // request can show a dialog.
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

    private void showSecurityPermissionDialog() {
        if (mPwdDialog != null && mPwdDialog.isShowing()) {
            return;
        }

        mPwdDialog = DialogUtils.buttonTextDialog(getActivityOK2(), R.layout.common_dialog_confirm,
                R.string.dlg_connect_wifi_need_security_permissions,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionHelper.gotoPermissionSettings(getActivityOK2());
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

    private void onCameraModelChecked(String ssid, CameraAP ca) {
        // Model names are compared case-insensitively. J511 and J511C start a scan with no SSID,
        // and every other value, including an empty one, asks for a password.
        if (!TextUtils.isEmpty(ssid)
                && (ssid.compareToIgnoreCase("J501") == 0 || ssid.compareToIgnoreCase("J521") == 0
                || ssid.compareToIgnoreCase("J501C") == 0 || ssid.compareToIgnoreCase("J521P") == 0
                || ssid.compareToIgnoreCase("J631") == 0 || ssid.compareToIgnoreCase("J632") == 0 || ssid.compareToIgnoreCase("J633") == 0)) {
            showInputPasswordDialog(ca);
        } else if (!TextUtils.isEmpty(ssid) && (ssid.compareToIgnoreCase("J701") == 0)) {
            showInputPasswordDialog(ca);
        } else if (!TextUtils.isEmpty(ssid) && (ssid.compareToIgnoreCase("J511") == 0 || ssid.compareToIgnoreCase("J511C") == 0)) {
            if (cameraCallback != null) {
                cameraCallback.scanWithSsid((String) null);
            }
        } else {
            showInputPasswordDialog(ca);
        }
    }

    private void showPasswordErrorDialog(final CameraAP ca) {
        AppLog.warn("FragmentCamera", "showErrorPasswordConfirmDlg cameraAP = " + ca);
        // The toggle is turned off before any dialog is chosen.
        onToggle(false);
        if (ca != null && hostActivity != null) {
            if (ca.isFromQRScan) {
                showWifiSettingsDialog(R.string.dlg_froget_wifi_config_tips2);
            } else {
                // The error flag is cleared once it has been handled, so a later failure for the
                // same AP reaches the password error path.
                if (ca.connectCameraWifiError == 1) {
                    ca.connectCameraWifiError = 0;
                    showWifiSettingsDialog(0);
                } else {
                    // Android 10 (API 29): ask the user to connect manually
                    if (Build.VERSION.SDK_INT == 29) {
                        showWifiSettingsDialog(R.string.connect_camera_wifi_fail_need_manual_connect);
                    } else {
                        errorDialog = DialogUtils.confirm(hostActivity, R.string.dialog_password_error_message, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Retry runs the model check again with the stored cameraSsid, not
                                // the AP's own SSID.
                                onCameraModelChecked(cameraSsid, ca);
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

    private void showInputPasswordDialog(final CameraAP ca) {
        passwordDialog = new PasswordInputDialog(appContext, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Any failure while reading the password or connecting is only logged. The dialog
                // is dismissed only after connectToCamera returns.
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
        // The title comes from the AP's SSID, and the model comes from cameraSsid.
        if (ca != null) {
            passwordDialog.setDialogTitle(ca.getSSID());
        }
        passwordDialog.setDeviceModel(cameraSsid);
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
        // The reference is cleared after cancelling, so a second call does nothing.
        if (cancelableTask != null) {
            cancelableTask.cancel2();
            cancelableTask = null;
        }
    }

    enum ConnectState {
        UNKNOWN,
        CONNECT_CAMERA_ING,
        CONNECT_CAMERA_FAIL,
        CONNECT_CAMERA_VIDEO,
        HIDEN
    }

    class CancelableTask {
        private Handler handler;
        private boolean cancelled;
        private Runnable task;

        public void cancel2() {
            // The flag is set before the callback is removed, so a run already in progress can see
            // it. handler and task must be set before this is called.
            cancelled = true;
            handler.removeCallbacks(task);
        }
    }
}
