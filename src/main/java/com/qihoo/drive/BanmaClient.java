/*
 * Keeps the current camera, its login session and the IConnector that talks to it, and routes
 * every camera command through that connector. The connector is picked during loginCamera: a
 * Camera511Connector when its device-info query succeeds, otherwise a LegacyConnector. Wi-Fi
 * joining is handed to one CameraConnector task at a time, replaced through resetConnectTask. The
 * loggingIn flag is shared between login, isConnected and onDisconnected, so a connection counts
 * as down and disconnects go unreported while a login runs. Lost connections reach the application
 * handler as message 4100 with "-2".
 */
package com.qihoo.drive;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import app.camera.firmware.LegacyConnector;
import com.qihoo.dr.camera.CameraSwitch;
import com.qihoo.dr.camera.DownloadFileTask;
import com.qihoo.dr.config.AppConfig;
import com.qihoo.dr.connector.IConnector;
import com.qihoo.dr.connector.ContextHolder;
import com.qihoo.dr.connector.LoginCallback;
import com.qihoo.dr.connector.ProgressListener;
import com.qihoo.dr.connector.dashcam.Camera511Connector;
import com.qihoo.dr.pojo.BanmaSettings;
import com.qihoo.dr.pojo.BaseResponse;
import com.qihoo.dr.pojo.Camera;
import com.qihoo.dr.pojo.CameraAP;
import com.qihoo.dr.pojo.CameraFileInfo;
import com.qihoo.dr.pojo.CameraModel;
import com.qihoo.dr.pojo.CameraSysStatus;
import com.qihoo.dr.pojo.Constants;
import com.qihoo.dr.pojo.DeviceInfo;
import com.qihoo.dr.pojo.ErrorResponse;
import com.qihoo.dr.pojo.LoginResponse;
import com.qihoo.dr.pojo.MyCameraList;
import com.qihoo.dr.pojo.RemoteControlResponse;
import com.qihoo.dr.pojo.VideoInfo;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.analytics.StatAgentHelper;

import java.util.Calendar;
import java.util.List;

/**
 * Holds the current camera, its login session and the connector used to talk to it.
 */
public class BanmaClient implements ContextHolder {

    /**
     * Used for the cloud camera store, the saved camera list, Wi-Fi monitors and analytics events.
     */
    private Context context;

    /**
     * Null means no camera; setting it to null through setCamera also disconnects and drops the
     * connector.
     */
    private Camera camera;

    /**
     * Must be non-empty for isConnected to be true; getSessionKey reads the camera's own session
     * instead of this field.
     */
    private String session;

    /**
     * Saved camera APs and their passwords, read by getCameraPassword and written in the
     * background by saveCameraPassword.
     */
    private CloudCameraStore cameraOperator;

    /**
     * Null until initConnector or a login fallback creates one, and again after setCamera(null);
     * many forwarding methods below call it without a null check, so they need a login first.
     */
    private IConnector connector;

    /**
     * Set for the whole of loginCamera and by setLoggingIn; while true, isConnected is false and
     * onDisconnected does nothing.
     */
    private boolean loggingIn = false;

    public IConnector getConnector() {
        return connector;
    }

    /**
     * Only R50 and J501 lead to LegacyConnector; every other listed model and any unknown model (i
     * = -1) get a Camera511Connector, so "J511C" (i = 4) gives Camera511Connector. A null model
     * throws in the String switch.
     */
    public static IConnector createConnectorByModel(String model) {
        AppLog.warn(TAG, "getIConnectorByModel model = " + model);

        int i = 3;

        switch (model) {
            case "R50":
                i = 0;
                break;
            case "J501":
                i = 1;
                break;
            case "J511":
                i = 2;
                break;
            case "J521":
                break;
            case "J501C":
                i = 5;
                break;
            case "J511C":
                i = 4;
                break;
            case "J521P":
                i = 6;
                break;
            case "J631":
                i = 7;
                break;
            case "J632":
                i = 8;
                break;
            case "J633":
                i = 9;
                break;
            case "J701":
                i = 10;
                break;
            default:
                i = -1;
                break;
        }
        return i == 0 || i == 1 ? new LegacyConnector() : new Camera511Connector();
    }


