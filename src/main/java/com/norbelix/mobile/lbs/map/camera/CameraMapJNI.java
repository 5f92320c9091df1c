/*
 * Native bridge to the camera map renderer. The static block loads the qhappmap library through
 * QHAppFactory before any native method can run. Every later call passes the handle returned by
 * createInstance, until releaseInstance frees it. The views call context, viewport and frame
 * methods from GL renderer callbacks, and overlay and location methods from their public methods.
 */
package com.norbelix.mobile.lbs.map.camera;

import com.norbelix.mobile.lbs.appfactory.QHAppFactory;

public class CameraMapJNI {
    static {
        QHAppFactory.loadLibrary("qhappmap");
    }

    static native long createInstance();

    static native void releaseInstance(long handle);

    static native void createContext(long handle, float ratio, int dpi);

    static native void setViewPort(long handle, int left, int top, int right,
            int bottom);

    /**
     * Callers treat true as a request for another frame and call requestRender again.
     */
    static native boolean drawFrame(long handle);

    static native void releaseContext(long handle);

    static native int addOverlayRoute(long handle, long startDrawFrameNum,
            String input);

    static native int addOverlayScreen(long handle, float posX, float posY,
            float depth, float offsetX, float offsetY, float width,
            String textureName, String direction, float topMargin,
            float leftMargin, float rightMargin, float bottomMargin);

    static native void showOverlayScreen(long handle, int id,
            boolean visible);

    static native void removeOverlayScreen(long handle, int id);

    static native void clearAllOverlay(long handle);

    static native void showAllOverlay(long handle, boolean visible);

    static native void locateTo(long handle, double lon, double lat,
            float distance, float heading, float pitch, long startDrawFrameNum);

    static native void updateOverlayScreen(long handle, int id, float posX,
            float posY, float depth);

    static native void nativeSetCurSegPos(long handle, int overlayId, int group, double latitude, double longitude);
}
