package com.qihoo.drive;

import com.qihoo.dr.pojo.Camera;
import com.qihoo.dr.pojo.CameraAP;

/**
 * Listener for camera connection stages: connecting, not found, failure, a needed confirmation,
 * success, disconnect and status error.
 */
public interface CameraCallback {
    void onCameraNeedConform(CameraAP cameraAP);
    void onCameraConnectFail(CameraAP cameraAP);
    void onCameraConnectSuccess(Camera camera);
    void onCameraNotFind();
    void onCameraDisconnected(boolean reconnect);
    void onCameraStatusError(String msg);
    void onCameraConnecting();
}
