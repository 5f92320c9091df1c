/*
 * Declares the package's bridge to the native map library. The static block loads "qhappmap"
 * through QHAppFactory when the class is first used, and every method is a static native with no
 * Java body. All but getDistance take a long map handle first, and overlay calls add an int
 * overlay ID, as Compass.fade passes mapCtrl.mMapHandle and mOverlayID. Results come back as
 * return values or through objects passed in, such as CameraPosition, Point and
 * RoadSign.RoadSignSegment.
 */
package com.norbelix.mobile.lbs.map;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.norbelix.mobile.lbs.appfactory.QHAppFactory;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.model.LatLngBounds;

class MapJNI {
    static final int eDT_STATUS_UNKNOWN = 0;
    static final int eDT_STATUS_UNBLOCKED = 1;
    static final int eDT_STATUS_SLOW = 2;
    static final int eDT_STATUS_BLOCKED = 3;

    static final int normalMode = 0;
    static final int backgroundMode = 1;

    static {
        // This runs before any native here can be called. An exception is printed and swallowed,
        // so the class still loads even if the library did not.
        try {
            QHAppFactory.loadLibrary("qhappmap");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static native void initContext(long mapHandle);

    static native void releaseContext(long mapHandle);

    static native void nativeSetViewport(long mapHandle, int w, int h, int paddingTop, int paddingBottom);

    static native void nativeRenderFrame(long mapHandle);

    static native void nativeUnbind(long mapHandle, long instance);

    static native void nativeBind(long mapHandle, long instance);

    static native void nativeZoomOut(long mapHandle);

    static native void nativeZoomIn(long mapHandle);

    /**
     * Touch points arrive as parallel arrays, pointer ids in pids and coordinates in x and y, with
     * n giving the pointer count.
     */
    static native void nativeOnTouch(long mapHandle, int eAtn, int[] pids, float[] x, float[] y, int n);

    /**
     * This is the only call that receives the MapCtrl itself, along with density, width, start
     * position, zoom, a vector flag and a data path. The long it returns has the type nativeBind,
     * nativeUnbind and nativeReleaseInstance take as their instance.
     */
    static native long nativeCreateInstance(long mapHandle, MapCtrl mapCtrl, float xdpi, int width, double lat, double lng, float zoom, boolean isVector, String dataPath);

    static native void nativeReleaseInstance(long mapHandle, long instanceId);

    static native void setScrollGesturesEnabled(long mapHandle, boolean enabled);

    static native void setOverlookingGesturesEnabled(long mapHandle, boolean enabled);

    static native void setRotateGesturesEnabled(long mapHandle, boolean enabled);

    static native void setZoomCenterEnabled(long mapHandle, boolean enabled);

    static native void setZoomGesturesEnabled(long mapHandle, boolean enabled);

    static native void setCopyRight(long mapHandle, boolean isOverlay, int x, int y, int width, String url);

    static native void setLogo(long mapHandle, boolean isOverlay, int x, int y, Bitmap bitmap);

    static native void setSkyHeight(long mapHandle, int height);

    static native void setCustomMap(long mapHandle, String path);

    static native void changeStyle(long mapHandle, int t, String file);

    static native void changeMode(long mapHandle, int mode);

    /**
     * This is the only native without a map handle; it works on two latitude and longitude pairs
     * alone.
     */
    static native double getDistance(double lat1, double lng1, double lat2, double lng2);

    /**
     * Returns nothing, so the CameraPosition argument is the only way a result comes back. Its
     * constructor is private, so the only instance callers can pass is
     * CameraPosition.sharedInstance, the same object Builder.build returns.
     */
    static native void getCameraPosition(long mapHandle, CameraPosition position);

    /**
     * Returns nothing, like getCameraMapRect; the object passed in is the only result channel.
     */
    static native void getCameraOffset(long mapHandle, MapRectPoint.MapCameraOffset offset);

    static native void setCameraOffset(long mapHandle, float left, float top, int time);

    static native void getCameraMapRect(long mapHandle, MapRectPoint rect);

    static native void setMapScaleLimit(long mapHandle, int min, int max);

    /**
     * Takes latitude before longitude and gives the screen point back through the caller's Point.
     * screenToWorld goes the other way, from pixel x and y to a LatLng.
     */
    static native void worldToScreen(long mapHandle, double lat, double lng, Point p);

    static native LatLng screenToWorld(long mapHandle, int x, int y);

    static native void clearMapCache(long mapHandle);

    static native void setNaviMode(long mapHandle, boolean b);

    /**
     * Route data goes in as a JSON string, and the route update and guide-line calls then address
     * the route by an int overlay ID.
     */
    static native int nativeAddOverlayRoute(long mapHandle, long obj, String json);

    static native boolean nativeUpdateOverlayRoute(long mapHandle, int overlayId, boolean drawMajorRoute, boolean drawAlterRoute, int selectedRouteIndex, double walkMinutes, double walkDis, boolean drawTrafficLine, boolean autoFocusActive);

    static native LatLngBounds getOverlayBound(long mapHandle, int overlayId);

    static native int getRoadSignSegment(long mapHandle, int overlayId, RoadSign.RoadSignSegment obj);

    /**
     * Longitude comes before latitude here, as in updateMarker, updateCircle and moveTo.
     * worldToScreen, isPtInScreen and updateMylocation take latitude first.
     */
    static native int updateRoadSign(long mapHandle, int overlayID, boolean bDraw, int zIndex, double longitude, double latitude, String label);

    static native void setCompassMode(long mapHandle, int mode);

    static native boolean nativeUpdateOverlayRouteGuideLine(long mapHandle, int overlayId, boolean visible, double startLon, double startLat, double stopLon, double stopLat);

    static native void finishCameraAnimat(long mapHandle, boolean b);

    static native boolean setLineStyle(long mapHandle, int overlayID, int strokeWidth, int mDefaultColor, int miniStrokeWidth, int miniSterokColor, int mOften, int mNor);

    static native boolean setHighLightLineStyle(long mapHandle, int overlayID, int mMapBgStrokeWith, int mDefaultColor, int miniStrokeWidth, int miniSterokColor, int mOften, int mNor, int offsetColor, int pixDelta, int alpha, int zOffset, int zIndex, int mSelfColorMode, int linJoinType, int texture, int capType, int startIndex);

    /**
     * Points travel as one flat float array. A float keeps 24 significant bits, so a value near
     * 116 is held only to steps of about 7.6e-6.
     */
    static native int updatePolyline(long mapHandle, int overlayID, boolean isVisible, int zIndex, float[] points, int strokeWidth, int mDefaultColor, int miniStrokeWidth, int miniSterokColor, int Often, boolean bTexture, boolean bDotLine, boolean bGrad, float mOften, float mNor);

    static native int updatePolygon(long mapHandle, int overlayID, boolean isVisible, int zIndex, float[] points, int mDefaultColor, int strokeWidth, int miniSterokColor, int offsetColor, int alpha, int zOffset, int mSelfColorMode, int lineJoinType, int textureBitmapId);

    /**
     * Icons go as strings here. updateMylocationBitmap sends them as Bitmaps, and
     * updateMylocationPosition changes only position, accuracy, direction and catch radians.
     */
    static native int updateMylocation(long mapHandle, int overlayID, boolean bEnable, double mLatitude, double mLongitude, float mAccuracy, float mDirectional, int catchRadians, String directionIcon, String overhodIcon, boolean bIconEnable, boolean bOverHodEnable, boolean bDirection, boolean scope);

    static native int updateMylocationGuideLine(long mapHandle, int overlayID, boolean bEnable, double startLatitude, double startLongitude);

    static native int updateMylocationBitmap(long mapHandle, int overlayID, Bitmap directionMarker, boolean bIconEnable, Bitmap overhodMarker, boolean bOverHodEnable);

    static native int updateMylocationPosition(long mapHandle, int overlayID, double mLatitude, double mLongitude, float mAccuracy, float mDirectional, int CatchRadians);

    /**
     * This is the Bitmap form of updateMarker. Besides the label and icon string it takes a
     * Bitmap, and both forms take a MarkerLevelScale, an action type and a double rotation.
     */
    static native int updateMarkerBitmap(long mapHandle, int overlayID, boolean bDraw, int mLabelYOffset, int level, int color, boolean mSybyHos, double longitude, double latitude, String label, Bitmap istredd, boolean preblod, boolean b, float v, float v1, MarkerLevelScale markerLevelScale, String icon, boolean mFocusOnTop, int actionType, double rotate);

    static native int updateMarker(long mapHandle, int overlayID, boolean bDraw, int mLabelYOffset, int level, int mSybyColor, boolean bAnimal, double longitude, double latitude, String label, float mLabelOffsetX, float mLabelLineXOffset, MarkerLevelScale markerLevelScale, String icon, boolean mFocusOnTop, int actionType, double rotate);

    static native int updateMarkerText(long mapHandle, int overlayID, float x, float y, int color, int borderColor, int labelWidth, int labelYOffset, int anchorX);

    static native int updateCircle(long mapHandle, int overlayID, boolean bDraw, int mLabelFontSize, double longitude, double latitude, float radius, int mLabelOffsetX, int mLabelYOffset, int mLabelLength, int mLabelLineXOffset, int overlayColor, int strokeColor, int strokeWidth, int color, int borderColor);

    static native int updateScaleRuler(long mapHandle, int overlayID, boolean bDraw, int type, int x, int y, int strokeWidth, int color, int borderColor, int zOffset, String title, Bitmap icon, boolean m3d, float mSybyCatch, boolean fade);

    /**
     * Takes the image both as a String and as a Bitmap, matching the two forms a BitmapDescriptor,
     * such as Compass's image, can hold.
     */
    static native int updateCompass(long mapHandle, int overlayID, boolean bDraw, int zIndex, int x, int y, int width, int height, int border, int borderWidth, int borderColor, String image, Bitmap compass, boolean bAnimate);

    static native boolean removeOverlay(long mapHandle, int overlayID);

    static native void stopMarkerAnimate(long mapHandle, int overlayID, int animType);

    static native int startMarkerAnimate(long mapHandle, int overlayID, boolean repeat, int type, int msDelay);

    static native void scaleTo(long mapHandle, float ratio, int centerAnchorX, int centerAnchorY);

    /**
     * Rotate, overlook and zoom are ints here while CameraPosition holds floats, so callers must
     * convert. For example, a zoom of 15.7 cast with (int) becomes 15.
     */
    static native void moveTo(long mapHandle, double longitude, double latitude, int rotate, int overlook, int zoom, int msDelay);

    static native void rotateTo(long mapHandle, int x, int y, float rotate, int msDelay);

    static native void offset(long mapHandle, int offsetX, int offsetY);

    static native void rotateToCamera(long mapHandle, float rotate, int msDelay, boolean loop);

    static native void pitchTo(long mapHandle, float rotate, int msDelay);

    /**
     * The snapshot calls return nothing. takeRectSnapshot takes a pixel rectangle,
     * takeBundSnapshot takes geographic bounds, and cancelRectSnapshot takes only the handle.
     */
    static native void takeSnapshot(long mapHandle);

    /**
     * Bounds go southwest latitude and longitude, then northeast, plus an int border, in the same
     * order takeBundSnapshot uses.
     */
    static native void moveToBound(long mapHandle, double southwestLatitude, double southwestLongitude, double northeastLatitude, double northeastLongitude, int border);

    static native void takeRectSnapshot(long mapHandle, int x, int y, int width, int height);

    static native void takeBundSnapshot(long mapHandle, double southwestLatitude, double southwestLongitude, double northeastLatitude, double northeastLongitude, int border);

    static native void cancelRectSnapshot(long mapHandle);

    static native void setTrafficEnabled(long mapHandle, boolean b);

    static native void fade(long mapHandle, int overlayID, boolean bShow, int msDelay);

    /**
     * Latitude comes first here, and the delay is a long, unlike the int delays of the other
     * animated calls.
     */
    static native void setMarkerAnimatTo(long mapHandle, int overlayID, double lat, double lng, long msDelay, boolean bDraw);

    static native boolean isPtInScreen(long mapHandle, double lat, double lng);  //Check whether the geographical point is contained in the screen.

    static native boolean isPtInFrustum(long mapHandle, double lat, double lng);

    static native void setBuildingsEnabled(long mapHandle, boolean b);  //Set building covering display function.

    static native int updateRticLine(long mapHandle, int overlayID, boolean b, int alpha, int color, float[] p, int[] index, float center, boolean height, boolean d);

    static native int updateAirLine(long mapHandle, int overlayID, boolean b, int alpha, double mStartLineJoinType, double mStartLo, int mEndPointColor, int width, int mBottomColor, int mLabelOffsetX, int mLabelLineXOffset);
}
