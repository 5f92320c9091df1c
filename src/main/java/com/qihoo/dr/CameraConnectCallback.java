/*
 * Callbacks for connection progress: connecting, camera not found, failure with its CameraAP,
 * success with a Camera, disconnection, and a status error string.
 */
package com.qihoo.dr;

import com.qihoo.dr.pojo.Camera;
import com.qihoo.dr.pojo.CameraAP;

public interface CameraConnectCallback {
    public void onCameraConnecting();

    public void onCameraNotFind();

    public void onCameraConnectFail(CameraAP cameraAP);

    public void onCameraConnectSuccess(Camera camera);
    
    public void onCameraDisconnected(boolean isCurrentCameraAP);

    public void onCameraStatusError(String strCameraStatus);
}