    public BanmaClient(Context context) {
        this.context = context;
        cameraOperator = new CloudCameraStore(context);
    }

    public final static String TAG = "CameraServiceMgr";

    @Override
    public Context getContext() {
        return this.context;
    }

    /**
     * In debug mode nothing is started and false is returned; otherwise the previous task is
     * stopped first so only one CameraConnector runs, and runnable goes to the new task.
     */
    public boolean connect(Handler handler, Runnable runnable) {
        if (AppConfig.debugMode) {
            return false;
        }
        resetConnectTask();
        connectTask = new CameraConnector(this, runnable);
        return connectTask.autoConnect(handler);
    }

    /**
     * Like connect but joins the given AP, and it is not skipped in debug mode.
     */
    public boolean connectAp(Handler handler, CameraAP cameraAP, Runnable runnable) {
        resetConnectTask();
        connectTask = new CameraConnector(this, runnable);
        return connectTask.manualConnect(handler, cameraAP);
    }

    private CameraConnector connectTask = null;

    /**
     * Does nothing when no connect task exists; the same holds for restartWifiTimeout and
     * cancelConnectTask.
     */
    public void stopWifiTimeout() {
        if (connectTask != null) {
            connectTask.stopConnectWifiTimer();
        }
    }

    public void restartWifiTimeout() {
        AppLog.warn(TAG, "restartWifiConnectTimeout mCameraConnector = " + connectTask);
        if (connectTask != null) {
            connectTask.startConnectWifiTimer();
        }
    }

    /**
     * Stops the task but keeps the reference, unlike resetConnectTask, which also clears it.
     */
    public void cancelConnectTask() {
        if (connectTask != null) {
            connectTask.stopConnect();
        }
    }

    /**
     * The old task gets stopConnect before it is dropped. Always returns true.
     */
    public boolean resetConnectTask() {
        if (connectTask != null) {
            connectTask.stopConnect();
            connectTask = null;
        }
        return true;
    }

    public boolean isConnected() {
        // A login in progress counts as not connected, even with a connector, session and camera all
        // set.
        if (loggingIn) {
            return false;
        }
        // Connected needs all three: a connector, a non-empty session and a camera.
        if (connector == null) {
            return false;
        } else if (session == null || session.equals("") || camera == null) {
            return false;
        }
        return true;
    }

    /**
     * Clearing the camera also disconnects and releases the connector through setCamera.
     */
    public void clearCamera() {
        setSession(null);
        setCamera(null);
    }

    public void setSession(String session) {
        this.session = session;
    }

    public String getSession() {
        return this.session;
    }

    /**
     * Ignored when no camera is set.
     */
    public void updateCameraSysStatus(CameraSysStatus cameraSysStatus) {
        if (camera != null) {
            camera.setCameraSysStatus(cameraSysStatus);
        }
    }

    public Camera getCamera() {
        return camera;
    }

    /** The session the connected camera's login gave, or null with no camera. */
    public String getSessionKey() {
        return camera == null ? null : camera.getSession();
    }

    /**
     * Whether the session's device is bound to the account: the connected camera's saved entry,
     * or, with no camera connected, the first saved device reachable remotely.
     */
    public boolean getState() {
        MyCameraList list = MyCameraList.getInstance(context);
        // With a camera, the saved entry is looked up by its serial number.
        CameraModel model = camera != null ? list.findCameraModelBySn(camera.getSn()) : list.findFirstCanRemote();
        return model != null && model.isBinded();
    }

    /** The same bound state as getState. */
    public boolean isBound() {
        return getState();
    }

    /** The password saved with the camera of this SSID at its last login, or null. */
    public String getCameraPassword(String ssid) {
        List<CameraAP> cameras = cameraOperator.getCameras();
        // A linear search; with duplicate SSIDs the first saved entry wins.
        if (cameras != null) {
            for (CameraAP ap : cameras) {
                if (ap.getSSID().equals(ssid)) {
                    return ap.getPassword();
                }
            }
        }
        return null;
    }

    public boolean supportsVideoMask() {
        return camera != null && camera.isSupportVideoMask();
    }

