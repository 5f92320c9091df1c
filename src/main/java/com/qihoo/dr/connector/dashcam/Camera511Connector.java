/*
 * Connects an Android app to a dashcam over Wi-Fi. It implements IConnector by turning each
 * request into a command on one of three channels and parsing the camera's JSON replies into
 * response objects. initialize must run first to supply the HTTP client and the context holder.
 * login then points the command, stream and RTSP channels at the camera, stores the session token,
 * and records the camera IP and photo base URL that the listing, photo and download methods reuse.
 * The item names produced by getCameraSetting and getCameraSettingSupport are the keys that
 * setCommand and setSwitch translate back into camera parameters, and failures come back inside
 * response objects instead of being thrown.
 */
package com.qihoo.dr.connector.dashcam;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.qihoo.drive.ResolutionVersionUtils;
import com.qihoo.dr.connector.IConnector;
import com.qihoo.dr.connector.FirmwareUpdateListener;
import com.qihoo.dr.connector.FirmwareUploader;
import com.qihoo.dr.connector.LoginCallback;
import com.qihoo.dr.connector.j511.channel.ChannelCallback;
import com.qihoo.dr.connector.j511.channel.RtspCommandChannel;
import com.qihoo.dr.connector.j511.channel.StreamClient;
import com.qihoo.dr.connector.j511.channel.WifiCommandChannel;
import com.qihoo.dr.connector.j511.pojo.CurSetting;
import com.qihoo.dr.connector.j511.pojo.CurStatus;
import com.qihoo.dr.connector.j511.pojo.SupportSetting;
import com.qihoo.dr.connector.j511.response.CameraFileInfoParser;
import com.qihoo.dr.connector.j511.response.CommonResponseParser;
import com.qihoo.dr.connector.j511.response.DeviceInfoParser;
import com.qihoo.dr.connector.j511.response.LoginResponseParser;
import com.qihoo.dr.connector.j511.response.PhotoListParser;
import com.qihoo.dr.connector.j511.response.PhotoResultParser;
import com.qihoo.dr.connector.j511.response.RemoteControlParser;
import com.qihoo.dr.connector.j511.response.VideoListParser;
import com.qihoo.dr.error.ResponseException;
import com.qihoo.dr.pojo.BanmaSettings;
import com.qihoo.dr.pojo.BaseResponse;
import com.qihoo.dr.pojo.Camera;
import com.qihoo.dr.pojo.CameraFileInfo;
import com.qihoo.dr.pojo.CameraSetting;
import com.qihoo.dr.pojo.CameraSettingSupport;
import com.qihoo.dr.pojo.CameraSysStatus;
import com.qihoo.dr.pojo.Constants;
import com.qihoo.dr.pojo.DeviceInfo;
import com.qihoo.dr.pojo.ErrorResponse;
import com.qihoo.dr.pojo.FileResponse;
import com.qihoo.dr.pojo.LoginResponse;
import com.qihoo.dr.pojo.PhotoInfo;
import com.qihoo.dr.pojo.RemoteControlResponse;
import com.qihoo.dr.pojo.RtspData;
import com.qihoo.dr.pojo.VideoInfo;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.progress.ProgressClientFactory;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Each of the three channels is built with this object as its ChannelCallback, which is how a
 * channel's disconnect reaches onDisconnected here. Per-camera state lives in the fields: the
 * session token on the command channel, the camera IP, the photo URL, cached versions and the
 * cached settings support.
 */
public class Camera511Connector implements IConnector, ChannelCallback {
    /**
     * Set only by initialize. getWifiIp reads its Context and onDisconnected forwards to it, so
     * both need initialize to have run first.
     */
    private com.qihoo.dr.connector.ContextHolder listener;
    /**
     * Command channel, pointed at port 7878 in getDeviceInfo and login. Nearly every query and
     * setting call goes through it, and after a successful login it carries the session token
     * parsed from the login reply.
     */
    private WifiCommandChannel commandClient = new WifiCommandChannel(this);
    /**
     * Stream channel, pointed at port 8787 in login. Here it is opened only by ensureConnected for
     * firmware upload, and disconnect closes it.
     */
    private StreamClient streamClient = new StreamClient(this);
    /**
     * Declared as a WifiCommandChannel but built as an RtspCommandChannel and pointed at port 7879
     * in login. Only getRtspData queries it, and both LOGOUT and disconnect reset it.
     */
    private WifiCommandChannel rtspClient = new RtspCommandChannel(this);
    /**
     * Directory prefix that takePhoto uses when the camera's photo reply has an empty prefix.
     */
    private static String PHOTO_PATH_DEFAULT = "/tmp/SD0/DCIM";
    /**
     * Cache for getCameraSettingSupport; cleared at each login.
     */
    private CameraSettingSupport cameraSettingSupport = null;
    /**
     * Shared parser for the two settings methods. getSysStatus, getBanmaSettings and getRtspData
     * create their own Gson instead.
     */
    private Gson gson = new Gson();
    /**
     * Copy made in initialize. downloadFile wraps it with a progress listener on each request.
     */
    private OkHttpClient httpClient;
    /**
     * Filled by getDeviceInfo from fw_ver. login copies it into the LoginResponse when it is
     * non-empty, so calling getDeviceInfo before login lets this value replace the one in the
     * login reply.
     */
    private String firmwareVersion;
    /**
     * Filled by getDeviceInfo from product_ver. login puts it into the response's model when it is
     * non-empty.
     */
    private String productVersion;
    /**
     * Set only by a successful login and passed to every list parser, which receives null until
     * such a login has happened.
     */
    private String cameraIp;
    private String photoUrl;

    /**
     * Stores the context holder and a clone of the given client. OkHttp's clone is a shallow copy,
     * so timeouts or interceptors set later on this copy do not change the caller's client. Always
     * returns true.
     */
    @Override
    public boolean initialize(OkHttpClient httpClient, com.qihoo.dr.connector.ContextHolder listener) {
        this.listener = listener;
        this.httpClient = httpClient.clone();
        return true;
    }

    /**
     * Tears down the command channel, then the stream client, then the RTSP channel. Each step has
     * its own try block, so a Throwable from one is only logged and the others are still closed.
     * It never throws, and it leaves cameraIp, photoUrl and the settings cache as they are.
     */
    @Override
    public void disconnect() {
        try {
            if (commandClient != null) {
                commandClient.reset();
            }
        } catch (Throwable th) {
            AppLog.warnWithTrace("ConnectorService", "uninit", th);
        }
        try {
            if (this.streamClient != null) {
                this.streamClient.close();
            }
        } catch (Throwable th) {
            AppLog.warnWithTrace("ConnectorService", "uninit", th);
        }
        try {
            if (this.rtspClient != null) {
                this.rtspClient.reset();
            }
        } catch (Throwable th) {
            AppLog.warnWithTrace("ConnectorService", "uninit", th);
        }
    }

    /**
     * Calls connect() on the command channel on every use and returns its result. The query
     * methods check connection state through this, so a refused connect becomes a fail response
     * instead of a channel call.
     */
    private boolean isCommandConnected() {
        return this.commandClient.connect();
    }

    /**
     * Same gate for the RTSP channel, used only by getRtspData.
     */
    private boolean isRtspConnected() {
        return this.rtspClient.connect();
    }

    private String intToIp(int ipAddress) {
        return (0xFF & ipAddress) + "." + (0xFF & ipAddress >> 8) + "." + (0xFF & ipAddress >> 16) + "." + (0xFF & ipAddress >> 24);
    }

