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

/**
 * Camera operations the app drives: login, settings, file and video lists, media transfer, remote
 * control and firmware upload.
 */
public interface CameraConnector {
    long getFileLength(String str);

    CameraSysStatus getSysStatus(Constants.PAGE page);

    DeviceInfo getDeviceInfo(Camera camera);

    ErrorResponse requestWithListener(String str, ProgressListener progressListener);

    /**
     * When the listener is wrapped in ProgressForwarder, a true isCancelled makes it cancel the
     * HTTP call. Progress is still forwarded after that.
     */
    ErrorResponse downloadFile(String str, OutputStream outputStream, ProgressListener progressListener);

    ErrorResponse setSetting(String str, String str2);

    ErrorResponse setSettingWithListener(String str, String str2, ProgressListener progressListener);

    ErrorResponse sendKeyValue(String essid, String passwd, String code);

    ErrorResponse setSwitch(String str, boolean z);

    ErrorResponse setTime(Calendar calendar);

    FileResponse listFiles(String str, String str2, int i, int i2);

    LoginResponse login(Camera camera, String str, boolean z, LoginCallback loginCallback);

    RemoteControlResponse sendRemoteControl(Constants.RemoteControlAction remoteControlAction);

    RemoteControlResponse sendRemoteControlLists(List<String> list, List<String> list2);

    VideoInfo getVideoList(String str, int i, int i2);

    void disconnect();

    /**
     * Receives the OkHttpClient for HTTP calls and the ContextHolder that gives access to the
     * Android Context.
     */
    boolean initialize(OkHttpClient okHttpClient, ContextHolder contextHolder);

    /**
     * FirmwareUpdater is one such uploader. Its uploadFirmware returns at once, and the result
     * arrives through FirmwareUpdateListener.
     */
    FirmwareUploader getFirmwareUploader();

    ErrorResponse setCommand(String str, String str2);

    VideoInfo getVideoListOfType(String str, int i, int i2);

    String getStatusJson(String str);

    CameraFileInfo getFileInfo();

    VideoInfo getLoopVideoList(String str, int i, int i2);

    boolean isSupported(String str, String str2);

    VideoInfo getEventVideoList(String str, int i, int i2);

    boolean isRecording();

    BanmaSettings getBanmaSettings();

    VideoInfo getParkVideoList(String str, int i, int i2);

    CameraSetting getCameraSetting();

    PhotoInfo getPhotoList(String str, int i, int i2);

    /** The photo list page from startId as text (ActivityPhoto's camera probe). */
    default String getPhotoInfo(String startId, int startIndex, int count) {
        return String.valueOf(getPhotoList(startId, startIndex, count));
    }

    CameraSettingSupport getCameraSettingSupport();

    VideoInfo getCollisionVideoList(String str, int i, int i2);

    VideoInfo getTimelapseList(String str, int i, int i2);

    boolean isConnected();

    VideoInfo getFileListOfType(String str, int i, int i2);

    String getVersion();

    ErrorResponse resetCamera();

    String getSerialNumber();

    RtspData getRtspData();
}