    public boolean supportsLocalGpsTrack() {
        return camera != null && camera.isSupportLocalGPSTrack();
    }

    /**
     * A non-null camera leaves the connector as it is; null disconnects it and drops it, so the
     * next login builds a new one.
     */
    public void setCamera(Camera camera) {
        this.camera = camera;
        if (this.camera != null) {
            AppLog.warn(TAG, "setCamera camera = " + this.camera.toString());
            AppLog.warn(TAG, "setCamera camera model = " + this.camera.getModel());
        }

        if (camera == null && this.connector != null) {
            this.connector.disconnect();
            this.connector = null;
        }
    }

    public boolean unbindWifi() {
        // The login flag is cleared first so that later disconnects are reported again.
        setLoggingIn(false);
        return new CameraApMonitor(context).forgetAndReassociate();
    }

    public boolean forgetWifi(String ssid) {
        return new CameraApMonitor(context).removeSavedSsid(ssid);
    }

    /**
     * Disconnects but keeps the connector reference; any Throwable is logged, not rethrown.
     */
    public void uninit() {
        try {
            if (connector != null) {
                this.connector.disconnect();
            }
        } catch (Throwable e) {
            AppLog.warnWithTrace(TAG, "uninit", e);
        }
    }

    /**
     * The old connector is disconnected before being replaced; the new one uses the application's
     * HTTP client and this object as its context holder.
     */
    public void initConnector() {
        uninit();

        connector = new Camera511Connector();

        connector.initialize(DrApplication.getInstance().getHttpClient(), this);
    }

    /**
     * Fills cameraSwitch from the device info, then logs in. Non-J501 SSIDs try Camera511Connector
     * first. J501 SSIDs, a null device info or a non-OK result fall back to LegacyConnector. The
     * login flag is set only while the login runs.
     */
    public LoginResponse loginCamera(CameraSwitch cameraSwitch, String password, CameraAP cameraAP, LoginCallback loginCallback) {
        loggingIn = true;
        try {
            return doLoginCamera(cameraSwitch, password, cameraAP, loginCallback);
        } finally {
            loggingIn = false;
        }
    }

    private LoginResponse doLoginCamera(CameraSwitch cameraSwitch, String password, CameraAP cameraAP, LoginCallback loginCallback) {
        com.qihoo.drive.DrAccount.AccountManager am = com.qihoo.drive.DrAccount.AccountManager.getInstance();
        // The account qid rides on cameraSwitch only when an account is logged in.
        if (am != null && am.isLoggedIn()) {
            cameraSwitch.qidFromApp = am.getQid();
        }

        AppLog.warn(TAG, "loginCamera start BuildConfig.SUPPORT_J511 = true currentThread = " + Thread.currentThread());
        // J501 SSIDs skip the device-info query and go straight to the legacy fallback below.
        if (!DisplayStrings.isJ501Ssid(cameraSwitch.getCameraID())) {

            AppLog.warn(TAG, "loginCamera !DrConstants.isJ501Ssid(camera.getCameraID())");
            DeviceInfo info = null;


            // A fresh Camera511Connector for every login attempt.
            initConnector();
            info = connector.getDeviceInfo(cameraSwitch);
            if (info != null && info.getResultStatus().equals(BaseResponse.Result.Result_OK)) {
                // Empty MAC, SN, Bluetooth status and IMEI keep the values already in
                // cameraSwitch; the fields after them are copied as they are, even when empty.
                if (!TextUtils.isEmpty(info.MAC)) {
                    cameraSwitch.setMAC(info.MAC);
                }
                if (!TextUtils.isEmpty(info.SN)) {
                    cameraSwitch.setSn(info.SN);
                }
                if (!TextUtils.isEmpty(info.bt_status)) {
                    cameraSwitch.setBluetoothStatus(info.bt_status);
                }
                if (!TextUtils.isEmpty(info.IMEI)) {
                    cameraSwitch.setImei(info.IMEI);
                }
                cameraSwitch.setPowerOn(info.rear_tips);
                cameraSwitch.gpsState = info.gps_status;
                cameraSwitch.edogState = info.edog_status;
                cameraSwitch.edogVer = info.edog_version;
                cameraSwitch.edogType = info.edog_type;

                cameraSwitch.protocol_ver = info.protocol_ver;
                cameraSwitch.need_bind = info.need_bind;
                cameraSwitch.capture_video = info.capture_video;
                cameraSwitch.capture_photo = info.capture_photo;
                cameraSwitch.product_type = info.product_type;
                cameraSwitch.rear_video = info.rear_video;

                cameraSwitch.ICCID = info.ICCID;
                cameraSwitch.SIM_status = info.SIM_status;
                cameraSwitch.timelapse = info.timelapse;
                cameraSwitch.gyrogps = info.gyrogps;
                cameraSwitch.rtdata = info.rtdata;
                cameraSwitch.local_gpstrack = info.local_gpstrack;
                cameraSwitch.rtsp_switch = info.rtsp_switch;

                // The firmware-upgrade flag is copied only for intelligence cameras.
                if (DrApplication.getInstance().isIntelligenceCamera(cameraSwitch.getModel(), cameraSwitch.product_type)) {
                    cameraSwitch.support_fw_upgrade = info.support_fw_upgrade;
                }

                cameraSwitch.setVerCode(info.version_code);
                // The model comes from product_ver and is also written to cameraAP when one is
                // given.
                cameraSwitch.setModel(info.product_ver);

                if (cameraAP != null) {
                    cameraAP.setModel(info.product_ver);
                }

                // The login result is returned as it is; a failed login here does not fall back,
                // only a failed or non-OK device-info query does.
                return connector.login(cameraSwitch, password, true, loginCallback);
            }

        }
        // fall back to the legacy connector
        if (connector != null) {
            this.connector.disconnect();
        }
        connector = new LegacyConnector();
        connector.initialize(DrApplication.getInstance().getHttpClient(), this);
        return connector.login(cameraSwitch, password, true, loginCallback);
    }

