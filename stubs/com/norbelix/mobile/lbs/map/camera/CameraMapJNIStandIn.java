package com.norbelix.mobile.lbs.map.camera;


/**
 * Stand-in for the native camera-map engine (libqhappmap.so, not part of the project) under the
 * JNI bridge's own name; the first commit's CameraMapJNI.java, which only binds that library,
 * stays out of the build (this file has another name so that the pom's exclude of CameraMapJNI.java
 * does not match it). A plain stand-in: it hands out instance and overlay ids and draws
 * nothing.
 */
class CameraMapJNI {

    static long createInstance() { return nextHandle++; }

    static void releaseInstance(long handle) {}

    static void createContext(long handle, float ratio, int dpi) {}

    static void setViewPort(long handle, int left, int top, int right, int bottom) {}

    static boolean drawFrame(long handle) { return false; }

    static void releaseContext(long handle) {}

    /**
     * The views keep the returned id as overlayId, where 0 means no route.
     */
    static int addOverlayRoute(long handle, long startDrawFrameNum, String input) { return nextId(0); }

    static int addOverlayScreen(long handle, float posX, float posY, float depth, float offsetX, float offsetY, float width, String textureName, String direction, float topMargin, float leftMargin, float rightMargin, float bottomMargin) { return nextId(0); }

    static void showOverlayScreen(long handle, int id, boolean visible) {}

    static void removeOverlayScreen(long handle, int id) {}

    static void clearAllOverlay(long handle) {}

    static void showAllOverlay(long handle, boolean visible) {}

    static void locateTo(long handle, double lon, double lat, float distance, float heading, float pitch, long startDrawFrameNum) {}

    static void updateOverlayScreen(long handle, int id, float posX, float posY, float depth) {}

    static void nativeSetCurSegPos(long handle, int overlayId, int group, double latitude, double longitude) {}

    private static long nextHandle = 1;
    private static int nextOverlayId = 1;

    private static synchronized int nextId(int overlayId) {
        return overlayId > 0 ? overlayId : nextOverlayId++;
    }
}
