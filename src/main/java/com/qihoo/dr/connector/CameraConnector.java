/*
 * Declares the operations the app runs against a connected dash camera. It covers setup through
 * initialize with an OkHttpClient and a ContextHolder, and login. It also covers status and device
 * queries, paged video and photo listings, downloads and photo capture with ProgressListener
 * reporting, setting changes, remote control, and RTSP data. Firmware upload goes through the
 * FirmwareUploader that getFirmwareUploader returns. getPhotoInfo is the only method with a body;
 * it is built on getPhotoList.
 */
package com.qihoo.dr.connector;

import com.qihoo.dr.pojo.BanmaSettings;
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
import com.squareup.okhttp.OkHttpClient;

import java.io.OutputStream;
import java.util.Calendar;
import java.util.List;

public interface CameraConnector {
    long formatVersionCode(String version);

    CameraSysStatus getSysStatus(Constants.PAGE page);

    DeviceInfo getDeviceInfo(Camera camera);

    ErrorResponse takePhoto(String localPath, ProgressListener progressListener);

    /**
     * Writes the file at url into the given OutputStream; the overload below writes it to a local
     * path instead. In both, the ProgressListener receives progress and can ask for cancellation
     * through isCancelled.
     */
    ErrorResponse downloadFile(String url, OutputStream outputStream, ProgressListener progressListener);

    ErrorResponse setApPassword(String name, String password);

    ErrorResponse downloadFile(String remoteUrl, String localPath, ProgressListener progressListener);

    ErrorResponse connectStation(String essid, String passwd, String code);

    ErrorResponse setSwitch(String name, boolean on);

    ErrorResponse setTime(Calendar calendar);

    FileResponse listFiles(String type, String startId, int startIndex, int count);

    /**
     * The LoginCallback type is what CommandChannel.sendQueryWithCallback hands a parsed rval -360
     * result when a check_safe_connection notice arrives during the handshake.
     */
    LoginResponse login(Camera camera, String password, boolean isAutoLogin, LoginCallback loginCallback);

    RemoteControlResponse sendRemoteControl(Constants.RemoteControlAction remoteControlAction);

    RemoteControlResponse sendRemoteControlLists(List<String> urls, List<String> ids);

    VideoInfo getVideoList(String type, int startIndex, int count);

    void disconnect();

    boolean initialize(OkHttpClient okHttpClient, ContextHolder contextHolder);

    /**
     * FirmwareUpdater is one implementation of the returned type, and it runs the upload on a
     * thread of its own.
     */
    FirmwareUploader getFirmwareUploader();

    ErrorResponse setCommand(String name, String value);

    VideoInfo getRearLoopVideoList(String startId, int startIndex, int count);

    String getSettingJson(String type);

    CameraFileInfo getFileInfo();

    VideoInfo getLoopVideoList(String startId, int startIndex, int count);

    boolean isVersionCodeBig(String curVer, String newVer);

    VideoInfo getEventVideoList(String startId, int startIndex, int count);

    boolean supportsTakePhoto();

    BanmaSettings getBanmaSettings();

    VideoInfo getParkVideoList(String startId, int startIndex, int count);

    CameraSetting getCameraSetting();

    PhotoInfo getPhotoList(String startId, int startIndex, int count);

    /** The photo list page from startId as text (ActivityPhoto's camera probe). */
    default String getPhotoInfo(String startId, int startIndex, int count) {
        // String.valueOf turns a null list into the text "null" instead of throwing, so the result
        // is never null; otherwise it is the list object's toString.
        return String.valueOf(getPhotoList(startId, startIndex, count));
    }

    CameraSettingSupport getCameraSettingSupport();

    VideoInfo getCollisionVideoList(String startId, int startIndex, int count);

    VideoInfo getTimelapseList(String startId, int startIndex, int count);

    boolean isConnected();

    VideoInfo getRearEventVideoList(String startId, int startIndex, int count);

    String getRtspPath();

    ErrorResponse agreeAdas();

    String getAllSettingJson();

    RtspData getRtspData();
}