    public CameraSysStatus getCameraSysStatus(Constants.PAGE page) {
        // Needs a connector; the call is not null-checked.
        return connector.getSysStatus(page);
    }

    public RemoteControlResponse sendRemoteControl(Constants.RemoteControlAction nextAction) {
        if (connector == null) {
            return null;
        }
        return connector.sendRemoteControl(nextAction);
    }

    RemoteControlResponse sendRemoteControls(List<String> names, List<String> vals) {
        if (connector == null) {
            return null;
        }
        return connector.sendRemoteControlLists(names, vals);
    }

    /**
     * Deletion goes through the same remote-control list call, so it also returns null with no
     * connector.
     */
    public RemoteControlResponse deleteVideos(List<String> names, List<String> vals) {
        return sendRemoteControls(names, vals);
    }

    /** The camera's video lists, or null with no connector. */
    public VideoApi getVideoApi() {
        return connector == null ? null : new VideoApi(connector);
    }

    /**
     * The video lists by the page types of VideoOnlinePagerAdapter: 1 front loop, 2 front
     * emergency, 3 front BT, 4 rear loop, 5 rear emergency, 6 front and 7 rear time-lapse.
     */
    public static class VideoApi {
        /**
         * Captured at creation; if a later login replaces the client's connector, this VideoApi
         * keeps using the old one.
         */
        private final IConnector connector;

        VideoApi(IConnector connector) {
            this.connector = connector;
        }

        /**
         * startId, startIndex and count go to the connector unchanged; the other list methods do
         * the same.
         */
        public VideoInfo getDefaultVideos(String startId, int startIndex, int count) {
            return connector.getLoopVideoList(startId, startIndex, count);
        }

        public VideoInfo getType2Videos(String startId, int startIndex, int count) {
            return connector.getEventVideoList(startId, startIndex, count);
        }

        public VideoInfo getType3Videos(String startId, int startIndex, int count) {
            return connector.getCollisionVideoList(startId, startIndex, count);
        }

        public VideoInfo getType4Videos(String startId, int startIndex, int count) {
            return connector.getRearLoopVideoList(startId, startIndex, count);
        }

        public VideoInfo getType5Videos(String startId, int startIndex, int count) {
            return connector.getRearEventVideoList(startId, startIndex, count);
        }

