package com.norbelix.mobile.lbs.map;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.model.LatLngBounds;

/**
 * Stand-in for the native map engine (libqhappmap.so, not part of the project) under the JNI
 * bridge's own name; the first commit's MapJNI.java, which only binds that library, stays out of
 * the build (this file has another name so that the pom's exclude of MapJNI.java does not match
 * it). A plain stand-in: it draws nothing; it hands out instance and overlay ids, keeps each
 * instance's center (moveTo, getCameraPosition, screenToWorld) and measures great-circle
 * distances, so the map screens run.
 */
class MapJNI {
    static final int eDT_STATUS_UNKNOWN = 0;
    static final int eDT_STATUS_UNBLOCKED = 1;
    static final int eDT_STATUS_SLOW = 2;
    static final int eDT_STATUS_BLOCKED = 3;

    static final int normalMode = 0;
    static final int backgroundMode = 1;


    static void initContext(long mapHandle) {}

    static void releaseContext(long mapHandle) {}

    static void nativeSetViewport(long mapHandle, int w, int h, int paddingTop, int paddingBottom) {}

    static void nativeRenderFrame(long mapHandle) {}

    static void nativeUnbind(long mapHandle, long instance) {}

    static void nativeBind(long mapHandle, long instance) {}

    static void nativeZoomOut(long mapHandle) {}

    static void nativeZoomIn(long mapHandle) {}

    /**
     * pids, x and y are parallel arrays, and n is the number of entries used.
     */
    static void nativeOnTouch(long mapHandle, int eAtn, int[] pids, float[] x, float[] y, int n) {}

    /**
     * Returns the instance id taken by nativeBind, nativeUnbind and nativeReleaseInstance.
     */
    static long nativeCreateInstance(long mapHandle, MapCtrl mapCtrl, float xdpi, int width, double lat, double lng, float zoom, boolean isVector, String dataPath) { long h = nextHandle++; centers.put(h, new double[]{lat, lng, zoom}); return h; }

    static void nativeReleaseInstance(long mapHandle, long instanceId) { centers.remove(instanceId); }

    static void setScrollGesturesEnabled(long mapHandle, boolean enabled) {}

    static void setOverlookingGesturesEnabled(long mapHandle, boolean enabled) {}

    static void setRotateGesturesEnabled(long mapHandle, boolean enabled) {}

    static void setZoomCenterEnabled(long mapHandle, boolean enabled) {}

    static void setZoomGesturesEnabled(long mapHandle, boolean enabled) {}

    static void setCopyRight(long mapHandle, boolean isOverlay, int x, int y, int width, String url) {}

    static void setLogo(long mapHandle, boolean isOverlay, int x, int y, Bitmap bitmap) {}

    static void setSkyHeight(long mapHandle, int height) {}

    static void setCustomMap(long mapHandle, String path) {}

    static void changeStyle(long mapHandle, int t, String file) {}

    static void changeMode(long mapHandle, int mode) {}

