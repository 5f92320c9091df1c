package com.qihoo.drive;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.qihoo.drive.DrAccount.AccountManager;
import com.qihoo.dr.camera.CameraSwitch;
import com.qihoo.dr.camera.DownloadListener;
import com.qihoo.dr.connector.ProgressListener;
import com.qihoo.dr.player.QHVCPlayerLiveView;
import com.qihoo.dr.pojo.BaseResponse;
import com.qihoo.dr.pojo.Camera;
import com.qihoo.dr.pojo.CameraAP;
import com.qihoo.dr.pojo.CameraModel;
import com.qihoo.dr.pojo.CameraNoPasswordList;
import com.qihoo.dr.pojo.ErrorResponse;
import com.qihoo.dr.pojo.GPSInfo;
import com.qihoo.dr.pojo.MyCameraList;
import com.qihoo.dr.utils.Analytics;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.DensityUtils;
import com.qihoo.dr.utils.DeviceUtils2;
import com.qihoo.dr.utils.DialogUtils;
import com.qihoo.dr.utils.DirectoryConfig;
import com.qihoo.dr.utils.ImageUtil;
import com.qihoo.dr.utils.LocationHelper;
import com.qihoo.dr.utils.ui.FullScreenHelper;
import com.qihoo.dr.utils.ui.LazyFragment;
import com.qihoo.dr.utils.ui.TextLoadingDialog;
import com.qihoo.seat.childseatlib.manager.SeatBleControlManager;
import com.qihoo.seat.main.manager.DeviceManager;
import com.qihoo.seat.main.parser.bound.BoundDeviceItem;
import com.qihoo.seat.main.ui.adapter.BoundDeviceListAdapter;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FragmentCamera extends LazyFragment implements View.OnClickListener, DownloadListener,
        CameraCallback, LocationHelper.LocationCallback {
    private CameraViewHelper viewHelper;
    private FragmentCameraUnConnect mUnConnectFragment;
    private View connectingPage;
    private String cameraSsid;
    private QHVCPlayerLiveView playerView;
    Dialog confirmDialog;
    private CheckBox optionCheckBox;
    private View tipView;
    private View bottomView;
    private Runnable pendingRunnable;
    private View controlPanel;
    TextLoadingDialog loadingDialog;
    private CameraNoPasswordList mNoPasswordList;
    private Dialog mModifyPwdDialog;
    private CancelableTaskHolder cameraConnector;
    private boolean isPaused;
    private boolean isReconnecting;
    private Runnable hideRunnable;
    private String tempVideoPath;
    private String lastCameraSn;
    private boolean connectionRequested;
    Dialog secondaryDialog;
    private BanmaClient cameraManager;
    private FullScreenHelper progressDialog;
    private int captureSoundId;
    private TimerHandler handler = new TimerHandler(this);
    private boolean isInitialized2 = false;
    private boolean isCameraActive = false;
    private BaseCarDvrActivity hostActivity = null;
    private Context appContext = null;
    private SoundPool soundPool = null; //拍照提示声音
    private boolean isCapturing = false;
    private CameraPageState cameraPageId = CameraPageState.CameraPage_ID_Unconnect;
    private boolean recordFlag = false;
    private String cameraPosition = "front";
    BroadcastReceiver mBanmaChejiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.warn("FragmentCamera", "mBanmaChejiReceiver onReceive");
            // The flag must be set before the refresh, which reads it.
            isBanmaChejiMode = true;
            refreshBanmaChejiMode();
        }
    };
    private BroadcastReceiver mCameraReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // While the j701 fragment is showing, this broadcast only hides it. Otherwise it is
            // handled as an AP change with no AP.
            if (j701Fragment != null && j701Fragment.isShowing()) {
                j701Fragment.hide();
            } else {
                onCameraApChanged((CameraAP) null);
            }
        }
    };
    private Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            // 8 is View.GONE.
            setControlsVisibility(8);
        }
    };
    private Dialog mPwdDialog = null;
    private Dialog errorDialog = null;
    private CameraConfirmDialog mConfirmDialog = null;

    public void showConfirmDialog(final CameraAP ap) {
        if (isNeedConfirmDlgShowing()) {
            AppLog.warn("FragmentCamera","showConformDlg CameraNeedConfirmDialog isShowing");
            return;
        }
        AppLog.warn("FragmentCamera","showConformDlg mActivity = " + hostActivity);
        final BaseCarDvrActivity context = hostActivity;
        if(context == null) return;
        // The dialog and its listeners are built once and reused while the field stays non-null.
        // It is cleared on OK or dismiss, so the next call rebuilds it with the new ap captured.
        if (mConfirmDialog == null) {
            mConfirmDialog = new CameraConfirmDialog(context) {
                @Override
                public void onClick(View v) {
                    int id = v.getId();
                    if (id == R.id.btnOK) {
                        dismiss();
                        try {
                            getActivityOK2().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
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
            // already null by then, so onToggle(false) runs only for close, cancel or other
            // dismissals.
            mConfirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    cancelPendingTask();
                    if (mConfirmDialog != null) {
                        mConfirmDialog = null;
                        onToggle(false);
                        try {
                            getActivityOK2().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        } catch (Throwable e) {
                            AppLog.warnWithTrace("FragmentCamera", "showConformDlg", e);
                        }
                    }
                }
            });
            // Cancelling ends the camera session and live stream. It also flags the AP so the
            // confirmation is not offered again for it, and cancel then dismisses, running the
            // listener above.
            mConfirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface paramAnonymousDialogInterface) {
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
                // Portrait is locked while the dialog is visible. Every close path sets the
                // orientation back to unspecified.
                getActivityOK2().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } catch (Throwable e) {
                AppLog.warnWithTrace("FragmentCamera", "showConformDlg", e);
            }
            // The SSID is the fallback label. A non-empty model name from the AP replaces it.
            String cameraName = cameraSsid;
            if(ap != null) {
                if (!TextUtils.isEmpty(ap.getModel())) {
                    cameraName = ap.getModel();
                }
            }
            mConfirmDialog.setCameraName(cameraName);
            mConfirmDialog.show();
        }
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
        // The camera is marked as notified before the intelligence check, so cameras that skip the
        // dialog are not asked again either.
        if (shouldNotifyModifyPassword(camera)) {
            mNoPasswordList.setNotifyModifyed(camera.getCameraName(), true);
            if (DrApplication.getInstance().isCurrentCameraIntelligence())
                return;
            mModifyPwdDialog = DialogUtils.twoButtonDialogWithTitle(getActivityOK2(),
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
     * This requires mNoPasswordList to be initialised and the camera to be a CameraSwitch,
     * otherwise the cast throws. The prompt is only raised once per camera name, for cameras with
     * an empty password whose switch is not enabled.
     */
    private boolean shouldNotifyModifyPassword(Camera camera) {
        return !mNoPasswordList.isNotifyModifyed(camera.getCameraName())
                && hasNoPassword(camera) && !((CameraSwitch) camera).isEnabled();
    }

    public void setNotifyModified(String paramString, boolean paramBoolean) {
        if (this.mNoPasswordList == null) {
            this.mNoPasswordList = new CameraNoPasswordList();
            this.mNoPasswordList.init();
        }
        this.mNoPasswordList.setNotifyModifyed(paramString, paramBoolean);
    }

    private boolean hasNoPassword(Camera camera) {
        String pwd;
        // A null camera counts as having no password. A null or empty string also counts.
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
        // The password dialog is offered only while connected. Otherwise a hint to connect first
        // is cached instead.
        if (isCameraConnected())
            new PasswordDialog(getActivityOK2(), new DialogInterface.OnClickListener() {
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
     * sendCommand talks to the camera, so it runs off the main thread. On success the new password
     * is stored in three places: the live camera object, the camera settings, and the per-user
     * saved camera list. The toast must be posted back to the UI thread. An exception is only
     * logged and shows no message.
     */
    public void setPassword(final String pwd){
        new Thread(new Runnable ()
        {
            @Override
            public void run() {
                try {
                    BaseResponse response = cameraManager.sendCommand(cameraManager.getCamera().getCameraName(), pwd);
                    final boolean result = response != null && BaseResponse.Result.Result_OK == response.getResultStatus();
                    if (result) {
                        cameraManager.getCamera().setCameraPassword(pwd);
                        cameraManager.setSettingsAsync(cameraManager.getCamera().getCameraID(), cameraManager.getCamera().getCameraName(), pwd);
                        MyCameraList.getInstance(getActivityOK2())
                                .setCameraPassword(cameraManager.getCamera().getCameraName(), pwd, AccountManager.getUserId());
                    }
                    getActivityOK2().runOnUiThread(new Runnable() {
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

    private void adjustDialogWidth(Dialog paramDialog) {
        Window localWindow = paramDialog.getWindow();
        WindowManager.LayoutParams localLayoutParams = localWindow.getAttributes();
        // The dialog is 260 dp wide and shifted 20 dp down from its gravity position.
        localLayoutParams.width = (int) DensityUtils.dp2px(hostActivity, 260.0F);
        localLayoutParams.y = (int) DensityUtils.dp2px(hostActivity, 20.0F);
        localWindow.setAttributes(localLayoutParams);
    }

    /**
     * Re-applies widths to every dialog that is still referenced. Without a host activity there is
     * no density to measure with, so nothing is changed.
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
     * The order decides who consumes Back. A running connection attempt is cancelled first, then a
     * photo in progress or the record tip swallows the key. Connecting or connected pages close
     * the camera, and the unconnected child fragment gets a chance before the host is asked.
     */
    public boolean handleBackPressed() {
        if (cameraConnector != null && cameraConnector.cancelTask()) {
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
     * Binding runs only after three gates in turn: the account is ready, location permission is
     * granted, and, inside a BaseCarDvrActivity, that activity's own permissions are granted.
     */
    private void checkGpsThenBind(final CameraModel model){
        runWhenAccountReady(new Runnable() {
            @Override
            public void run() {
                runAfterLocationPermission(R.string.need_gps_on_dlg_title_bluetooth, new Runnable() {
                    @Override
                    public void run() {
                        Activity activity = getActivityOK2();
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
     * A null model starts the add-device flow. A known model opens its seat view directly from sn,
     * mac and product name. The analytics event is sent in both cases.
     */
    private void openBoundDevice(CameraModel model){
        if(model == null){
            DeviceManager.addDevice(3, getActivityOK2());
        }else{
            BoundDeviceListAdapter adapter = new BoundDeviceListAdapter(getActivityOK2());
            BoundDeviceItem boundDeviceItem = new BoundDeviceItem();
            boundDeviceItem.setSn(model.getSn());
            boundDeviceItem.setMac(model.getMac());
            boundDeviceItem.setDeviceTitle(model.getProductName(getActivityOK2()));
            adapter.startSeatView(boundDeviceItem);
        }
        Analytics.StatAgentHelper.onEvent(this.getContext(), "connect_chair");
    }

    private void destroyKidSeat() {
        AppLog.warn("FragmentCamera", "destroyKidSeat");
        SeatBleControlManager.destroy(getActivityOK2());
    }

    enum CameraPageState {
        CameraPage_ID_Unconnect, CameraPage_ID_Connecting, CameraPage_ID_Connected, CameraPage_ID_Connected_fake;
    }
    /**
     * cancel2 expects handler and task to be set. It marks the task cancelled and drops the
     * pending run if it has not started yet.
     */
    class CancelableTask{
        private Handler handler;
        private Runnable task;
        private boolean cancelled;
        public void cancel2(){
            cancelled = true;
            handler.removeCallbacks(task);
        }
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
     * The fragment is held weakly so queued messages do not keep it alive. If it has been
     * collected, get() yields null, the call throws inside the try, and the message is only
     * logged.
     */
    private static class TimerHandler extends Handler {
        private final WeakReference<FragmentCamera> activityRef;
        public TimerHandler(FragmentCamera activity) {
            activityRef = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try{
                activityRef.get().hideLoadingMessage(msg);
            }catch (Exception e){
                AppLog.warnWithTrace("FragmentCamera","TimerHander msg="+msg.what,e);
            }
        }
    }

    enum ConnectState {
        UNKNOWN, // 初始无状态
        CONNECT_CAMERA_ING, // 连接行车仪中
        CONNECT_CAMERA_FAIL, // 连接行车仪失败
        CONNECT_CAMERA_VIDEO, // 启动行车仪视频
        HIDEN, // 隐藏页面
    }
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
         * The path is built once and cached, so the screenshot taken on the main thread in
         * onPreExecute and the existence check in takePhoto use the same file. The millisecond
         * part of the pattern keeps two shots within one second from sharing a name.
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
            // Recording controls are disabled for the duration of the capture. onPhotoTaken
            // re-enables them.
            updateRecordControls(false);
            if (isCapturing) {
                if (soundPool != null) {
                    // Plays the capture sound at full volume on both channels, once, at normal
                    // rate.
                    soundPool.play(captureSoundId, 1, 1, 1, 0, 1f);
                }
                AppLog.warn("soundPool", "Played capture sound");
            }
            try{
                // Without a ready camera connection the photo is taken as a screenshot of the live
                // view instead of being fetched from the camera.
                if(!cameraManager.isConnectionReady()){//如果没有实时浏览，则在主线程中截屏
                    String file = generateFilePath();
                    File f = new File(file);
                    // A file left at this path would make the polling in takePhoto succeed at
                    // once, so it is removed before the new screenshot is taken.
                    if(f.exists() && !f.delete()){
                        AppLog.error("FragmentCamera","TaskPhotoTask delete file error: "+file);
                    }
                    playerView.takeScreenshot(file);
                }
            } catch (Throwable e){
                AppLog.warnWithTrace("FragmentCamera","TaskPhotoTask pre",e);
            }
            // isPaused stays true from here until onPhotoTaken clears it.
            isPaused = true;
        }

        protected String takePhoto(Void... params) {
            try {
                String file = generateFilePath();
                boolean succeed = false;
                if(!cameraManager.isConnectionReady()){
                    if(null == file)
                        return null;
                    final File f = new File(file);
                    // wait for the screenshot taken on the main thread
                    int sleepSum = 10;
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
                    // When connected, the camera writes the photo to the file. The listener ties
                    // the transfer to this task's cancel state, so cancelling the AsyncTask also
                    // stops the download.
                    ErrorResponse resp = cameraManager.requestWithCallback(file, new ProgressListener() {
                        @Override
                        public boolean isCancelled2() {
                            return PhotoTask.this.isCancelled();
                        }
                        @Override
                        public void onProgress(long current2, long total2) {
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
                // GPS tags are written only into a photo that was actually produced. A failure
                // while writing them is logged and the photo is still returned.
                if (succeed) {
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

        protected void onPhotoTaken(String filePath) {
            isPaused = false;
            // Photo buttons come back only if the camera is still connected and active, so a
            // disconnect during capture leaves them disabled.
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
                    // An error code that maps to the generic unknown text is shown as the plain
                    // save-failed message instead.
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
         * AsyncTask calls this instead of onPostExecute when the task is cancelled, so
         * onPhotoTaken does not run in that case.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            Analytics.StatAgentHelper.onEventWithParam(appContext, "Download_Result", "Result", "fail");
        }
    }

    interface StringCallback{
        void onResult(String fileSizeStr);

    }

    public class MobileDataDialogTask implements Runnable {

        public Runnable afterAction;

        @Override
        public void run() {
            final Dialog dialog = DialogUtils.buttonTextDialog(getActivityOK2(),R.layout.common_dialog_confirm,
                    R.string.close_mobile_data_tips,new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            DeviceUtils2.openMobileDataSettings(getActivityOK2());
                            // The follow-up action is kept to run after the user comes back from
                            // the mobile data settings.
                            pendingRunnable=afterAction;
                        }
                    }, null,R.string.permissions_set_go);
            dialog.setCancelable(true);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    onToggle(false);
                }
            });
            dialog.show();
        }

    }

}