        public VideoInfo getType6Videos(String startId, int startIndex, int count) {
            return connector.getParkVideoList(startId, startIndex, count);
        }

        public VideoInfo getType7Videos(String startId, int startIndex, int count) {
            return connector.getTimelapseList(startId, startIndex, count);
        }
    }

    /**
     * This method and the forwarders down to getBanmaSettings need a connector, as none check for
     * null.
     */
    public CameraFileInfo getCameraFileInfo() {
        return connector.getFileInfo();
    }

    public VideoInfo getVideoInfo(String fileType, int offset, int limit) {
        return connector.getVideoList(fileType, offset, limit);
    }

    public BaseResponse syncTime(Calendar calendar) {
        return connector.setTime(calendar);
    }

    BaseResponse setApPassword(String setting, String value) {
        return connector.setApPassword(setting, value);
    }

    BaseResponse connectStation(String cmd, String val0, String val1) {
        return connector.connectStation(cmd, val0, val1);
    }

    BanmaSettings getBanmaSettings() {
        return connector.getBanmaSettings();
    }

    public boolean saveCameraPassword(final String name, final String settingItem, final String settingItemValue) {
        // The save runs on an AsyncTask and its result is discarded, so true is returned before
        // the save finishes, whatever its outcome.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return cameraOperator.saveCloudCamera(name, settingItem, settingItemValue);
            }
        }.execute();
        return true;
    }

    public BaseResponse downloadFile(DownloadFileTask.MediaType2 mediaType,
                                     String remote,
                                     String local,
                                     ProgressListener listener) {
        // Video downloads are counted before the connector check, so an event is still recorded
        // when null is returned.
        if (mediaType == DownloadFileTask.MediaType2.VIDEO) {
            StatAgentHelper.onEvent(context, "Start_Download");
        }
        if (connector == null) {
            return null;
        }
        return connector.downloadFile(remote, local, listener);
    }

    /**
     * Always false in release mode. Otherwise it reports the connector's supportsTakePhoto.
     */
    public boolean supportsTakePhoto() {
        if (AppConfig.releaseMode) {
            return false;
        }
        return connector.supportsTakePhoto();
    }

    /**
     * Needs a connector, as it is not null-checked.
     */
    public ErrorResponse takePhoto(String keyVal, ProgressListener listener) {
        return connector.takePhoto(keyVal, listener);
    }

    void setLoggingIn(boolean loggingIn) {
        this.loggingIn = loggingIn;
    }

    boolean isLoggingIn() {
        return this.loggingIn;
    }

    public String resolveIp(String ip) {
        return null;
    }

    /**
     * Needs a non-null camera whenever a connector exists. The URL is the camera IP followed
     * directly by the connector's RTSP path.
     */
    public String getRtspUrl() {
        if (connector == null) {
            return null;
        }
        return "rtsp://" + getCamera().getIp() + connector.getRtspPath();
    }


    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private long lastConnectTime = 0;

    private long lastRefreshTime = 0;

    @Override
    public void onDisconnected() {
        AppLog.warn(TAG, "onDisconnected");
        // Disconnects during a login are not reported.
        if (isLoggingIn()) {
            return;
        }
        notifyDisconnected();
    }

    public static void notifyDisconnected() {
        Handler handler = DrApplication.getInstance().getHandler();
        if (handler != null) {
            // tell the application handler that the camera connection was lost
            Message msg = handler.obtainMessage();
            // 4100 is the same message the status refresher sends with camera error codes, and
            // "-2" is one of the codes it handles as a network error.
            msg.what = 4100;
            msg.obj = "-2";
            handler.sendMessage(msg);
        }
    }

    public void handleNetException() {
        AppLog.warn(TAG, "onNetConnectException");
        Camera cam = getCamera();
        // Without a camera, network errors are ignored.
        if (cam == null) {
            return;
        }
        CameraApMonitor monitor = new CameraApMonitor(getContext());
        String cameraName = cam.getName();
        boolean connected = monitor.isCurrentConnectedAp(context, cameraName);
        // If the phone is still on the AP named after the camera, the error is not reported as a
        // disconnect.
        if (connected) {
            return;
        }
        onDisconnected();
    }
}