    /**
     * The only method here that needs no map handle.
     */
    static double getDistance(double lat1, double lng1, double lat2, double lng2) { double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1); double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2); return 6378137.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)); }

    /**
     * Takes an object to fill instead of returning one. getCameraOffset, getCameraMapRect,
     * worldToScreen and getRoadSignSegment follow the same pattern.
     */
    static void getCameraPosition(long mapHandle, CameraPosition position) { double[] c = centers.get(mapHandle); if (c != null) { position.targetLat = c[0]; position.targetLng = c[1]; position.zoom = (float) c[2]; } }

    static void getCameraOffset(long mapHandle, MapRectPoint.MapCameraOffset offset) {}

    static void setCameraOffset(long mapHandle, float left, float top, int time) {}

    static void getCameraMapRect(long mapHandle, MapRectPoint rect) {}

    static void setMapScaleLimit(long mapHandle, int min, int max) {}

    static void worldToScreen(long mapHandle, double lat, double lng, Point p) {}

    static LatLng screenToWorld(long mapHandle, int x, int y) { double[] c = centers.get(mapHandle); return c == null ? null : LatLng.make(c[0], c[1]); }

    static void clearMapCache(long mapHandle) {}

    static void setNaviMode(long mapHandle, boolean b) {}

    static int nativeAddOverlayRoute(long mapHandle, long obj, String json) { return nextId(0); }

    static boolean nativeUpdateOverlayRoute(long mapHandle, int overlayId, boolean drawMajorRoute, boolean drawAlterRoute, int selectedRouteIndex, double walkMinutes, double walkDis, boolean drawTrafficLine, boolean autoFocusActive) { return false; }

    static LatLngBounds getOverlayBound(long mapHandle, int overlayId) { return null; }

    static int getRoadSignSegment(long mapHandle, int overlayId, RoadSign.RoadSignSegment obj) { return 0; }

    static int updateRoadSign(long mapHandle, int overlayID, boolean bDraw, int zIndex, double longitude, double latitude, String label) { return nextId(overlayID); }

    static void setCompassMode(long mapHandle, int mode) {}

    static boolean nativeUpdateOverlayRouteGuideLine(long mapHandle, int overlayId, boolean visible, double startLon, double startLat, double stopLon, double stopLat) { return false; }

    static void finishCameraAnimat(long mapHandle, boolean b) {}

    static boolean setLineStyle(long mapHandle, int overlayID, int strokeWidth, int mDefaultColor, int miniStrokeWidth, int miniSterokColor, int mOften, int mNor) { return false; }

    static boolean setHighLightLineStyle(long mapHandle, int overlayID, int mMapBgStrokeWith, int mDefaultColor, int miniStrokeWidth, int miniSterokColor, int mOften, int mNor, int offsetColor, int pixDelta, int alpha, int zOffset, int zIndex, int mSelfColorMode, int linJoinType, int texture, int capType, int startIndex) { return false; }

    static int updatePolyline(long mapHandle, int overlayID, boolean isVisible, int zIndex, float[] points, int strokeWidth, int mDefaultColor, int miniStrokeWidth, int miniSterokColor, int Often, boolean bTexture, boolean bDotLine, boolean bGrad, float mOften, float mNor) { return nextId(overlayID); }

    static int updatePolygon(long mapHandle, int overlayID, boolean isVisible, int zIndex, float[] points, int mDefaultColor, int strokeWidth, int miniSterokColor, int offsetColor, int alpha, int zOffset, int mSelfColorMode, int lineJoinType, int textureBitmapId) { return nextId(overlayID); }

    static int updateMylocation(long mapHandle, int overlayID, boolean bEnable, double mLatitude, double mLongitude, float mAccuracy, float mDirectional, int catchRadians, String directionIcon, String overhodIcon, boolean bIconEnable, boolean bOverHodEnable, boolean bDirection, boolean scope) { return nextId(overlayID); }

    static int updateMylocationGuideLine(long mapHandle, int overlayID, boolean bEnable, double startLatitude, double startLongitude) { return nextId(overlayID); }

    static int updateMylocationBitmap(long mapHandle, int overlayID, Bitmap directionMarker, boolean bIconEnable, Bitmap overhodMarker, boolean bOverHodEnable) { return nextId(overlayID); }

    static int updateMylocationPosition(long mapHandle, int overlayID, double mLatitude, double mLongitude, float mAccuracy, float mDirectional, int CatchRadians) { return nextId(overlayID); }

    static int updateMarkerBitmap(long mapHandle, int overlayID, boolean bDraw, int mLabelYOffset, int level, int color, boolean mSybyHos, double longitude, double latitude, String label, Bitmap istredd, boolean preblod, boolean b, float v, float v1, MarkerLevelScale markerLevelScale, String icon, boolean mFocusOnTop, int actionType, double rotate) { return nextId(overlayID); }

    static int updateMarker(long mapHandle, int overlayID, boolean bDraw, int mLabelYOffset, int level, int mSybyColor, boolean bAnimal, double longitude, double latitude, String label, float mLabelOffsetX, float mLabelLineXOffset, MarkerLevelScale markerLevelScale, String icon, boolean mFocusOnTop, int actionType, double rotate) { return nextId(overlayID); }

    static int updateMarkerText(long mapHandle, int overlayID, float x, float y, int color, int borderColor, int labelWidth, int labelYOffset, int anchorX) { return nextId(overlayID); }

    static int updateCircle(long mapHandle, int overlayID, boolean bDraw, int mLabelFontSize, double longitude, double latitude, float radius, int mLabelOffsetX, int mLabelYOffset, int mLabelLength, int mLabelLineXOffset, int overlayColor, int strokeColor, int strokeWidth, int color, int borderColor) { return nextId(overlayID); }

    static int updateScaleRuler(long mapHandle, int overlayID, boolean bDraw, int zIndex, int x, int y, int r, int g, int b, int a, int fontSize, String image, Bitmap icon, boolean autoDpi, float anchorX, boolean showLogo) { return nextId(overlayID); }

    static int updateCompass(long mapHandle, int overlayID, boolean bDraw, int zIndex, int x, int y, int width, int height, int border, int borderWidth, int borderColor, String image, Bitmap compass, boolean bAnimate) { return nextId(overlayID); }

    static boolean removeOverlay(long mapHandle, int overlayID) { return false; }

    static void stopMarkerAnimate(long mapHandle, int overlayID, int animType) {}

    static int startMarkerAnimate(long mapHandle, int overlayID, boolean repeat, int type, int msDelay) { return 0; }

    static void scaleTo(long mapHandle, float ratio, int centerAnchorX, int centerAnchorY) {}

    /**
     * Coordinate order is not uniform. moveTo, updateMarker, updateMarkerBitmap, updateCircle and
     * updateRoadSign take longitude first, while worldToScreen, isPtInScreen, setMarkerAnimatTo,
     * getDistance and moveToBound take latitude first. Here rotate, overlook and zoom are ints, so
     * float values must be cast and lose their fraction.
     */
    static void moveTo(long mapHandle, double longitude, double latitude, int rotate, int overlook, int zoom, int msDelay) { double[] c = centers.get(mapHandle); if (c != null) { c[0] = latitude; c[1] = longitude; } }

    static void rotateTo(long mapHandle, int x, int y, float rotate, int msDelay) {}

    static void offset(long mapHandle, int offsetX, int offsetY) {}

    static void rotateToCamera(long mapHandle, float rotate, int msDelay, boolean loop) {}

    static void pitchTo(long mapHandle, float rotate, int msDelay) {}

    static void takeSnapshot(long mapHandle) {}

    static void moveToBound(long mapHandle, double southwestLatitude, double southwestLongitude, double northeastLatitude, double northeastLongitude, int border) {}

    static void takeRectSnapshot(long mapHandle, int x, int y, int width, int height) {}

    static void takeBundSnapshot(long mapHandle, double southwestLatitude, double southwestLongitude, double northeastLatitude, double northeastLongitude, int border) {}

    static void cancelRectSnapshot(long mapHandle) {}

    static void setTrafficEnabled(long mapHandle, boolean b) {}

    static void fade(long mapHandle, int overlayID, boolean bShow, int msDelay) {}

    static void setMarkerAnimatTo(long mapHandle, int overlayID, double lat, double lng, long msDelay, boolean bDraw) {}

    static boolean isPtInScreen(long mapHandle, double lat, double lng) { return false; }  //Check whether the geographical point is contained in the screen.

    static boolean isPtInFrustum(long mapHandle, double lat, double lng) { return false; }

    static void setBuildingsEnabled(long mapHandle, boolean b) {}  //Set building covering display function.

    static int updateRticLine(long mapHandle, int overlayID, boolean b, int alpha, int color, float[] p, int[] index, float center, boolean height, boolean d) { return nextId(overlayID); }

    static int updateAirLine(long mapHandle, int overlayID, boolean b, int alpha, double mStartLineJoinType, double mStartLo, int mEndPointColor, int width, int mBottomColor, int mLabelOffsetX, int mLabelLineXOffset) { return nextId(overlayID); }

    private static long nextHandle = 1;
    private static int nextOverlayId = 1;
    /** per map instance: center latitude, longitude and zoom */
    private static final java.util.Map<Long, double[]> centers = new java.util.HashMap<Long, double[]>();

    /** An overlay keeps its id; a new one gets the next. */
    private static synchronized int nextId(int overlayId) {
        return overlayId > 0 ? overlayId : nextOverlayId++;
    }
}