    /**
     * Returns the phone's own Wi-Fi address, or null when the WifiManager or its connection info
     * is unavailable. A Throwable from getConnectionInfo is printed and treated as missing info.
     * listener must already be set by initialize.
     */
    private String getWifiIp() {
        String result = null;
        WifiInfo info = null;
        WifiManager manager = (WifiManager) listener.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (manager == null) {
            return null;
        } else {
            try {
                info = manager.getConnectionInfo();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (info == null) {
                return null;
            }
            result = intToIp(info.getIpAddress());
        }
        return result;
    }

    /**
     * Makes sure the stream client is open before a firmware transfer. If it is already connected,
     * the phone's Wi-Fi address is resent as the "TCP" parameter only when model equals "J631",
     * ignoring case. Otherwise the address is always sent first and the stream connect is tried
     * afterwards. In the connected case model must not be null, because equalsIgnoreCase is called
     * on it. getWifiIp may pass null to sendTypedParam.
     */
    private boolean ensureConnected(String model) {
        if (this.streamClient.isConnected()) {
            if (model.equalsIgnoreCase("J631")) {
                this.commandClient.sendTypedParam("TCP", getWifiIp());
            }
            return true;
        }
        this.commandClient.sendTypedParam("TCP", getWifiIp());
        // On a failed connect the stream client is closed.
        if (!this.streamClient.connect()) {
            this.streamClient.close();
            return false;
        }
        return true;
    }

    /**
     * Points the command channel at the camera's IP on port 7878, then asks for device info and
     * parses it. Exceptions are mapped by handleException, and a failed connect returns a fail
     * response with code SOCKET_ERROR.
     */
    @Override
    public DeviceInfo getDeviceInfo(Camera camera) {
        this.commandClient.setAddress(camera.getIp(), 7878);
        try {
            if (isCommandConnected()) {
                // The parsed versions are stored before the result is returned, so a later login
                // can copy them into its response.
                DeviceInfo deviceInfo = new DeviceInfoParser().parseDeviceInfo(this.commandClient.getDeviceInfo());
                this.firmwareVersion = deviceInfo.fw_ver;
                this.productVersion = deviceInfo.product_ver;
                return deviceInfo;
            }
        } catch (Exception exception) {
            DeviceInfo deviceInfo = new DeviceInfo();
            handleException(exception, deviceInfo);
            return deviceInfo;
        }
        // Reached only when connect() returned false.
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setResultStatus(BaseResponse.Result.Result_Fail);
        deviceInfo.setErrorCode("SOCKET_ERROR");
        return deviceInfo;
    }


    /**
     * Starts a session. It clears the cached settings support, points all three channels at the
     * camera, sets the app's qid, sends the login query with callback passed through, and parses
     * the raw reply. Only an OK reply sets the command token and the IP-derived fields, so after a
     * failed login cameraIp and photoUrl keep their earlier values.
     */
    @Override
    public LoginResponse login(Camera camera, String password, boolean isAutoLogin, final LoginCallback callback) {

        // Cleared first so getCameraSettingSupport queries the newly logged-in camera instead of
        // returning the options of an earlier one.
        cameraSettingSupport = null;

        commandClient.setAddress(camera.getIp(), 7878);
        streamClient.setServer(camera.getIp(), 8787);
        rtspClient.setAddress(camera.getIp(), 7879);

        commandClient.setQid(camera.qidFromApp);

        if (isCommandConnected()) {
            try {
                // The returned string is the raw reply that LoginResponseParser reads, and it is
                // logged before parsing.
                String result = commandClient.sendQueryWithCallback(callback);

                AppLog.warn("ConnectorService", "loginCamera = " + result);

                LoginResponseParser parser = new LoginResponseParser();
                LoginResponse loginResponse = parser.parseLogin(result);

                if (loginResponse.getResultStatus().equals(BaseResponse.Result.Result_OK)) {
                    loginResponse.setCameraID(camera.getCameraID());
                    loginResponse.setCameraName(camera.getCameraName());
                    if (!TextUtils.isEmpty(firmwareVersion)) {
                        loginResponse.setFwVer(firmwareVersion);
                    }
                    if (!TextUtils.isEmpty(productVersion)) {
                        loginResponse.setModel(productVersion);
                    }
                    // The session string must be a decimal int. For example, session "12345" sets
                    // token 12345. Any other value makes Integer.parseInt throw
                    // NumberFormatException, which the catch below maps to UNKNOWN, and then
                    // cameraIp and photoUrl are not updated.
                    commandClient.setToken(Integer.parseInt(loginResponse.getSession()));

                    cameraIp = camera.getIp();
                    photoUrl = "http://" + cameraIp + ":9090";


                }
                return loginResponse;
            } catch (Exception exception) {
                LoginResponse loginResponse = new LoginResponse();
                handleException(exception, loginResponse);
                return loginResponse;
            }

        } else {
            // A refused connect sets only the error code SOCKET_ERROR. Unlike getDeviceInfo, it
            // does not set the result status here.
            LoginResponse loginResponse = new LoginResponse();
            loginResponse.setErrorCode("SOCKET_ERROR");
            return loginResponse;
        }
    }

    @Override
    public FirmwareUploader getFirmwareUploader() {
        // Each call returns a new FirmwareUpdater holding this connector.
        return new FirmwareUpdater(this);
    }

    /**
     * Sends a firmware image. The command channel must connect, and then ensureConnected must open
     * the stream client, in that order, before updateFirmware receives the stream client and the
     * listener. Returns -1 when either step fails; otherwise it returns whatever updateFirmware
     * returns.
     */
    public long uploadFile(String model, FileInputStream inputStream, String md5, long size, FirmwareUpdateListener updateListener, boolean isEdog) {
        if ((isCommandConnected()) && (ensureConnected(model))) {
            return this.commandClient.updateFirmware(model, inputStream, md5, size, this.streamClient, updateListener, isEdog);
        }
        return -1L;
    }

    /**
     * No connect step comes before this status query. A null reply gives Fail with UNKNOWN. Any
     * non-null reply is reported OK even if it is not valid JSON: a parse Throwable is only
     * logged, and battery and gps_positioning keep their defaults.
     */
    @Override
    public CameraSysStatus getSysStatus(Constants.PAGE page) {
        String result = this.commandClient.getStatus();
        CameraSysStatus cameraSysStatus = new CameraSysStatus();
        if (result == null) {
            cameraSysStatus.setResultStatus(BaseResponse.Result.Result_Fail);
            cameraSysStatus.setErrorCode("UNKNOWN");
        } else {
            cameraSysStatus.setResultStatus(BaseResponse.Result.Result_OK);
            try {
                Gson gson = new Gson();

                CurStatus curStatus = gson.fromJson(result, CurStatus.class);
                if (curStatus != null) {
                    cameraSysStatus.battery = curStatus.battery;
                    cameraSysStatus.gps_positioning = curStatus.gps_positioning;
                }
            } catch (Throwable th) {
                AppLog.warnWithTrace("ConnectorService", "getCameraStatus", th);
            }
        }
        return cameraSysStatus;
    }

    /**
     * Asks for the "total" option and parses it into storage info. A failed connect or a null
     * parse gives a bare fail status with no error code; an exception instead carries the code
     * chosen by handleException.
     */
    @Override
    public CameraFileInfo getFileInfo() {
        if (isCommandConnected()) {
            CameraFileInfo result;
            CameraFileInfoParser parser = new CameraFileInfoParser();
            try {
                result = parser.parseCameraFileInfo(commandClient.queryOption("total"));
                if (result != null) {
                    return result;
                }
                result = new CameraFileInfo();
                setFailStatus(result);
                return result;
            } catch (Exception exception) {
                result = new CameraFileInfo();
                handleException(exception, result);
                return result;
            }
        }
        CameraFileInfo resource = new CameraFileInfo();
        setFailStatus(resource);
        return resource;
    }

    /**
     * Generic listing for the given type string. A null or empty startId is sent as "0", count is
     * passed through, and the reply is parsed against cameraIp. Fail and exception handling match
     * getFileInfo.
     */
    @Override
    public FileResponse listFiles(String type, String startId, int startIndex, int count) {
        if (isCommandConnected()) {
            try {
                FileResponse fileResponse = new com.qihoo.dr.connector.j511.response.FileListParser().parseFileList(this.cameraIp, this.commandClient.queryFileList(type, TextUtils.isEmpty(startId) ? "0" : startId, count));
                if (fileResponse != null) {
                    return fileResponse;
                }
                fileResponse = new FileResponse();
                setFailStatus(fileResponse);
                return fileResponse;
            } catch (Exception exception) {
                FileResponse fileResponse = new FileResponse();
                handleException(exception, fileResponse);
                return fileResponse;
            }
        }
        FileResponse fileResponse = new FileResponse();
        setFailStatus(fileResponse);
        return fileResponse;
    }

    /**
     * Event clips use the "record"-style query with the "event" file type. A null parse result or
     * a failed connect gives a bare fail, and exceptions are mapped by handleException.
     */
    @Override
    public VideoInfo getEventVideoList(String startId, int startIndex, int count) {
        if (isCommandConnected()) {
            try {
                VideoInfo videoInfo = new VideoListParser().parseVideoList(this.cameraIp, this.commandClient.queryFileList("event", TextUtils.isEmpty(startId) ? "0" : startId, count));
                if (videoInfo != null) {
                    return videoInfo;
                }
                videoInfo = new VideoInfo();
                setFailStatus(videoInfo);
                return videoInfo;
            } catch (Exception exception) {
                VideoInfo videoInfo = new VideoInfo();
                handleException(exception, videoInfo);
                return videoInfo;
            }
        }
        VideoInfo videoInfo = new VideoInfo();
        setFailStatus(videoInfo);
        return videoInfo;
    }

    /**
     * Loop recordings come from the "record" type and are parsed the same way as the event list.
     */
    @Override
    public VideoInfo getLoopVideoList(String startId, int startIndex, int count) {
        if (isCommandConnected()) {
            try {
                VideoInfo videoInfo = new VideoListParser().parseVideoList(this.cameraIp, this.commandClient.queryFileList("record", TextUtils.isEmpty(startId) ? "0" : startId, count));
                if (videoInfo != null) {
                    return videoInfo;
                }
                videoInfo = new VideoInfo();
                setFailStatus(videoInfo);
                return videoInfo;
            } catch (Exception exception) {
                VideoInfo videoInfo = new VideoInfo();
                handleException(exception, videoInfo);
                return videoInfo;
            }
        }
        VideoInfo videoInfo = new VideoInfo();
        setFailStatus(videoInfo);
        return videoInfo;
    }

    /**
     * Park recordings use the "secvideo" type; the flow matches getEventVideoList.
     */
    @Override
    public VideoInfo getParkVideoList(String startId, int startIndex, int count) {
        if (isCommandConnected()) {
            try {
                VideoInfo videoInfo = new VideoListParser().parseVideoList(this.cameraIp, this.commandClient.queryFileList("secvideo", TextUtils.isEmpty(startId) ? "0" : startId, count));
                if (videoInfo != null) {
                    return videoInfo;
                }
                videoInfo = new VideoInfo();
                setFailStatus(videoInfo);
                return videoInfo;
            } catch (Exception exception) {
                VideoInfo videoInfo = new VideoInfo();
                handleException(exception, videoInfo);
                return videoInfo;
            }
        }
        VideoInfo videoInfo = new VideoInfo();
        setFailStatus(videoInfo);
        return videoInfo;
    }

    /**
     * Time-lapse clips use the "hsec_video" type. The connect check is written inverted, but the
     * outcomes match the other list methods.
     */
    @Override
    public VideoInfo getTimelapseList(String startId, int startIndex, int count) {
        if (!isCommandConnected()) {
            VideoInfo videoInfo = new VideoInfo();
            setFailStatus(videoInfo);
            return videoInfo;
        } else {
            try {
                VideoInfo videoInfo = new VideoListParser()
                        .parseVideoList(this.cameraIp, this.commandClient.queryFileList("hsec_video", TextUtils.isEmpty(startId) ? "0" : startId, count));
                if (videoInfo != null) {
                    return videoInfo;
                }
                videoInfo = new VideoInfo();
                setFailStatus(videoInfo);
                return videoInfo;
            } catch (Exception exception) {
                VideoInfo videoInfo = new VideoInfo();
                handleException(exception, videoInfo);
                return videoInfo;
            }
        }
    }


    /**
     * Photos use queryPhotoList instead of queryFileList, and the raw JSON is logged at info level
     * before PhotoListParser reads it with cameraIp. Fail and exception handling match the video
     * lists.
     */
    @Override
    public PhotoInfo getPhotoList(String startId, int startIndex, int count) {
        if (isCommandConnected()) {
            try {
                String json;
                json = commandClient.queryPhotoList(TextUtils.isEmpty(startId) ? "0" : startId, count);
                AppLog.info("ConnectorService", "getBluetoothPhotoList json=" + json);
                PhotoListParser parser = new PhotoListParser();
                PhotoInfo photoInfo = parser.parsePhotoList(cameraIp, json);
                if (photoInfo != null) {
                    return photoInfo;
                }
                photoInfo = new PhotoInfo();
                setFailStatus(photoInfo);
                return photoInfo;
            } catch (Exception exception) {
                PhotoInfo photoInfo = new PhotoInfo();
                handleException(exception, photoInfo);
                return photoInfo;
            }
        }
        PhotoInfo photoInfo = new PhotoInfo();
        setFailStatus(photoInfo);
        return photoInfo;
    }

    /**
     * Collision clips are listed with the "bt_video" type.
     */
    @Override
    public VideoInfo getCollisionVideoList(String startId, int startIndex, int count) {
        if (!isCommandConnected()) {
            VideoInfo videoInfo = new VideoInfo();
            setFailStatus(videoInfo);
            return videoInfo;
        } else {
            try {
                VideoInfo videoInfo = new VideoListParser()
                        .parseVideoList(this.cameraIp, this.commandClient.queryFileList("bt_video", TextUtils.isEmpty(startId) ? "0" : startId, count));
                if (videoInfo != null) {
                    return videoInfo;
                }
                videoInfo = new VideoInfo();
                setFailStatus(videoInfo);
                return videoInfo;
            } catch (Exception exception) {
                VideoInfo videoInfo = new VideoInfo();
                handleException(exception, videoInfo);
                return videoInfo;
            }
        }
    }

    /**
     * Rear-camera loop clips are listed with the "rear_video" type.
     */
    @Override
    public VideoInfo getRearLoopVideoList(String startId, int startIndex, int count) {

        if (!isCommandConnected()) {
            VideoInfo videoInfo = new VideoInfo();
            setFailStatus(videoInfo);
            return videoInfo;
        } else {
            try {
                VideoInfo videoInfo = new VideoListParser()
                        .parseVideoList(this.cameraIp, this.commandClient.queryFileList("rear_video", TextUtils.isEmpty(startId) ? "0" : startId, count));
                if (videoInfo != null) {
                    return videoInfo;
                }
                videoInfo = new VideoInfo();
                setFailStatus(videoInfo);
                return videoInfo;
            } catch (Exception exception) {
                VideoInfo videoInfo = new VideoInfo();
                handleException(exception, videoInfo);
                return videoInfo;
            }
        }

    }

    /**
     * Rear-camera event clips are listed with the "hurg_video" type.
     */
    @Override
    public VideoInfo getRearEventVideoList(String startId, int startIndex, int count) {
        if (!isCommandConnected()) {
            VideoInfo videoInfo = new VideoInfo();
            setFailStatus(videoInfo);
            return videoInfo;
        } else {
            try {
                VideoInfo videoInfo = new VideoListParser()
                        .parseVideoList(this.cameraIp, this.commandClient.queryFileList("hurg_video", TextUtils.isEmpty(startId) ? "0" : startId, count));
                if (videoInfo != null) {
                    return videoInfo;
                }
                videoInfo = new VideoInfo();
                setFailStatus(videoInfo);
                return videoInfo;
            } catch (Exception exception) {
                VideoInfo videoInfo = new VideoInfo();
                handleException(exception, videoInfo);
                return videoInfo;
            }
        }
    }

    /**
     * Always returns null without contacting the camera; the typed list methods above are the ones
     * that query it.
     */
    @Override
    public VideoInfo getVideoList(String action, int page, int size) {
        return null;
    }

    /**
     * Always true, whatever state the channels are in. Reachability is tested on each call through
     * isCommandConnected instead.
     */
    @Override
    public boolean isConnected() {
        return true;
    }

    @Override
    public boolean supportsTakePhoto() {
        return true;
    }

    /**
     * Maps three actions to camera commands. DEFAULT sets default_setting to "on", FORMATSD sends
     * mode "C", and LOGOUT sends a disconnect and then resets the command and RTSP channels. Any
     * other action fails at once with "not support" and its action set. The raw reply is then
     * parsed for the action, and a null parse gives a bare fail.
     */
    @Override
    public RemoteControlResponse sendRemoteControl(Constants.RemoteControlAction action) {
        String result;
        if (!isCommandConnected()) {
            RemoteControlResponse resource = new RemoteControlResponse();
            setFailStatus(resource);
            return resource;
        } else {
            if (action.equals(Constants.RemoteControlAction.DEFAULT)) {
                result = this.commandClient.queryParam("default_setting", "on");
            } else {
                if (action.equals(Constants.RemoteControlAction.FORMATSD)) {
                    result = commandClient.setMode("C");
                } else {
                    if (action.equals(Constants.RemoteControlAction.LOGOUT)) {
                        // The disconnect reply is captured before the resets so it can still be
                        // parsed below. The stream client is not touched here.
                        result = this.commandClient.sendDisconnect();
                        this.commandClient.reset();
                        this.rtspClient.reset();
                    } else {
                        RemoteControlResponse resource = new RemoteControlResponse();
                        resource.setAction(action);
                        resource.setResultStatus(BaseResponse.Result.Result_Fail);
                        resource.setErrorMessage("not support");
                        return resource;
                    }
                }
            }
        }
        // Reached only for the three supported actions, with result holding their raw reply.
        RemoteControlParser parser = new RemoteControlParser();

        RemoteControlResponse resource;

        try {
            resource = parser.parseRemoteControl(result, action);
            if (resource != null) {
                return resource;
            }
            resource = new RemoteControlResponse();
            setFailStatus(resource);
            return resource;
        } catch (Exception exception) {
            resource = new RemoteControlResponse();
            handleException(exception, resource);
            return resource;
        }

    }

    /**
     * Deletes files by id in batches. Ids fill a list of up to 50; the arrival of a 51st id sends
     * the full list with deleteMultiFiles and starts a new list with that id. The leftover list is
     * sent at the end, through deleteFile when it holds a single id. For example, 101 ids are sent
     * as 50, 50, then 1 through deleteFile. The first failed batch is returned as is, later ids
     * are not sent, and earlier batches stay deleted. ids must not be null.
     */
    @Override
    public RemoteControlResponse sendRemoteControlLists(List<String> urls, List<String> ids) {
        // urls is never read; only ids drives deletion. An empty list fails at
        // once without contacting the camera.
        if (ids.isEmpty()) {
            RemoteControlResponse resource = new RemoteControlResponse();
            resource.setAction(Constants.RemoteControlAction.DELETE);
            resource.setResultStatus(BaseResponse.Result.Result_Fail);
            return resource;
        }

        RemoteControlResponse resource;
        List<String> filelist;
        String result = null;
        try {
            RemoteControlParser parser = new RemoteControlParser();
            // files are deleted in batches of at most 50
            filelist = new ArrayList<>(Math.min(50, ids.size()));
            Iterator<String> iterator = ids.iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    if (!filelist.isEmpty()) {
                        if (filelist.size() > 1)
                            result = this.commandClient.deleteMultiFiles(filelist);
                        else
                            result = commandClient.deleteFile(filelist.get(0));
                        resource = parser.parseRemoteControl(result, Constants.RemoteControlAction.DELETE);
                        if (resource.getResultStatus().equals(BaseResponse.Result.Result_Fail)) {
                            return resource;
                        }
                    }
                    // The success response is newly built, so it carries no action and no
                    // per-batch detail.
                    resource = new RemoteControlResponse();
                    resource.setResultStatus(BaseResponse.Result.Result_OK);
                    return resource;
                }
                String id = iterator.next();
                if (filelist.size() < 50) {
                    filelist.add(id);
                } else {
                    RemoteControlResponse batchResponse = parser
                            .parseRemoteControl(this.commandClient.deleteMultiFiles(filelist), Constants.RemoteControlAction.DELETE);
                    if (batchResponse.getResultStatus().equals(BaseResponse.Result.Result_Fail)) {
                        return batchResponse;
                    }
                    filelist.clear();
                    filelist.add(id);
                }
            }
        } catch (Exception exception) {
            resource = new RemoteControlResponse();
            handleException(exception, resource);
            return resource;
        }
    }

    /**
     * Turns a raw reply into an ErrorResponse, and the setters below all report through it. Parser
     * exceptions are converted by handleException instead of being thrown.
     */
    public ErrorResponse parseError(String json) {
        try {
            CommonResponseParser parser = new CommonResponseParser();
            return parser.parseCommon(json);
        } catch (Exception exception) {
            ErrorResponse errorResponse = new ErrorResponse();
            handleException(exception, errorResponse);
            return errorResponse;
        }
    }

    @Override
    public ErrorResponse setTime(Calendar calendar) {
        // MONTH is zero-based, hence the +1. Fields are not
        // zero-padded. Example: month index 2, day 5, 14:07:09 in zone "UTC" is sent as
        // "3-5-<year> 14:7:9 UTC", with the year written as four digits.
        String dateTime = (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH) + "-" +
                calendar.get(Calendar.YEAR) + " " + calendar.get(Calendar.HOUR_OF_DAY) + ":" +
                calendar.get(Calendar.MINUTE) + ":" + calendar.get(Calendar.SECOND) + " " +
                calendar.getTimeZone().getID();

        // The reply to the datetime parameter goes straight to parseError.
        return parseError(commandClient.queryParam("datetime", dateTime));
    }


    @Override
    public ErrorResponse setApPassword(String name, String password) {
        return parseError(this.commandClient.setApPassword(password));
    }

    /**
     * Sends the station name, password and serial number in one command and reports the reply
     * through parseError.
     */
    @Override
    public ErrorResponse connectStation(String essid, String passwd, String serialNumber) {
        return parseError(commandClient.connectStation(essid, passwd, serialNumber));
    }

    /**
     * Reads the station list. parseError supplies the status and error fields, Gson separately
     * fills the settings from the same JSON, and the three fields are copied across. Any Throwable
     * is logged and null is returned. A null JSON is one such case: Gson returns null for it, and
     * the setter call then throws.
     */
    @Override
    public BanmaSettings getBanmaSettings() {
        BanmaSettings banmaSettings;
        String json;
        json = this.commandClient.getStationList();
        AppLog.warn("ConnectorService", "getCameraBanma 511 json = " + json);

        try {
            ErrorResponse resource = parseError(json);
            Gson gson = new Gson();
            banmaSettings = gson.fromJson(json, BanmaSettings.class);
            banmaSettings.setErrorCode(resource.getErrorCode());
            banmaSettings.setErrorMessage(resource.getErrorMessage());
            banmaSettings.setResultStatus(resource.getResultStatus());
            return banmaSettings;
        } catch (Throwable th) {
            AppLog.error("ConnectorService", "getCameraBanma");
        }
        return null;
    }

    /**
     * Returns the raw settings JSON, or null when querySettings throws.
     */
    @Override
    public String getAllSettingJson() {
        try {
            return commandClient.querySettings();
        } catch (Throwable th) {
            AppLog.warnWithTrace("ConnectorService", "getAllSettingJson", th);
            return null;
        }
    }

    /**
     * Connects the RTSP channel and parses its gyro/GPS reply into RtspData. Returns null when the
     * connect fails or anything throws; Gson also returns null for a null reply.
     */
    @Override
    public RtspData getRtspData() {
        try {
            if (isRtspConnected()) {
                String json = this.rtspClient.getGyroGps();
                AppLog.warn("ConnectorService", "getRtspData json = " + json);
                return new Gson().fromJson(json, RtspData.class);
            }
        } catch (Throwable th) {
            AppLog.warnWithTrace("ConnectorService", "getRtspData", th);
        }
        return null;
    }


    /**
     * Returns the raw JSON for one setting type, or null on any Throwable.
     */
    @Override
    public String getSettingJson(String type) {
        try {
            return commandClient.queryType(type);
        } catch (Throwable th) {
            AppLog.warnWithTrace("ConnectorService", "getSettingJson", th);
            return null;
        }
    }

    /**
     * Builds the settings list shown to the user from querySettings. Items are added in a fixed
     * order, and their names are the keys that setCommand and setSwitch accept. A null reply, a
     * reply whose isSuccess is false, or any exception (such as a missing param block) returns
     * null instead of a partial list.
     */
    @Override
    public CameraSetting getCameraSetting() {
        CameraSetting cameraSetting = new CameraSetting();
        String json = commandClient.querySettings();
        AppLog.warn("ConnectorService", "getCameraSetting 511 json = " + json);
        if (json == null) {
            return null;
        }
        try {
            CurSetting curSetting = gson.fromJson(json, CurSetting.class);
            if (!curSetting.isSuccess()) {
                return null;
            }
            // Switch items here are on for any value except "off"; for example, a volume of "low"
            // gives value_b true. Sound also keeps the raw code, and a code not listed below
            // leaves value_display null.
            if (!TextUtils.isEmpty(curSetting.getParam().getVolume())) {
                CameraSetting.Item item = cameraSetting.new Item();
                item.name = "Sound";
                item.paramType = CameraSetting.ParamType.SettingType_bool;
                item.value_b = !curSetting.getParam().getVolume().equals("off");
                item.value_code = curSetting.getParam().getVolume();
                switch (item.value_code) {
                    case "off":
                        item.value_display = "OFF";
                        break;
                    case "low":
                        item.value_display = "low";
                        break;
                    case "medium":
                        item.value_display = "medium";
                        break;
                    case "high":
                        item.value_display = "high";
                        break;
                    default:
                        break;
                }
                cameraSetting.addItem(item);
            }
            if (!TextUtils.isEmpty(curSetting.getParam().getRecord_audio())) {
                CameraSetting.Item item = cameraSetting.new Item();
                item.name = "VOICE_RECORDING";
                item.paramType = CameraSetting.ParamType.SettingType_bool;
                item.value_b = !curSetting.getParam().getRecord_audio().equals("off");
                cameraSetting.addItem(item);
            }
            // The option form of the screen timeout wins over the on/off form. The two map to
            // different keys when set: auto_off_screen_option through setCommand,
            // auto_off_screen through setSwitch.
            if (!TextUtils.isEmpty(curSetting.getParam().getAuto_off_screen_option())) {
                CameraSetting.Item item = cameraSetting.new Item();
                item.name = "LCD_TIMEOUT";
                item.paramType = CameraSetting.ParamType.SettingType_String;
                item.value_code = curSetting.getParam().getAuto_off_screen_option();
                switch (item.value_code) {
                    case "off":
                        item.value_display = "off";
                        break;
                    case "30s":
                        item.value_display = "30s";
                        break;
                    case "60s":
                        item.value_display = "60s";
                        break;
                    default:
                        break;
                }
                cameraSetting.addItem(item);
            } else if (!TextUtils.isEmpty(curSetting.getParam().getAuto_off_screen())) {
                CameraSetting.Item item = cameraSetting.new Item();
                item.name = "LCD_TIMEOUT";
                item.paramType = CameraSetting.ParamType.SettingType_bool;
                item.value_b = !curSetting.getParam().getAuto_off_screen().equals("off");
                cameraSetting.addItem(item);
            }
            // MOTION_DETECTOR is both a switch and a level. value_b follows the "off" rule like
            // the others, while value_code keeps "low" or "high". This matches the switch or list
            // item type chosen in getCameraSettingSupport.
            if (!TextUtils.isEmpty(curSetting.getParam().getParking_monitor())) {
                CameraSetting.Item item = cameraSetting.new Item();
                item.name = "MOTION_DETECTOR";
                item.paramType = CameraSetting.ParamType.SettingType_bool;
                item.value_b = !curSetting.getParam().getParking_monitor().equals("off");
                item.value_code = curSetting.getParam().getParking_monitor();
                switch (item.value_code) {
                    case "off":
                        item.value_display = "off";
                        break;
                    case "low":
                        item.value_display = "low";
                        break;
                    case "high":
                        item.value_display = "high";
                        break;
                    default:
                        break;
                }
                cameraSetting.addItem(item);
            }
            if (!TextUtils.isEmpty(curSetting.getParam().getHand_gesture())) {
                CameraSetting.Item item = cameraSetting.new Item();
                item.name = "HAND_GESTURE";
                item.paramType = CameraSetting.ParamType.SettingType_bool;
                item.value_b = !curSetting.getParam().getHand_gesture().equals("off");
                cameraSetting.addItem(item);
            }
            if (!TextUtils.isEmpty(curSetting.getParam().getDistortion_correction())) {
                CameraSetting.Item item = cameraSetting.new Item();
                item.name = "DISTORTION_CORRECTION";
                item.paramType = CameraSetting.ParamType.SettingType_bool;
                item.value_b = !curSetting.getParam().getDistortion_correction().equals("off");
                cameraSetting.addItem(item);
            }
            if (!TextUtils.isEmpty(curSetting.getParam().getVideo_built_speed())) {
                CameraSetting.Item item = cameraSetting.new Item();
                item.name = "video_built_speed";
                item.paramType = CameraSetting.ParamType.SettingType_bool;
                item.value_b = !curSetting.getParam().getVideo_built_speed().equals("off");
                cameraSetting.addItem(item);
            }
            if (!TextUtils.isEmpty(curSetting.getParam().getFatigue_drive())) {
                CameraSetting.Item item = cameraSetting.new Item();
                item.name = "fatigue_drive";
                item.paramType = CameraSetting.ParamType.SettingType_bool;
                item.value_b = !curSetting.getParam().getFatigue_drive().equals("off");
                cameraSetting.addItem(item);
            }
            if (!TextUtils.isEmpty(curSetting.getParam().getAispeech())) {
                CameraSetting.Item item = cameraSetting.new Item();
                item.name = "aispeech";
                item.paramType = CameraSetting.ParamType.SettingType_bool;
                item.value_b = !curSetting.getParam().getAispeech().equals("off");
                cameraSetting.addItem(item);
            }
            if (!TextUtils.isEmpty(curSetting.getParam().getDriving_aid())) {
                CameraSetting.Item item = cameraSetting.new Item();
                item.name = "driving_aid";
                item.paramType = CameraSetting.ParamType.SettingType_bool;
                item.value_b = !curSetting.getParam().getDriving_aid().equals("off");
                cameraSetting.addItem(item);
            }
            if (!TextUtils.isEmpty(curSetting.getParam().getDrive_behavior())) {
                CameraSetting.Item item = cameraSetting.new Item();
                item.name = "drive_behavior";
                item.paramType = CameraSetting.ParamType.SettingType_bool;
                item.value_b = !curSetting.getParam().getDrive_behavior().equals("off");
                cameraSetting.addItem(item);
            }
            // From here, G_SENSOR, RESOLUTION, DURATION, ADAS_FCW and ADAS_LDW are added even when
            // the camera sent no value, so their value_code and value_display can be null.
            // G_SENSOR shows "off" as "OFF", while the support list maps the option "disable" to
            // "OFF".
            CameraSetting.Item sensorItem = cameraSetting.new Item();
            sensorItem.name = "G_SENSOR";
            sensorItem.paramType = CameraSetting.ParamType.SettingType_String;
            sensorItem.value_code = curSetting.getParam().getEvent_record_sensitivity();
            if (sensorItem.value_code != null) {
                switch (sensorItem.value_code) {
                    case "high":
                        sensorItem.value_display = "High";
                        break;
                    case "low":
                        sensorItem.value_display = "Low";
                        break;
                    case "off":
                        sensorItem.value_display = "OFF";
                        break;
                    case "medium":
                        sensorItem.value_display = "Medium";
                        break;
                    default:
                        break;
                }
            }
            cameraSetting.addItem(sensorItem);
            CameraSetting.Item resolutionItem = cameraSetting.new Item();
            resolutionItem.name = "RESOLUTION";
            resolutionItem.paramType = CameraSetting.ParamType.SettingType_String;
            resolutionItem.value_code = curSetting.getParam().getVideo_resolution();
            // Resolution shows its code unchanged, and so do duration and the two ADAS
            // sensitivities below.
            resolutionItem.value_display = resolutionItem.value_code;
            cameraSetting.addItem(resolutionItem);
            CameraSetting.Item durationItem = cameraSetting.new Item();
            durationItem.name = "DURATION";
            durationItem.paramType = CameraSetting.ParamType.SettingType_String;
            durationItem.value_code = curSetting.getParam().getRecord_duration();
            durationItem.value_display = durationItem.value_code;
            cameraSetting.addItem(durationItem);
            CameraSetting.Item fcwItem = cameraSetting.new Item();
            fcwItem.name = "ADAS_FCW";
            fcwItem.paramType = CameraSetting.ParamType.SettingType_String;
            fcwItem.value_code = curSetting.getParam().getAdas_fcw_sensitivity();
            fcwItem.value_display = fcwItem.value_code;
            cameraSetting.addItem(fcwItem);
            CameraSetting.Item ldwItem = cameraSetting.new Item();
            ldwItem.name = "ADAS_LDW";
            ldwItem.paramType = CameraSetting.ParamType.SettingType_String;
            ldwItem.value_code = curSetting.getParam().getAdas_ldw_sensitivity();
            ldwItem.value_display = ldwItem.value_code;
            cameraSetting.addItem(ldwItem);
            // Unlike the other switches, this one is true only for exactly "on"; any other
            // non-empty value, such as "1", gives false. HAS_PASSWORD has no case in setSwitch.
            if (!TextUtils.isEmpty(curSetting.getParam().getPasswd())) {
                CameraSetting.Item item = cameraSetting.new Item();
                item.name = "HAS_PASSWORD";
                item.paramType = CameraSetting.ParamType.SettingType_bool;
                item.value_b = curSetting.getParam().getPasswd().equals("on");
                cameraSetting.addItem(item);
            }
            CameraSetting.Item remoteItem = cameraSetting.new Item();
            remoteItem.name = "BT_REMOTE";
            remoteItem.paramType = CameraSetting.ParamType.SettingType_String;
            remoteItem.value_code = curSetting.getParam().getBt_snapshot();
            if (remoteItem.value_code != null) {
                // Upper-cased so the code matches the upper-case keys built in
                // getCameraSettingSupport. setCommand lower-cases it again before sending.
                remoteItem.value_code = remoteItem.value_code.toUpperCase();
                switch (remoteItem.value_code) {
                    case "PHOTO":
                        remoteItem.value_display = "PHOTO";
                        break;
                    case "VIDEO":
                        remoteItem.value_display = "VIDEO";
                        break;
                    case "CHANGE":
                        remoteItem.value_display = "CHANGE";
                        break;
                    default:
                        remoteItem.value_display = remoteItem.value_code;
                        break;
                }
                cameraSetting.addItem(remoteItem);
            }
            if (!TextUtils.isEmpty(curSetting.getParam().getElectronic_dog())) {
                CameraSetting.Item item = cameraSetting.new Item();
                item.name = "EDOG";
                item.paramType = CameraSetting.ParamType.SettingType_bool;
                item.value_b = !curSetting.getParam().getElectronic_dog().equals("off");
                cameraSetting.addItem(item);
            }
            // time_sync and timelapse are always added, like G_SENSOR, and may carry null codes.
            CameraSetting.Item timeSyncItem = cameraSetting.new Item();
            timeSyncItem.name = "time_sync";
            timeSyncItem.paramType = CameraSetting.ParamType.SettingType_String;
            timeSyncItem.value_code = curSetting.getParam().getTime_sync();
            timeSyncItem.value_display = timeSyncItem.value_code;
            cameraSetting.addItem(timeSyncItem);
            CameraSetting.Item timelapseItem = cameraSetting.new Item();
            timelapseItem.name = "timelapse";
            timelapseItem.paramType = CameraSetting.ParamType.SettingType_String;
            timelapseItem.value_code = curSetting.getParam().getTimelapse();
            timelapseItem.value_display = timelapseItem.value_code;
            cameraSetting.addItem(timelapseItem);
            if (!TextUtils.isEmpty(curSetting.getParam().getNoshark_parking())) {
                CameraSetting.Item item = cameraSetting.new Item();
                item.name = "noshark_parking";
                item.paramType = CameraSetting.ParamType.SettingType_bool;
                item.value_b = !curSetting.getParam().getNoshark_parking().equals("off");
                cameraSetting.addItem(item);
            }
            // language and measure_unit are added only when non-empty and show their codes as they
            // are. setCommand sends them back under the same keys.
            if (!TextUtils.isEmpty(curSetting.getParam().getLanguage())) {
                CameraSetting.Item item = cameraSetting.new Item();
                item.name = "language";
                item.paramType = CameraSetting.ParamType.SettingType_String;
                item.value_code = curSetting.getParam().getLanguage();
                item.value_display = item.value_code;
                cameraSetting.addItem(item);
            }
            if (!TextUtils.isEmpty(curSetting.getParam().getMeasure_unit())) {
                CameraSetting.Item item = cameraSetting.new Item();
                item.name = "measure_unit";
                item.paramType = CameraSetting.ParamType.SettingType_String;
                item.value_code = curSetting.getParam().getMeasure_unit();
                item.value_display = item.value_code;
                cameraSetting.addItem(item);
            }
            return cameraSetting;
        } catch (Exception exception) {
            AppLog.warnWithTrace("ConnectorService", "getCameraSetting", exception);
            return null;
        }
    }

    /**
     * Sends a chosen option value for a setting name from getCameraSetting or
     * getCameraSettingSupport, translating the name to the camera's parameter key. For example,
     * MOTION_DETECTOR becomes parking_monitor and LCD_TIMEOUT becomes auto_off_screen_option.
     * SIM_status and rtsp_live are passed through under their own names. An unknown name logs an
     * error and returns null without contacting the camera.
     */
    @Override
    public ErrorResponse setCommand(String name, String value) {
        String result;
        switch (name) {
            case "Sound":
                result = commandClient.queryParam("volume", value);
                break;
            case "RESOLUTION":
                result = commandClient.queryParam("video_resolution", value);
                break;
            case "G_SENSOR":
                result = commandClient.queryParam("event_record_sensitivity", value);
                break;
            case "DURATION":
                result = commandClient.queryParam("record_duration", value);
                break;
            case "ADAS_LDW":
                result = commandClient.queryParam("adas_ldw_sensitivity", value);
                break;
            case "ADAS_FCW":
                result = commandClient.queryParam("adas_fcw_sensitivity", value);
                break;
            case "BT_REMOTE":
                // BT_REMOTE options are upper-cased in both settings lists, so the value is
                // lower-cased again here; for example, "PHOTO" is sent as "photo".
                result = commandClient.queryParam("bt_snapshot", value.toLowerCase());
                break;
            case "SIM_status":
                result = commandClient.queryParam("SIM_status", value);
                break;
            case "time_sync":
                result = commandClient.queryParam("time_sync", value);
                break;
            case "timelapse":
                result = commandClient.queryParam("timelapse", value);
                break;
            case "MOTION_DETECTOR":
                result = commandClient.queryParam("parking_monitor", value);
                break;
            case "rtsp_live":
                result = commandClient.queryParam("rtsp_live", value);
                break;
            case "LCD_TIMEOUT":
                result = commandClient.queryParam("auto_off_screen_option", value);
                break;
            case "language":
                result = commandClient.queryParam("language", value);
                break;
            case "measure_unit":
                result = commandClient.queryParam("measure_unit", value);
                break;
            default:
                AppLog.error("ConnectorService", "setCommand " + name + " not support");
                return null;
        }
        return parseError(result);
    }

    /**
     * Sends an on/off value for a switch setting. Most names send "on" or "off", but Sound sends
     * "high" when enabled and "off" otherwise. LCD_TIMEOUT here writes auto_off_screen, the key
     * for cameras without the option list. An unknown name sends nothing and passes null to
     * parseError.
     */
    @Override
    public ErrorResponse setSwitch(String name, boolean enabled) {
        String result;
        switch (name) {
            case "Sound":
                result = commandClient.queryParam("volume", enabled ? "high" : "off");
                break;
            case "LCD_TIMEOUT":
                result = commandClient.queryParam("auto_off_screen", enabled ? "on" : "off");
                break;
            case "VOICE_RECORDING":
                result = commandClient.queryParam("record_audio", enabled ? "on" : "off");
                break;
            case "MOTION_DETECTOR":
                result = commandClient.queryParam("parking_monitor", enabled ? "on" : "off");
                break;
            case "HAND_GESTURE":
                result = commandClient.queryParam("hand_gesture", enabled ? "on" : "off");
                break;
            case "DISTORTION_CORRECTION":
                result = commandClient.queryParam("distortion_correction", enabled ? "on" : "off");
                break;
            case "EDOG":
                result = commandClient.queryParam("electronic_dog", enabled ? "on" : "off");
                break;
            case "video_built_speed":
                result = commandClient.queryParam("video_built_speed", enabled ? "on" : "off");
                break;
            case "fatigue_drive":
                result = commandClient.queryParam("fatigue_drive", enabled ? "on" : "off");
                break;
            case "aispeech":
                result = commandClient.queryParam("aispeech", enabled ? "on" : "off");
                break;
            case "driving_aid":
                result = commandClient.queryParam("driving_aid", enabled ? "on" : "off");
                break;
            case "drive_behavior":
                result = commandClient.queryParam("drive_behavior", enabled ? "on" : "off");
                break;
            case "noshark_parking":
                result = commandClient.queryParam("noshark_parking", enabled ? "on" : "off");
                break;
            default:
                result = null;
                break;
        }
        return parseError(result);
    }

    /**
     * Builds, once per login, the list of settings the camera supports and their allowed options,
     * from queryOptions. A reply whose isSuccess is false returns null without caching, so the
     * next call queries again. An exception before the cache object exists also returns null and
     * caches nothing. An exception after that point keeps the partly filled object with Fail
     * status and the exception, and later calls return it until login clears it.
     */
    @Override
    public CameraSettingSupport getCameraSettingSupport() {
        // the supported settings are queried once and cached until the next login
        if (cameraSettingSupport == null) {
            try {
                String json = commandClient.queryOptions();
                AppLog.warn("ConnectorService", "getCameraSettingSupport 511 json = " + json);
                // Gson returns null for a null reply; the isSuccess call then throws before the
                // cache object exists, so null is returned.
                SupportSetting supportSetting = gson.fromJson(json, SupportSetting.class);
                if (!supportSetting.isSuccess()) {
                    return null;
                }
                // Created before any items, so from here on an exception leaves this object
                // cached.
                cameraSettingSupport = new CameraSettingSupport();
                SupportSetting.ParamEntity.VolumeEntity volume = supportSetting.getParam().getVolume();
                if (volume != null) {
                    CameraSettingSupport.Item item = cameraSettingSupport.new Item();
                    item.name = "Sound";
                    List<String> options = volume.getOptions();
                    // More than two volume options make Sound a choice list; two or fewer, or
                    // none, make it a switch. For example, ["off","high"] gives a switch, while
                    // ["off","low","high"] gives a list mapping off to "OFF", low to "low" and
                    // high to "high". Options outside the four known values are left out of the
                    // list.
                    if (options != null && options.size() > 2) {
                        item.paramType = CameraSettingSupport.ParamType.SettingType_String;
                        item.supportParam = new LinkedHashMap<>();
                        for (String option : options) {
                            switch (option) {
                                case "off":
                                    item.supportParam.put(option, "OFF");
                                    break;
                                case "low":
                                    item.supportParam.put(option, "low");
                                    break;
                                case "medium":
                                    item.supportParam.put(option, "medium");
                                    break;
                                case "high":
                                    item.supportParam.put(option, "high");
                                    break;
                                default:
                                    break;
                            }
                        }
                    } else {
                        item.paramType = CameraSettingSupport.ParamType.SettingType_bool;
                    }
                    cameraSettingSupport.addItem(item);
                }
                if (supportSetting.getParam().getRecord_audio() != null) {
                    CameraSettingSupport.Item item = cameraSettingSupport.new Item();
                    item.name = "VOICE_RECORDING";
                    item.paramType = CameraSettingSupport.ParamType.SettingType_bool;
                    cameraSettingSupport.addItem(item);
                }
                SupportSetting.ParamEntity.SupportItemBase autoOffScreenOption = supportSetting.getParam()
                        .getAuto_off_screen_option();
                if (autoOffScreenOption != null) {
                    CameraSettingSupport.Item item = cameraSettingSupport.new Item();
                    item.name = "LCD_TIMEOUT";
                    List<String> options = autoOffScreenOption.getOptions();
                    // The option list needs more than one entry. With one or none, LCD_TIMEOUT is
                    // not added at all, and because this is an if/else-if, the auto_off_screen
                    // switch below is not tried either. Options other than off, 30s and 60s are
                    // left out.
                    if (options != null && options.size() > 1) {
                        item.paramType = CameraSettingSupport.ParamType.SettingType_String;
                        item.supportParam = new LinkedHashMap<>();
                        for (String option : options) {
                            switch (option) {
                                case "off":
                                    item.supportParam.put(option, "off");
                                    break;
                                case "30s":
                                    item.supportParam.put(option, "30s");
                                    break;
                                case "60s":
                                    item.supportParam.put(option, "60s");
                                    break;
                                default:
                                    break;
                            }
                        }
                        cameraSettingSupport.addItem(item);
                    }
                } else if (supportSetting.getParam().getAuto_off_screen() != null) {
                    CameraSettingSupport.Item item = cameraSettingSupport.new Item();
                    item.name = "LCD_TIMEOUT";
                    item.paramType = CameraSettingSupport.ParamType.SettingType_bool;
                    cameraSettingSupport.addItem(item);
                }
                SupportSetting.ParamEntity.ParkingMonitorEntity parkingMonitor = supportSetting.getParam()
                        .getParking_monitor();
                if (parkingMonitor != null) {
                    CameraSettingSupport.Item item = cameraSettingSupport.new Item();
                    item.name = "MOTION_DETECTOR";
                    List<String> options = parkingMonitor.getOptions();
                    // Same rule as Sound: more than two parking options give a choice list of off,
                    // low and high, and fewer give a switch.
                    if (options != null && options.size() > 2) {
                        item.paramType = CameraSettingSupport.ParamType.SettingType_String;
                        item.supportParam = new LinkedHashMap<>();
                        for (String option : options) {
                            switch (option) {
                                case "off":
                                    item.supportParam.put(option, "off");
                                    break;
                                case "low":
                                    item.supportParam.put(option, "low");
                                    break;
                                case "high":
                                    item.supportParam.put(option, "high");
                                    break;
                                default:
                                    break;
                            }
                        }
                    } else {
                        item.paramType = CameraSettingSupport.ParamType.SettingType_bool;
                    }
                    cameraSettingSupport.addItem(item);
                }
                if (supportSetting.getParam().getHand_gesture() != null) {
                    CameraSettingSupport.Item item = cameraSettingSupport.new Item();
                    item.name = "HAND_GESTURE";
                    item.paramType = CameraSettingSupport.ParamType.SettingType_bool;
                    cameraSettingSupport.addItem(item);
                }
                if (supportSetting.getParam().getDistortion_correction() != null) {
                    CameraSettingSupport.Item item = cameraSettingSupport.new Item();
                    item.name = "DISTORTION_CORRECTION";
                    item.paramType = CameraSettingSupport.ParamType.SettingType_bool;
                    cameraSettingSupport.addItem(item);
                }
                if (supportSetting.getParam().getElectronic_dog() != null) {
                    CameraSettingSupport.Item item = cameraSettingSupport.new Item();
                    item.name = "EDOG";
                    item.paramType = CameraSettingSupport.ParamType.SettingType_bool;
                    cameraSettingSupport.addItem(item);
                }
                if (supportSetting.getParam().getPasswd_option() != null) {
                    CameraSettingSupport.Item item = cameraSettingSupport.new Item();
                    item.name = "DISPLAY_CHAGNE_PASSWORD";
                    item.paramType = CameraSettingSupport.ParamType.SettingType_bool;
                    cameraSettingSupport.addItem(item);
                }
                if (supportSetting.getParam().getBanma_station_option() != null) {
                    CameraSettingSupport.Item item = cameraSettingSupport.new Item();
                    item.name = "banma_station_option";
                    item.paramType = CameraSettingSupport.ParamType.SettingType_bool;
                    cameraSettingSupport.addItem(item);
                }
                if (supportSetting.getParam().getVideo_built_speed() != null) {
                    CameraSettingSupport.Item item = cameraSettingSupport.new Item();
                    item.name = "video_built_speed";
                    item.paramType = CameraSettingSupport.ParamType.SettingType_bool;
                    cameraSettingSupport.addItem(item);
                }
                if (supportSetting.getParam().getFatigue_drive() != null) {
                    CameraSettingSupport.Item item = cameraSettingSupport.new Item();
                    item.name = "fatigue_drive";
                    item.paramType = CameraSettingSupport.ParamType.SettingType_bool;
                    cameraSettingSupport.addItem(item);
                }
                if (supportSetting.getParam().getAispeech() != null) {
                    CameraSettingSupport.Item item = cameraSettingSupport.new Item();
                    item.name = "aispeech";
                    item.paramType = CameraSettingSupport.ParamType.SettingType_bool;
                    // An explain text is copied only when the camera supplied one; noshark_parking
                    // below does the same.
                    if (supportSetting.getParam().getAispeech().explain != null) {
                        item.explain = supportSetting.getParam().getAispeech().getExplainString();
                    }
                    cameraSettingSupport.addItem(item);
                }
                if (supportSetting.getParam().getDriving_aid() != null) {
                    CameraSettingSupport.Item item = cameraSettingSupport.new Item();
                    item.name = "driving_aid";
                    item.paramType = CameraSettingSupport.ParamType.SettingType_bool;
                    cameraSettingSupport.addItem(item);
                }
                if (supportSetting.getParam().getDrive_behavior() != null) {
                    CameraSettingSupport.Item item = cameraSettingSupport.new Item();
                    item.name = "drive_behavior";
                    item.paramType = CameraSettingSupport.ParamType.SettingType_bool;
                    cameraSettingSupport.addItem(item);
                }
                SupportSetting.ParamEntity.EventRecordSensitivityEntity eventRecordSensitivity = supportSetting.getParam()
                        .getEvent_record_sensitivity();
                if (eventRecordSensitivity != null) {
                    CameraSettingSupport.Item item = cameraSettingSupport.new Item();
                    item.name = "G_SENSOR";
                    item.paramType = CameraSettingSupport.ParamType.SettingType_String;
                    item.supportParam = new LinkedHashMap<>();
                    // getOptions is iterated without a null check, so a sensitivity entry with no
                    // options throws and takes the exception path. The same holds for resolution,
                    // duration, both ADAS entries, bt_snapshot, time_sync and timelapse. The
                    // option "disable" is shown as "OFF".
                    for (String option : eventRecordSensitivity.getOptions()) {
                        switch (option) {
                            case "low":
                                item.supportParam.put(option, "Low");
                                break;
                            case "high":
                                item.supportParam.put(option, "High");
                                break;
                            case "disable":
                                item.supportParam.put(option, "OFF");
                                break;
                            case "medium":
                                item.supportParam.put(option, "Medium");
                                break;
                            default:
                                break;
                        }
                    }
                    cameraSettingSupport.addItem(item);
                }
                SupportSetting.ParamEntity.VideoResolutionEntity videoResolution = supportSetting.getParam()
                        .getVideo_resolution();
                if (videoResolution != null) {
                    CameraSettingSupport.Item item = cameraSettingSupport.new Item();
                    item.name = "RESOLUTION";
                    item.paramType = CameraSettingSupport.ParamType.SettingType_String;
                    item.supportParam = new LinkedHashMap<>();
                    for (String option : videoResolution.getOptions()) {
                        // Resolution options map to themselves in the camera's order, since a
                        // LinkedHashMap keeps insertion order.
                        item.supportParam.put(option, option);
                    }
                    cameraSettingSupport.addItem(item);
                }
                SupportSetting.ParamEntity.RecordDurationEntity recordDuration = supportSetting.getParam()
                        .getRecord_duration();
                if (recordDuration != null) {
                    CameraSettingSupport.Item item = cameraSettingSupport.new Item();
                    item.name = "DURATION";
                    item.paramType = CameraSettingSupport.ParamType.SettingType_String;
                    item.supportParam = new LinkedHashMap<>();
                    for (String option : recordDuration.getOptions()) {
                        item.supportParam.put(option, option);
                    }
                    cameraSettingSupport.addItem(item);
                }
                SupportSetting.ParamEntity.AdasFcwSensitivityEntity adasFcwSensitivity = supportSetting.getParam()
                        .getAdas_fcw_sensitivity();
                if (adasFcwSensitivity != null) {
                    CameraSettingSupport.Item item = cameraSettingSupport.new Item();
                    item.name = "ADAS_FCW";
                    item.paramType = CameraSettingSupport.ParamType.SettingType_String;
                    item.supportParam = new LinkedHashMap<>();
                    for (String option : adasFcwSensitivity.getOptions()) {
                        item.supportParam.put(option, option);
                    }
                    cameraSettingSupport.addItem(item);
                }
                SupportSetting.ParamEntity.AdasLdwSensitivityEntity adasLdwSensitivity = supportSetting.getParam()
                        .getAdas_ldw_sensitivity();
                if (adasLdwSensitivity != null) {
                    CameraSettingSupport.Item item = cameraSettingSupport.new Item();
                    item.name = "ADAS_LDW";
                    item.paramType = CameraSettingSupport.ParamType.SettingType_String;
                    item.supportParam = new LinkedHashMap<>();
                    for (String option : adasLdwSensitivity.getOptions()) {
                        item.supportParam.put(option, option);
                    }
                    cameraSettingSupport.addItem(item);
                }
                SupportSetting.ParamEntity.BtSnapshotEntity btSnapshot = supportSetting.getParam().getBt_snapshot();
                if (btSnapshot != null) {
                    CameraSettingSupport.Item item = cameraSettingSupport.new Item();
                    item.name = "BT_REMOTE";
                    item.paramType = CameraSettingSupport.ParamType.SettingType_String;
                    item.supportParam = new LinkedHashMap<>();
                    for (String option : btSnapshot.getOptions()) {
                        if (option != null) {
                            // Keys and labels are upper-cased, so "photo" becomes "PHOTO",
                            // matching the upper-cased value_code in getCameraSetting. Null
                            // options are skipped.
                            item.supportParam.put(option.toUpperCase(), option.toUpperCase());
                        }
                    }
                    cameraSettingSupport.addItem(item);
                }
                SupportSetting.ParamEntity.TimeSyncEntity timeSync = supportSetting.getParam().getTime_sync();
                if (timeSync != null) {
                    CameraSettingSupport.Item item = cameraSettingSupport.new Item();
                    item.name = "time_sync";
                    item.paramType = CameraSettingSupport.ParamType.SettingType_String;
                    item.supportParam = new LinkedHashMap<>();
                    for (String option : timeSync.getOptions()) {
                        if (option != null) {
                            item.supportParam.put(option, option);
                        }
                    }
                    cameraSettingSupport.addItem(item);
                }
                SupportSetting.ParamEntity.TimelapseEntity timelapse = supportSetting.getParam().getTimelapse();
                if (timelapse != null) {
                    CameraSettingSupport.Item item = cameraSettingSupport.new Item();
                    item.name = "timelapse";
                    item.paramType = CameraSettingSupport.ParamType.SettingType_String;
                    item.supportParam = new LinkedHashMap<>();
                    for (String option : timelapse.getOptions()) {
                        if (option != null) {
                            item.supportParam.put(option, option);
                        }
                    }
                    cameraSettingSupport.addItem(item);
                }
                if (supportSetting.getParam().getNoshark_parking() != null) {
                    CameraSettingSupport.Item item = cameraSettingSupport.new Item();
                    item.name = "noshark_parking";
                    item.paramType = CameraSettingSupport.ParamType.SettingType_bool;
                    if (supportSetting.getParam().getNoshark_parking().explain != null) {
                        item.explain = supportSetting.getParam().getNoshark_parking().getExplainString();
                    }
                    cameraSettingSupport.addItem(item);
                }
                // language and measure_unit check their option lists for null, so a missing list
                // leaves the item out instead of failing the whole build.
                if (supportSetting.getParam().getLanguage() != null && supportSetting.getParam().getLanguage().getOptions() != null) {
                    CameraSettingSupport.Item item = cameraSettingSupport.new Item();
                    item.name = "language";
                    item.paramType = CameraSettingSupport.ParamType.SettingType_String;
                    item.supportParam = new LinkedHashMap<>();
                    for (String option : supportSetting.getParam().getLanguage().getOptions()) {
                        if (option != null) {
                            item.supportParam.put(option, option);
                        }
                    }
                    cameraSettingSupport.addItem(item);
                }
                if (supportSetting.getParam().getMeasure_unit() != null
                        && supportSetting.getParam().getMeasure_unit().getOptions() != null) {
                    CameraSettingSupport.Item item = cameraSettingSupport.new Item();
                    item.name = "measure_unit";
                    item.paramType = CameraSettingSupport.ParamType.SettingType_String;
                    item.supportParam = new LinkedHashMap<>();
                    for (String option : supportSetting.getParam().getMeasure_unit().getOptions()) {
                        if (option != null) {
                            item.supportParam.put(option, option);
                        }
                    }
                    cameraSettingSupport.addItem(item);
                }
                // OK is set only after every item is built; the exception path sets Fail on the
                // same cached object.
                cameraSettingSupport.setResultStatus(BaseResponse.Result.Result_OK);
            } catch (Exception exception) {
                AppLog.warnWithTrace("ConnectorService", "getCameraSettingSupport", exception);
                if (cameraSettingSupport != null) {
                    cameraSettingSupport.setException(exception);
                    cameraSettingSupport.setResultStatus(BaseResponse.Result.Result_Fail);
                }
            }
        }
        return cameraSettingSupport;
    }

    /**
     * Parses both strings with ResolutionVersionUtils and returns true only when the current code
     * is strictly greater than the new one. A negative code from either parse returns false. For
     * example, codes 5 and 3 give true, and 3 and 3 give false.
     */
    @Override
    public boolean isVersionCodeBig(String curVer, String newVer) {
        long curVersion = ResolutionVersionUtils.parseVersionCode(curVer);
        if (curVersion < 0L) {
            return false;
        }
        long newVersion = ResolutionVersionUtils.parseVersionCode(newVer);
        if (newVersion < 0L) {
            return false;
        }
        return curVersion > newVersion;
    }

    /**
     * ChannelCallback hook that passes a channel's disconnect to the context holder unchanged.
     */
    @Override
    public void onDisconnected() {
        listener.onDisconnected();
    }

    /**
     * Same parse that isVersionCodeBig uses, where a negative result is treated as unusable.
     */
    @Override
    public long formatVersionCode(String version) {
        return ResolutionVersionUtils.parseVersionCode(version);
    }

    /**
     * Streams one HTTP GET into outputStream and reports progress through a forwarder that also
     * holds the Call. The URL is passed through CommonUtils.appendM2Param, and the wrapped client
     * gets a 60 second read timeout. outputStream is written but not closed here, while the input
     * stream is closed in finally. Any failure becomes an ErrorResponse through handleException; a
     * non-2xx reply throws a plain IOException, which maps to UNKNOWN.
     */
    @Override
    public ErrorResponse downloadFile(String url, OutputStream outputStream, com.qihoo.dr.connector.ProgressListener progressListener) {
        ErrorResponse errorResponse = new ErrorResponse();
        InputStream inputStream = null;
        try {
            ProgressForwarder progressForwarder = new ProgressForwarder(progressListener);
            OkHttpClient okHttpClient = ProgressClientFactory.withProgress(getHttpClient(), progressForwarder);
            okHttpClient.setReadTimeout(60L, TimeUnit.SECONDS);
            Call call = okHttpClient.newCall((new Request.Builder()).url(CommonUtils.appendM2Param(url)).build());
            progressForwarder.setCall(call);
            Response response = call.execute();
            // The unread error body is closed before throwing.
            if (!response.isSuccessful()) {
                response.body().close();
                throw new IOException("Unexpected code " + response);
            }
            // The body stream is kept in the outer variable so finally can close it even when
            // copying fails.
            inputStream = response.body().byteStream();
            if (inputStream == null) {
                throw new IOException("Unexpected code httpStream = null");
            }
            // A missing or non-numeric Content-Length leaves total at -1. Integer.parseInt also
            // rejects values of 2^31 or more, and those likewise fall back to reading until the
            // stream ends.
            String contentLength = response.header("Content-Length");
            int total = -1;
            if (contentLength != null) {
                try {
                    total = Integer.parseInt(contentLength);
                } catch (NumberFormatException numberFormatException) {
                    AppLog.warnWithTrace("ConnectorService", "downloadBuffer :", numberFormatException);
                }
            }
            byte[] buffer = new byte[262144];
            int chunkSize = 262144;
            int readTotal = 0;
            // Without a usable Content-Length the body is read until the stream ends.
            if (total < 0) {
                int read;
                while ((read = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, read);
                    readTotal += read;
                }
            }
            // otherwise only reads as many bytes as the Content-Length announces
            for (int remaining = total; remaining > 0; remaining = total - readTotal) {
                // For example, a Content-Length of 600000 asks for 262144, then 262144, and then
                // shrinks the chunk to the remaining 75712 bytes. A short read just lowers the
                // next remaining count. A Content-Length of 0 skips both loops and succeeds with
                // nothing written.
                if (remaining < chunkSize) {
                    chunkSize = remaining;
                }
                int read = inputStream.read(buffer, 0, chunkSize);
                // An early end of stream stops the loop, and the length check below turns it into
                // a failure.
                if (read == -1) {
                    break;
                }
                outputStream.write(buffer, 0, read);
                readTotal += read;
            }
            // A short read surfaces as SocketException, which handleException maps to
            // SOCKET_ERROR. takePhoto relies on that code to stop retrying.
            if (total > 0 && readTotal != total) {
                throw new SocketException("Content-Length=" + contentLength + " readed=" + readTotal);
            }
            errorResponse.setResultStatus(BaseResponse.Result.Result_OK);
        } catch (Exception exception) {
            AppLog.warnWithTrace("ConnectorService", "download buffer url=" + url + "  ", exception);
            handleException(exception, errorResponse);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException iOException) {
                    iOException.printStackTrace();
                }
            }
        }
        return errorResponse;
    }

    @Override
    public String getRtspPath() {
        return CommonUtils.appendM2Param("/qhcardvrlive");
    }

    @Override
    public ErrorResponse agreeAdas() {
        return parseError(commandClient.queryParam("adas_disclaimer", "on"));
    }

    /**
     * Asks the camera to take a photo, then downloads it to pathName. The URL is photoUrl + prefix
     * + "/" + name; with an empty prefix and name "a.jpg" it becomes photoUrl +
     * "/tmp/SD0/DCIM/a.jpg". The listener parameter is a ProgressListener and shadows the field of
     * the same name. The returned response is the one from PhotoResultParser, updated with the
     * download outcome.
     */
    @Override
    public ErrorResponse takePhoto(String pathName, com.qihoo.dr.connector.ProgressListener listener) {
        String json = this.commandClient.takePhoto();
        PhotoResultParser photoResultParser = new PhotoResultParser();
        ErrorResponse errorResponse = photoResultParser.parseResult(json);
        if (errorResponse.getResultStatus().equals(BaseResponse.Result.Result_Fail)) {
            return errorResponse;
        }
        try {
            AppLog.warn("ConnectorService", "takePhoto getPrefix = " + photoResultParser.getPhotoInfo().getPrefix() + " PHOTO_URL = " + photoUrl
                    + " PHOTO_PATH_DEFAULT = " + PHOTO_PATH_DEFAULT);
            // A null or empty prefix is replaced with PHOTO_PATH_DEFAULT, and the new prefix is
            // stored back in the parsed photo info.
            if (TextUtils.isEmpty(photoResultParser.getPhotoInfo().getPrefix())) {
                photoResultParser.getPhotoInfo().setPrefix(PHOTO_PATH_DEFAULT);
            }
            String url = photoUrl + photoResultParser.getPhotoInfo().getPrefix() + "/" + photoResultParser.getPhotoInfo().getName();
            AppLog.error("ConnectorService", "takePhoto:" + url);
            boolean isSuccess = false;
            // The loop bound lets the body run once, so there is a single download attempt, and
            // the SOCKET_ERROR check can only end that one pass.
            for (int i = 0; i < 1; i++) {
                ErrorResponse result = downloadFile(url, pathName, listener);
                isSuccess = result.getResultStatus().equals(BaseResponse.Result.Result_OK);
                if (isSuccess) {
                    AppLog.warn("ConnectorService", "take photo, dowload photo success");
                    break;
                }
                AppLog.error("ConnectorService", "RemoteControl PHOTO_TO_MOBILE, download fail ! " + i);

                if (result.getErrorCode() != null && result.getErrorCode().equals("SOCKET_ERROR")) {
                    // 发生异常的时候，不再连接了
                    break;
                }
            }

            if (isSuccess) {
                errorResponse.setResultStatus(BaseResponse.Result.Result_OK);
                return errorResponse;
            }
            // Any failed download is reported with this fixed message, and the download's own
            // error code is not copied across.
            errorResponse.setResultStatus(BaseResponse.Result.Result_Fail);
            errorResponse.setErrorMessage("download photo error. more than 10s.");
            return errorResponse;
        } catch (Exception exception) {
            AppLog.warnWithTrace("ConnectorService", "takePhoto", exception);
            handleException(exception, errorResponse);
        }
        return errorResponse;
    }

    /**
     * Writes to a sibling temp file first; for example, "photo.jpg" is written as "photo.jpg.tmp",
     * so a partial download never carries the final name. On failure the temp file is deleted. On
     * success, an existing target is deleted and the temp file is renamed to it. The delete and
     * rename results are only logged, so the response stays OK even if the rename fails.
     */
    @Override
    public ErrorResponse downloadFile(String fromPath, String toPath, com.qihoo.dr.connector.ProgressListener listener) {
        OutputStream outputStream = null;
        ErrorResponse errorResponse = null;
        String tempFilePath = toPath + ".tmp";
        try {
            outputStream = new FileOutputStream(tempFilePath);
            errorResponse = downloadFile(fromPath, outputStream, listener);
            if (errorResponse.getResultStatus().equals(BaseResponse.Result.Result_Fail)) {
                AppLog.error("ConnectorService", "downloadFile " + fromPath + " error. delete " + tempFilePath + " success=" + new File(tempFilePath).delete());
            } else {
                File destFile = new File(toPath);
                // An existing target is removed first because File.renameTo may fail when the
                // destination exists. A failed delete is logged, and the rename is still tried.
                if (destFile.exists() && !destFile.delete()) {
                    AppLog.error("ConnectorService", "downloadFile " + fromPath + "ok . delete destfile" + toPath + " error");
                }
                AppLog.warn("ConnectorService", "downloadFile " + fromPath + " ok. rename " + tempFilePath + " success=" + new File(tempFilePath)
                        .renameTo(destFile));
            }
        } catch (FileNotFoundException e1) {
            // Thrown when the temp file cannot be opened. handleException maps it to UNKNOWN,
            // since FileNotFoundException is neither a socket nor a response exception.
            e1.printStackTrace();
            AppLog.warnWithTrace("ConnectorService", "downloadFile " + fromPath + " error. delete " + tempFilePath + " success=" + new File(
                    tempFilePath).delete(), e1);
            errorResponse = new ErrorResponse();
            handleException(e1, errorResponse);
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return errorResponse;
    }

    /**
     * Records the exception on the response, sets Fail, and chooses a code. A ResponseException
     * copies the code and message from its own response, SocketTimeoutException gives TIMEOUT,
     * SocketException or UnknownHostException gives SOCKET_ERROR, and everything else gives
     * UNKNOWN, including plain IOException, NumberFormatException and NullPointerException.
     * SocketTimeoutException is not a SocketException subclass, so it never falls into the
     * SOCKET_ERROR branch. takePhoto tests these codes.
     */
    private void handleException(Exception exception, ErrorResponse response) {
        AppLog.warnWithTrace("ConnectorService", "Exception:", exception);
        response.setException(exception);
        if (exception instanceof ResponseException) {
            {
                response.setException(exception);
                ResponseException responseException = (ResponseException) exception;
                response.setErrorCode(responseException.getResponse().getErrorCode());
                response.setErrorMessage(responseException.getResponse().getErrorMessage());
                response.setResultStatus(BaseResponse.Result.Result_Fail);
            }
        } else if (exception instanceof SocketTimeoutException) {
            response.setException(exception);
            response.setErrorCode("TIMEOUT");
            response.setResultStatus(BaseResponse.Result.Result_Fail);
        } else if ((exception instanceof SocketException) || (exception instanceof UnknownHostException)) {
            response.setException(exception);
            response.setErrorCode("SOCKET_ERROR");
            response.setResultStatus(BaseResponse.Result.Result_Fail);
        } else {
            response.setErrorCode("UNKNOWN");
            response.setResultStatus(BaseResponse.Result.Result_Fail);
        }
    }

    /**
     * Sets only the Fail status, with no error code or message, which sets these plain failures
     * apart from exception-mapped ones.
     */
    private void setFailStatus(ErrorResponse response) {
        response.setResultStatus(BaseResponse.Result.Result_Fail);
    }

    /**
     * Returns the copy stored by initialize, or null if initialize was never called.
     */
    private OkHttpClient getHttpClient() {
        return this.httpClient;
    }
}
