package com.qihoo.drive;

import com.qihoo.dr.pojo.Camera;
import com.qihoo.dr.pojo.CameraAP;

/**
 * Events from camera access points, camera switching, a camera not found and messages.
 */
public interface CameraCallback {
    void onCameraNeedConform(CameraAP cameraAP);
    void onApSelected(CameraAP cameraAP);
    void onCameraConnectSuccess(Camera camera);
    void onCameraNotFind();
    void onCameraDisconnected(boolean reconnect);
    void onCameraStatusError(String msg);
    void onCameraConnecting();
}
