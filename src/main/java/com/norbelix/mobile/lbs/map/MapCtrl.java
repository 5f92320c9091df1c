/*
 * Wraps a native map engine, reached through the mMapHandle value, in a controller that is built
 * around either a MapTextureView or a MapSurfaceView. Public calls for camera moves, styles,
 * snapshots and overlays go to MapJNI. Package-level on... methods receive engine events, move to
 * the main thread through a Handler when needed, and pass them to the registered listeners.
 * Overlays go through one update routine per type and are kept in mOverlays under the ID the
 * engine returns; click dispatch, clear and addOrUpdateOverlay all rely on that map. A my-location
 * marker and its mode are driven by location and compass input, and scrolls, multi-touch, locateTo
 * and bound moves drop that mode back to NORMAL. Many calls do nothing, or return false or null,
 * while the handle is 0.
 */
package com.norbelix.mobile.lbs.map;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.norbelix.mobile.lbs.appfactory.QHAppFactory;
import com.norbelix.mobile.lbs.map.location.LightSensorManager;
import com.norbelix.mobile.lbs.mapres.MapResLoader;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.model.LatLngBounds;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

/**
 * 类功能描述：MapCtrl.java</br>
 * 类描述:地图控制器</br>
 */

public class MapCtrl {
    private static final String tag = "MapCtrl";

    /**
     * Parent view for info windows: showInfoWindow and hideInfoWindow add and remove child views
     * through it. Neither constructor sets it, so it has to be assigned before those methods are
     * used.
     */
    MapView mapView;

    /**
     * Each constructor sets only one of mapSurfaceView and mapTextureView. Methods that depend on
     * the view test mapTextureView first and fall back to mapSurfaceView.
     */
    MapCtrl(MapSurfaceView mapView) {
        mapSurfaceView = mapView;
    }

    MapCtrl(MapTextureView mapView) {
        mapTextureView = mapView;
    }

    /**
     * 0 means no engine is attached. Guarded methods return early, or return false or null, while
     * it is 0.
     */
    long mMapHandle = 0; // 地图引擎

    private MapTextureView mapTextureView = null;
    private MapSurfaceView mapSurfaceView = null;
    /**
     * Viewport shift stored as fractions of the texture view's surface width and height.
     * setViewport stores them, and getViewportOffsetX/Y turn them into pixels against the current
     * surface size.
     */
    private float viewportOffsetX = 0;
    private float viewportOffsetY = 0;

    /**
     * Built with no Looper argument, so it posts to the looper of the thread that constructs this
     * controller. Event callbacks use it to rerun listener calls that arrive off the main thread.
     */
    private Handler handler = new Handler();
    /**
     * While true, onReceiveLocation still moves the marker but skips camera following, and
     * onReceiveCompass drops every reading. It is not set anywhere in this class.
     */
    boolean isPaused = false;


    /**
     * Every overlay passed through addOverlay, keyed by the ID the engine returned.
     * fireOverlayClick, viewOverlayInScreen and addOrUpdateOverlay look overlays up here, and
     * clear rebuilds it.
     */
    private Map<Integer, Overlay> mOverlays = new HashMap<Integer, Overlay>();

    /**
     * Both helpers are created together with the controller. getProjection and getUiSettings only
     * hand them out while the engine handle is non-zero.
     */
    private Projection projection = new Projection(this);
    private UiSettings config = new UiSettings(this);
    private MyLocationMarker myLocationMarker;
    /**
     * Last known position, all zeros at first. It is kept even while the marker is off, so
     * enabling the marker later seeds it from these values.
     */
    MyLocationData myLocationData = new MyLocationData(0, 0, 0, 0);

    /**
     * Starts true and is never reassigned in this class. unfollowMyLocationMode switches to NORMAL
     * only while it holds.
     */
    private boolean autoChangeMyLocationMode = true;
    /**
     * Ordinal of the last non-NORMAL mode that setMyLocationMode applied. It starts at 0, and
     * refollowMyLocationMode and getLastMyLocationMode read it.
     */
    private int prevFollowLocationMode = 0;

    // 固定的Overlay，clear方法不会移除这些Overlay。
    // @see clear
    Map<Integer, Overlay> fixedOverlays = new HashMap<Integer, Overlay>();

    /**
     * The single info window currently shown, or null when none is shown. showInfoWindow replaces
     * it and hideInfoWindow clears it.
     */
    private InfoWindow infoWindow;

    /**
     * While true, onReceiveLocation always takes the bearing from the fix and onReceiveCompass
     * ignores compass readings.
     */
    private boolean isNavigateState = false;
    /**
     * Time in milliseconds of the last heading taken from a location fix. onReceiveCompass ignores
     * compass input for 10000 ms after it.
     */
    private long lastDirectionTime = 0;

    // view status
    public static final int MinScaleLevel = 3;
    public static final int MaxScaleLevel = 18;
    /**
     * Tilt values that updateViewportForCompassMode passes to pitchTo: Pitch3D on entering
     * COMPASS, and Pitch2D on going from COMPASS to FOLLOWING.
     */
    public static final int Pitch3D = 45;
    public static final int Pitch2D = 90;

    /**
     * -1 means unset. updateViewportForCompassMode applies a scale only when some other level has
     * been stored.
     */
    private float mFavoriteScaleLevel = -1;

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    /**
     * MapCtrl.onCameraChangeFinish passes its aniType argument through unchanged. The
     * QACTION_MAP_* constants below name those codes.
     */
    public interface OnCameraChangeListener {
        static final int QACTION_MAP_QUEUE_ACTION = 16; /* 当前排队动作 */
        static final int QACTION_MAP_DRAG_UP = 17; /* 拖动抬手 */
        static final int QACTION_MAP_PITCHTO = 12; /* 俯仰过渡动画 */
        static final int QACTION_MAP_BOUNDTO = 13; /* 过渡到数个区域位置动画 */
        static final int QACTION_MAP_GESTURE_FLING = 15; /* 手势滑动动画 */
        static final int QACTION_MAP_GESTURE_DOUBLE = 14; /* 双击和双指*/
        static final int QACTION_MAP_FIXED_ROTATETO = 8;
        static final int QACTION_MAP_FIXED_PITCHTO = 9;
        static final int QACTION_MAP_GRADETO = 10;
        static final int QACTION_MAP_NORM_LOCATETO = 6;
        static final int QACTION_MAP_ANY_LOCATETO = 7; /* 过渡到任意位置动画 */
        static final int QACTION_MAP_NAVI_LOCATETO = 5; /* 导航状态过渡到任意位置动画排队 */
        static final int QACTION_MAP_ROTATETO = 11; /* 过渡到旋转动画 */


        void onCameraChange();
        void onCameraChangeFinish(int aniType);
    }

    /**
     * onPoiClick calls onMapPoiClick but does not read its boolean result.
     */
    public interface OnMapClickListener {
        boolean onMapPoiClick(MapPoi poi);
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMapDoubleClickListener {
        void onMapDoubleClick(LatLng point);
    }
    public interface OnMapTwoFingleClickListener{
        void onMapTwoFingleClick(LatLng point);
    }

    public interface OnMapScrollListener {
        void onMapScroll();
    }



    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    /**
     * Each listener is set by its setter and may stay null. Every dispatcher below checks for null
     * before calling.
     */
    private OnCameraChangeListener cameraListerner = null;
    private OnMapClickListener mapClickListerner = null;
    private OnMapDoubleClickListener doubleClickListerner = null;
    private OnMapTwoFingleClickListener twofingleClickListerner = null;
    private OnMapLongClickListener longClickListerner = null;
    private OnMarkerClickListener markerClickListerner = null;
    private OnOverlayClickListener overlayClickListener = null;
    private OnMapRectSnapshotListener mapRectSnapshotListener = null;
    private OnMapSnapshotListener mapSnapshotListener = null;
    private OnMapScrollListener mapScrollListener = null;
    private OnMyLocationListener myLocationListener = null;

    /**
     * Backs toLoadImage and toSetupCustomStyle. While it is null, both of those return null.
     */
    private OnMapResourceSetupCallback mResourceSetupCallback = null;

    /**
     * 获取UiSettings类实例。UiSettings主要用于设置地图的相关配置，可通过该类对地图的缩放功能、定位图标、比例尺位置等进行设置。
     *
     * @return
     */
    public UiSettings getUiSettings() {
        // Returns null until the engine handle is non-zero; after that, the one UiSettings
        // instance created with this controller is returned every time.
        if (mMapHandle == 0) {
            return null;
        }
        return config;
    }

    /**
     * 获取定位图层配置信息，定位模式 {@link MyLocationConfiguration.LocationMode}。
     * 未开启定位图层时返回null。
     *
     * @see MyLocationData
     */
    public MyLocationConfiguration getLocationConfigeration() {
        // The marker stores its compass mode as a LocationMode ordinal, which indexes values()
        // directly. The returned configuration carries no custom marker image.
        if (myLocationMarker == null) {
            return null;
        }
        MyLocationConfiguration.LocationMode mode = MyLocationConfiguration.LocationMode
                .values()[myLocationMarker.getCompassMode()];
        return new MyLocationConfiguration(mode, myLocationMarker.isEnableDirection(), null);
    }

    /**
     * 获取当前我的位置数据。my location data，可通过
     * {@link MapCtrl#setMyLocationData(MyLocationData)} 设置数据，然后在地图上显示我的位置。
     *
     * @see MyLocationConfiguration
     */
    public MyLocationData getLocationData() {
        return myLocationData;
    }

    /**
     * 是否开启定位图层，开启后会在地图中显示您当前的位置。
     *
     * @param isEnable
     */
    public void setMyLocationEnabled(boolean isEnable) {
        // Enabling while a marker already exists returns before the default assets are loaded.
        // Disabling always goes through the overload below, which removes the marker if there is
        // one.
        if (isEnable && myLocationMarker != null) {
            return;
        }
        setMyLocationEnabled(isEnable,
                BitmapDescriptorFactory.fromAsset("app/orientation@2x.png"),
                BitmapDescriptorFactory.fromAsset("app/headup.png"));
    }

    /**
     * 是否开启定位图层，开启后会在地图中显示您当前的位置。
     *
     * @param bmpNorth 指南针图标
     * @param bmpCar   位置方向图标
     */
    public void setMyLocationEnabled(boolean isEnable, BitmapDescriptor bmpNorth, BitmapDescriptor bmpCar) {
        if (QHAppFactory.debug) {
            Log.d(tag, "setMyLocationEnabled:" + isEnable);
        }
        if (isEnable) {
            if (myLocationMarker == null) {
                // The new marker is seeded from myLocationData with compass mode 0 and direction
                // enabled. It is then registered like any other overlay so that it gets an engine
                // ID.
                myLocationMarker = new MyLocationMarker();
                myLocationMarker.set(myLocationData.latitude, myLocationData.longitude, myLocationData.accuracy, myLocationData.direction, 0, bmpNorth, bmpCar, true);
                addOverlay(myLocationMarker);
            }

        } else {
            // removeOverlay clears the marker's ID and controller link. Nulling the field makes a
            // later enable build a fresh marker.
            if (myLocationMarker != null) {
                removeOverlay(myLocationMarker);
                myLocationMarker = null;
            }
        }
    }

    /**
     * 设置地图的最佳比例尺等级
     *
     * @param scaleLevel 最佳比例尺等级
     */
    public void setFavoriteScaleLevel(float scaleLevel) {
        if (QHAppFactory.debug) {
            Log.d(tag, "setFavoriteScaleLevel:" + scaleLevel);
        }
        mFavoriteScaleLevel = scaleLevel;
    }

    /**
     * 获取地图的最佳比例尺等级
     */
    public float getFavoriteScaleLevel() {
        return mFavoriteScaleLevel;
    }

    /**
     * 是否显示比例尺控件。
     *
     * @param isOpen
     */
    @Deprecated
    public void setScaleRulerEnabled(boolean isOpen, int x, int y, float align) {

        getUiSettings().setScaleRulerEnabled(isOpen, x, y, align, true);
    }

    /**
     * Moves the camera to suit a new location mode. The same mode returns with no engine call.
     * Otherwise the engine learns the new mode first. FOLLOWING recentres on the stored position
     * with azimuth 0, and COMPASS recentres with the negated heading and tilts to Pitch3D.
     * Example: a heading of 30 gives an azimuth of -30.
     */
    private void updateViewportForCompassMode(int prevMode, int mode, int animateTime) {
        if (prevMode == mode) {
            return;
        }
        setCompassMode(mode);
        // NORMAL only updates the engine's compass mode and leaves the camera where it is.
        if (mode == MyLocationConfiguration.LocationMode.NORMAL.ordinal()) {
            // 正常开启定位模式不做额外处理
        } else if (mode == MyLocationConfiguration.LocationMode.FOLLOWING.ordinal()) {
            // Coming from COMPASS, the view is tilted back to Pitch2D. From any other mode the
            // favourite scale is applied instead, and the pitch is left alone.
            if (prevMode == MyLocationConfiguration.LocationMode.COMPASS.ordinal()) {
                // 3D to 2D
                moveAndRotateTo(myLocationData.longitude, myLocationData.latitude, 0,
                        animateTime, false);
                pitchTo(Pitch2D, animateTime);
            } else {
                moveAndRotateTo(myLocationData.longitude, myLocationData.latitude, 0,
                        animateTime, false);
                if (mFavoriteScaleLevel != -1) {
                    // The scale animation runs for half the mode-change time, and animateTime
                    // itself goes in as the engine zoom parameter. Example: 1000 ms gives a 500 ms
                    // scale with a zoomFlag of 1000.
                    scaleTo(mFavoriteScaleLevel, animateTime / 2, animateTime);
                }
            }
        } else if (mode == MyLocationConfiguration.LocationMode.COMPASS.ordinal()) {
            // Both branches rotate by the negated heading, but only a switch from a mode other
            // than FOLLOWING also applies the favourite scale. The tilt to Pitch3D below follows
            // in every COMPASS case.
            if (prevMode == MyLocationConfiguration.LocationMode.FOLLOWING.ordinal()) {
                // 2D to 3D
                moveAndRotateTo(myLocationData.longitude, myLocationData.latitude,
                        (-myLocationData.direction), animateTime, false);
            } else {
                moveAndRotateTo(myLocationData.longitude, myLocationData.latitude,
                        (-myLocationData.direction), animateTime, false);
                if (mFavoriteScaleLevel != -1) {
                    scaleTo(mFavoriteScaleLevel, animateTime / 2, animateTime);
                }
            }
            pitchTo(Pitch3D, animateTime);
        }
    }

    private void setCompassMode(int mode) {
        if (mMapHandle == 0) {
            return;
        }
        MapJNI.setCompassMode(mMapHandle, mode);
    }

    /**
     * Returns false while no engine is attached. Longitude comes before latitude here, matching
     * the MapJNI call.
     */
    public boolean isPtInScreen(double lon, double lat) {
        if (mMapHandle == 0) {
            return false;
        }
        return MapJNI.isPtInScreen(mMapHandle, lon, lat);
    }

    public boolean isPtInFrustum(double lon, double lat) {
        if (mMapHandle == 0) {
            return false;
        }
        return MapJNI.isPtInFrustum(mMapHandle, lon, lat);
    }

    /**
     * 获取地图屏幕在地图上所能显示的经度、纬度范围。
     * <p>
     *
     */
    public final MapRectPoint getCameraMapRect() {
        // The object held in MapRectPoint.sharedInstance is filled and returned. Every caller
        // therefore gets the same object, and a later call writes into what an earlier caller
        // still holds.
        if (mMapHandle == 0) {
            return null;
        }
        MapRectPoint rectPoint = MapRectPoint.sharedInstance;
        MapJNI.getCameraMapRect(mMapHandle, rectPoint);
        return rectPoint;
    }

    /**
     * 获取地图所当前属性。
     * <p>
     *
     */
    public final CameraPosition getCameraPosition() {
        // Returns CameraPosition.sharedInstance after the engine fills it. Callers that keep the
        // result see it change on the next call, so copy the fields if they must persist.
        if (mMapHandle == 0) {
            return null;
        }
        CameraPosition position = CameraPosition.sharedInstance;
        MapJNI.getCameraPosition(mMapHandle, position);
        return position;
    }



    /**
     * 设置定位图层配置信息。
     * <p>
     *
     */
    public void setMyLocationConfigeration(MyLocationConfiguration config, int animateTime) {
        // Ignored unless the location layer is enabled.
        if (myLocationMarker == null) {
            return;
        }
        // A null customMarker keeps the current car image.
        if (config.customMarker != null) {
            myLocationMarker.setCarImage(config.customMarker);
        }
        myLocationMarker.setEnableDirection(config.enableDirection);
        // setMyLocationMode updates the marker itself when it switches modes. When it returns
        // false (no marker, or the same mode), the marker is refreshed here so that the image and
        // direction changes above still reach the engine.
        if (!setMyLocationMode(config.locationMode, animateTime)) {
            myLocationMarker.update();
        }
    }

    /**
     * Returns true only when a marker exists and the requested mode differs from the current one.
     * It sets the marker's north-arrow and accuracy-circle flags for the new mode. It then moves
     * the camera through updateViewportForCompassMode, records non-NORMAL modes for
     * refollowMyLocationMode, and notifies the location listener last.
     */
    public boolean setMyLocationMode(MyLocationConfiguration.LocationMode mode, int animateTime) {
        if (myLocationMarker == null) {
            Log.d(tag, " myLocationMarker is null");
            return false;
        }
        int prevCompassMode = myLocationMarker.getCompassMode();
        if (prevCompassMode == mode.ordinal()) {
            return false;
        }
        if (QHAppFactory.debug) {
            Log.d(tag,
                    "setMyLocationMode,last:" + MyLocationConfiguration.LocationMode.values()[prevCompassMode] + "=>will:" + MyLocationConfiguration.LocationMode.values()[mode.ordinal()] + ",animationTime:" + animateTime);

        }
        // The user's north-arrow and accuracy settings are read once here and applied per mode
        // below.
        boolean isShowNorth = getUiSettings().isShowNorth();
        boolean isShowAccuracyCircle = getUiSettings().isShowAccuracy();
        if (mode == MyLocationConfiguration.LocationMode.COMPASS) {
            myLocationMarker.setCompassMode(mode.ordinal());
            // 依据用户配置显示指南针
            myLocationMarker.setShowNorth(isShowNorth);
            // 不显示精度圈
            myLocationMarker.setShowAccuracyCircle(false);
            myLocationMarker.update();
        } else if (mode == MyLocationConfiguration.LocationMode.FOLLOWING) {
            if (prevCompassMode == MyLocationConfiguration.LocationMode.NORMAL.ordinal()) {
                myLocationMarker.setCompassMode(mode.ordinal());
                myLocationMarker.setShowNorth(false);
                // 依据用户配置显示精度圈
                myLocationMarker.setShowAccuracyCircle(isShowAccuracyCircle);
                myLocationMarker.update();
            } else if (prevCompassMode == MyLocationConfiguration.LocationMode.COMPASS.ordinal()) {
                myLocationMarker.setCompassMode(mode.ordinal());
                myLocationMarker.setShowNorth(false);
                // 依据用户配置显示精度圈
                myLocationMarker.setShowAccuracyCircle(isShowAccuracyCircle);
                myLocationMarker.update();
            }
        } else if (mode == MyLocationConfiguration.LocationMode.NORMAL) {
            myLocationMarker.setCompassMode(mode.ordinal());
            // 不显示指南针
            myLocationMarker.setShowNorth(false);
            // 依据用户配置显示精度圈
            myLocationMarker.setShowAccuracyCircle(isShowAccuracyCircle);
            myLocationMarker.update();
        }
        // Called after the marker has been reconfigured. It is given the old mode so it can choose
        // between tilting back to 2D and applying the favourite scale.
        updateViewportForCompassMode(prevCompassMode, mode.ordinal(), animateTime);
        // NORMAL is never recorded, so refollowMyLocationMode restores a tracking mode.
        if (mode != MyLocationConfiguration.LocationMode.NORMAL) {
            prevFollowLocationMode = mode.ordinal();
        }
        if (myLocationListener != null)
            myLocationListener.onMyLocationModeChanged(mode);
        return true;
    }

    /**
     * With no marker the mode reads as NORMAL.
     */
    public MyLocationConfiguration.LocationMode getMyLocationMode() {
        if (myLocationMarker == null) {
            return MyLocationConfiguration.LocationMode.NORMAL;
        }
        return MyLocationConfiguration.LocationMode.values()[myLocationMarker.getCompassMode()];
    }

    /**
     * 处于普通模式时，恢复上一次的跟随模式（默认为跟随模式）
     *
     */
    public MyLocationConfiguration.LocationMode refollowMyLocationMode(int animateTime) {
        if (QHAppFactory.debug) {
            Log.d(tag, "refollowMyLocationMode:" + animateTime);
        }

        // Only a current mode of NORMAL is changed. Example: COMPASS is set, then the map is
        // dragged so the mode drops to NORMAL; prevFollowLocationMode still holds COMPASS's
        // ordinal, so COMPASS comes back. If prevFollowLocationMode equals NORMAL's ordinal,
        // FOLLOWING is used. The chosen mode is returned even when no marker exists and
        // setMyLocationMode changes nothing.
        MyLocationConfiguration.LocationMode mode = getMyLocationMode();
        if (mode == MyLocationConfiguration.LocationMode.NORMAL) {
            if (prevFollowLocationMode == MyLocationConfiguration.LocationMode.NORMAL.ordinal()) {
                mode = MyLocationConfiguration.LocationMode.FOLLOWING;
            } else {
                mode = MyLocationConfiguration.LocationMode.values()[prevFollowLocationMode];
            }

            setMyLocationMode(mode, animateTime);
        }
        return mode;
    }

    /**
     * Returns the mode refollowMyLocationMode would restore, read from prevFollowLocationMode.
     * Before any tracking mode is set, that is whatever mode has ordinal 0.
     */
    public MyLocationConfiguration.LocationMode getLastMyLocationMode() {
        return MyLocationConfiguration.LocationMode.values()[prevFollowLocationMode];
    }

    /**
     * Called from map scrolls, multi-touch, locateTo and moveToBound, so a camera change made by
     * the user or caller ends tracking. The zero animation time applies the NORMAL switch at once.
     */
    private void unfollowMyLocationMode() {
        if (autoChangeMyLocationMode) {
            setMyLocationMode(MyLocationConfiguration.LocationMode.NORMAL, 0);
        }
    }

    /**
     * 自定义定位数据。 必须是有效的数据，否则不会生效。
     *
     * @param locData
     * @see MyLocationData
     */
    public void setMyLocationData(MyLocationData locData) {
        // A null argument is ignored. Otherwise the reference itself is stored, so later
        // onReceiveLocation calls write into the caller's object.
        if (locData == null) {
            return;
        }
        myLocationData = locData;
        if (myLocationMarker == null) {
            return;
        }
        if (QHAppFactory.debug) {
            Log.d(tag, "setMyLocationData:" + locData);
        }
        // Rebuilds the marker from the new data but keeps its current mode, images and direction
        // flag.
        myLocationMarker.set(myLocationData.latitude, myLocationData.longitude, myLocationData.accuracy, myLocationData.direction, myLocationMarker.getCompassMode(), myLocationMarker.getNorthImage(), myLocationMarker.getCarImage(), myLocationMarker.isEnableDirection());
        myLocationMarker.update();
    }

    /**
     * 更新我的位置图标导航线
     */
    public int setMyLocationGuideLine(boolean isShow, double lat, double lng) {
        if (QHAppFactory.debug) {
            Log.d(tag, "setMyLocationGuideLine:" + isShow + ",lat:" + lat + ",lng" + lng);
        }

        if (myLocationMarker == null) {
            return 0;
        }
        // The marker takes latitude before longitude, while MapJNI takes longitude before
        // latitude. The engine's result is returned, or 0 when there is no marker.
        myLocationMarker.setGuideLine(isShow, lat, lng);
        return MapJNI.updateMylocationGuideLine(mMapHandle, myLocationMarker.mOverlayID, isShow, lng, lat);
    }

    /**
     * 是否开启路况图层
     */
    @Deprecated
    public boolean isTrafficEnabled() {
        return getUiSettings().isTrafficEnabled();
    }

    /**
     * 开启3D楼块
     *
     * @param enabled
     */
    @Deprecated
    public void setBuildingsEnabled(boolean enabled) {
        getUiSettings().setBuildingsEnabled(enabled);
    }

    /**
     * 是否开启3D楼块
     */
    @Deprecated
    public boolean isBuildingsEnabled() {
        return getUiSettings().isBuildingsEnabled();
    }

    /**
     * 是否开启路况图层
     *
     * @param enabled
     */
    @Deprecated
    public void setTrafficEnabled(boolean enabled) {
        getUiSettings().setTrafficEnabled(enabled);
    }

    /**
     * 设置地图级别限制。
     *
     * @param minLevel 地图 minScaleLevel
     * @param maxLevel 地图 maxScaleLevel
     *
     */
    public void setMapScaleLimit(int minLevel, int maxLevel) {
        if (QHAppFactory.debug) {
            Log.d(tag, "setMapScaleLimit:" + minLevel + "-" + maxLevel);
        }
        MapJNI.setMapScaleLimit(mMapHandle, minLevel, maxLevel);
    }

    public void zoomIn() {
        if (mMapHandle != 0) {
            MapJNI.nativeZoomIn(mMapHandle);
            if (QHAppFactory.debug) {
                Log.d(tag, "zoomIn");
            }
        }
    }

    public void zoomOut() {
        if (mMapHandle != 0) {
            MapJNI.nativeZoomOut(mMapHandle);
            if (QHAppFactory.debug) {
                Log.d(tag, "zoomOut");
            }
        }
    }

    /**
     *
     * @param scaleLevel 比例尺
     * @param time       动画时间
     */
    public void scaleTo(float scaleLevel, int time) {
        // Delegates with a zoomFlag of 0.
        scaleTo(scaleLevel, time, 0);
    }

    /**
     *
     * @param scaleLevel 比例尺
     * @param time       动画时间
     * @param zoomFlag   传给引擎的缩放参数
     */
    public void scaleTo(float scaleLevel, int time, int zoomFlag) {
        if (mMapHandle != 0) {
            MapJNI.scaleTo(mMapHandle, scaleLevel, time, zoomFlag);
            if (QHAppFactory.debug) {
                Log.d(tag, "scaleTo, scaleLevel:" + scaleLevel + ",time:" + time);
            }
        }
    }


    /**
     * 地图位移
     *
     * @param x x轴偏移量
     * @param y y轴偏移量
     */
    public void scrollBy(int x, int y) {
        // x and y go to the same engine offset call that animateCamera uses for a CameraUpdate's
        // offsets.
        if (mMapHandle != 0) {
            MapJNI.offset(mMapHandle, x, y);
            if (QHAppFactory.debug) {
                Log.d(tag, "scrollBy, offsetX:" + x + ",offsetY:" + y);
            }
        }
    }

    /**
     * 地图旋转
     *
     * @param centerx 中心点
     * @param centery 中心点
     * @param angle   角度
     * @param time    动画时间
     */

    public void rotateTo(int centerx, int centery, float angle, int time) {
        if (mMapHandle != 0) {
            MapJNI.rotateTo(mMapHandle, centerx, centery, angle, time);
            if (QHAppFactory.debug) {
                Log.d(tag, "rotateTo, angle:" + angle + ",time:" + time);
            }
        }
    }

    /**
     * 地图旋转
     *
     * @param angle 角度
     * @param time  动画时间
     */

    public void rotateTo(float angle, int time) {
        // Rotates the camera with the engine flag set to false. moveAndRotateTo makes the same
        // call with true, and the other overload rotates about a screen point instead.
        if (mMapHandle != 0) {
            MapJNI.rotateToCamera(mMapHandle, angle, time, false);
            if (QHAppFactory.debug) {
                Log.d(tag, "rotateToCamera, angle:" + angle + ",time:" + time);
            }
        }
    }

    /**
     * 将指定的经纬度点移动到屏幕上的锚点位置。
     *
     */
    public void anchorTo(double longitude, double latitude, int anchorX, int anchorY, int time) {
        // The same engine move as moveTo, except that the two anchor slots carry anchorX and
        // anchorY where moveTo passes -1.
        if (mMapHandle != 0) {
            MapJNI.moveTo(mMapHandle, longitude, latitude, time, -1, anchorX, anchorY);
            if (QHAppFactory.debug) {
                Log.d(tag, "anchorTo, lon:" + longitude + ",lat:" + latitude);
            }
        }
    }

    /**
     * 更新地图到指定经纬度与角度
     *
     */
    private void moveAndRotateTo(double longitude, double latitude, float azimuth, int time, boolean posOnly) {
        // The rotation and the move are issued one after the other with the same duration. posOnly
        // appears only in the debug log.
        if (mMapHandle != 0) {
            MapJNI.rotateToCamera(mMapHandle, azimuth, time, true);
            MapJNI.moveTo(mMapHandle, longitude, latitude, time, -1, -1, -1);
            if (QHAppFactory.debug) {
                Log.d(tag, "locateTo, lon:" + longitude + ",lat:" + latitude + ",azimuth:" + azimuth + ",isAuto:" + posOnly + ",time:" + time);
            }
        }
    }

    /**
     * 移动视角中心到指定的经纬度点并保持当前的缩放级别不变。
     *
     */
    public void moveTo(double longitude, double latitude, int time) {
        if (mMapHandle != 0) {

            MapJNI.moveTo(mMapHandle, longitude, latitude, time, -1, -1, -1);
            if (QHAppFactory.debug) {
                Log.d(tag, "moveTo, lon:" + longitude + ",lat:" + latitude + ",time:" + time);
            }
        }
    }

    /**
     * 退出跟随模式，并将地图中心点移动到指定经纬度，方向复位为正北
     */
    public void locateTo(double longitude, double latitude, int time) {
        // Tracking is dropped first. Otherwise the next fix in FOLLOWING or COMPASS mode would
        // pull the camera back to the user's position.
        unfollowMyLocationMode();
        moveAndRotateTo(longitude, latitude, 0, time, false);
    }

    /**
     * 计算两点间的距离
     */
    public double getDistance(double stLongitude, double stLatitude, double edLongitude, double edLatitude) {
        // A static engine computation that needs no map handle.
        return MapJNI.getDistance(stLongitude, stLatitude, edLongitude, edLatitude);
    }

    /**
     * 调整摄像头中心位置
     */
    public void setCameraOffset(float offsetX, float offsetY, int time) {
        if (mMapHandle == 0) {
            return;
        }
        if (QHAppFactory.debug) {
            Log.d(tag, "setCameraOffset, x:" + offsetX + ",y:" + offsetY + ",time:" + time);
        }
        // With a texture view, the horizontal offset comes from shifting the view instead of the
        // camera. The view moves by 1 - 2 * (1 - offsetX) of its width, and the engine is told to
        // centre at 0.5. Example: offsetX 0.7 on a 1000 px surface gives a 0.4 fraction, so the
        // view moves 400 px and its viewport is 600 px wide, centred at 400 + 300 = 700 px.
        // offsetX 0.5 gives no shift. offsetY reaches the engine unchanged.
        if (mapTextureView != null) {
            setViewport(1 - (1 - offsetX) * 2, 0);
            offsetX = 0.5f;
        }
        MapJNI.setCameraOffset(mMapHandle, offsetX, offsetY, time);
    }

    public MapRectPoint.MapCameraOffset getCameraOffset() {
        // A fresh object on every call. While no engine is attached it is returned unfilled.
        MapRectPoint.MapCameraOffset cameraOffset = new MapRectPoint.MapCameraOffset();
        if (mMapHandle == 0) {
            return cameraOffset;
        }
        MapJNI.getCameraOffset(mMapHandle, cameraOffset);
        return cameraOffset;
    }

    int getViewportOffsetX() {
        if (mapTextureView == null) {
            return 0;
        }
        // The fraction times the surface width, truncated toward zero by the int cast. Example:
        // 0.4 on 1000 px gives 400, and -0.4 gives -400. With a surface view it is always 0.
        return (int) (viewportOffsetX * mapTextureView.getSurfaceWidth());
    }

    int getViewportOffsetY() {
        if (mapTextureView == null) {
            return 0;
        }
        return (int) (viewportOffsetY * mapTextureView.getSurfaceHeight());
    }

    /**
     * 获取承载地图渲染的View视图（MapTextureView 或 MapSurfaceView）。
     *
     * @return 具体的 MapView view视图
     */
    public View getSurfaceView() {
        return mapTextureView == null ? mapSurfaceView : mapTextureView;
    }

    /**
     * Reapplies the stored fractions against the current surface size, because the pixel offsets
     * depend on it.
     */
    void updateViewport() {
        setViewport(viewportOffsetX, viewportOffsetY);
    }

    /**
     * The fractions are stored even for a surface view, but only a texture view is moved. The
     * engine viewport keeps origin 0,0 and shrinks by the offset. Example: a 1000 by 800 surface
     * with fractions 0.4 and 0 gives x 400 and a 600 by 800 viewport. A zero width or height, for
     * instance while the surface size is still 0, skips the engine call.
     */
    private void setViewport(float offsetX, float offsetY) {
        viewportOffsetX = offsetX;
        viewportOffsetY = offsetY;
        if (mapTextureView == null) {
            return;
        }
        int x = getViewportOffsetX();
        int y = getViewportOffsetY();
        View view = getSurfaceView();
        view.setX(x);
        view.setY(y);
        int w = mapTextureView.getSurfaceWidth() - x;
        int h = mapTextureView.getSurfaceHeight() - y;

        if (w == 0 || h == 0) {
            return;
        }
        if (QHAppFactory.debug) {
            Log.d("GLTextureView", "doSetViewport,x=" + x + ",y=" + y + ",w=" + w + ",h=" + h);
        }
        MapJNI.nativeSetViewport(mMapHandle, 0, 0, w, h);
        // Widget positions are refreshed after the engine has the new viewport, because
        // updateScaleRuler and updateCompass subtract the viewport offset.
        getUiSettings().updateWidgetPosition();
    }

    /**
     * 返回Projection ，可实现屏幕像素坐标和经纬度坐标之间的转换。
     *
     * @see Projection
     */
    public final Projection getProjection() {
        if (mMapHandle == 0) {
            return null;
        }
        return projection;
    }

    /**
     * 更新地图视角俯仰角，90为顶视图（2D）。
     */
    public void pitchTo(float pitchAngle, int time) {
        MapJNI.pitchTo(mMapHandle, pitchAngle, time);
        if (QHAppFactory.debug) {
            Log.d(tag, "pitchTo, pitch:" + pitchAngle + ",time:" + time);
        }
    }

    /**
     * 更新地图层级
     */
    public void moveToBound(LatLngBounds latlngbounds, int time) {
        // The engine gets west, north, east, south, taken from the bounds' corners. Tracking is
        // dropped first so that the next fix does not recentre the map.
        if (mMapHandle != 0 && latlngbounds != null) {
            unfollowMyLocationMode();
            MapJNI.moveToBound(mMapHandle, latlngbounds.southwestLng(), latlngbounds.northeastLat(), latlngbounds.northeastLng(), latlngbounds.southwestLat(), time);
            if (QHAppFactory.debug) {
                Log.d(tag, "moveToBound, latlngbounds:" + latlngbounds + ",time:" + time);
            }
        }
    }

    /**
     * 过渡到地图所显示的地理范围更新地图层级
     */
    public void moveToBound(double fromXLongitute, double fromYLatitude,
                            double toXLongitute, double toYLatitude, int time) {
        // Passes fromX, toY, toX, fromY. With from as the south-west corner and to as the
        // north-east corner, the engine gets the same west, north, east, south order as the bounds
        // overload.
        unfollowMyLocationMode();
        MapJNI.moveToBound(mMapHandle, fromXLongitute, toYLatitude, toXLongitute, fromYLatitude, time);
        if (QHAppFactory.debug) {
            Log.d(tag, "moveToBound, " + fromXLongitute + "," + toYLatitude + "," + toXLongitute + "," + fromYLatitude + ",time:" + time);
        }

    }

    /**
     * 移动地图中心点到new<tt>LatLng</tt> 或者按照地图状态移动。
     * 更新地图用的所有方式均可以通过调用此方法来独立的实现。
     *
     * @param update
     */
    public void animateCamera(CameraUpdate update, long duration) {
        // Applies each field the update sets, in this order: move to position, pixel offset, zoom,
        // then bounds. Both zoom fields use -1 as unset. A zoomDelta other than -1 is resolved
        // against the current zoom and overwrites zoomTo; for example, zoom 12 with a delta of 2
        // scales to 14.
        if (mMapHandle == 0) {
            return;
        }
        if (QHAppFactory.debug) {
            Log.d(tag, "animateCamera:" + update + "-" + duration);
        }
        if (update.position != null) {
            MapJNI.moveTo(mMapHandle, update.position.longitude, update.position.latitude, (int) duration, -1, -1, -1);
        }
        if (update.offsetX != null && update.offsetY != null) {
            MapJNI.offset(mMapHandle, update.offsetX, update.offsetY);
        }
        if (update.zoomDelta != -1.0F) {
            CameraPosition position = getCameraPosition();
            update.zoomTo = position.zoom + update.zoomDelta;
        }
        if (update.zoomTo != -1.0F) {
            MapJNI.scaleTo(mMapHandle, update.zoomTo, (int) duration, 0);
        }
        // moveToBound also ends location tracking, which none of the earlier steps does.
        if (update.latlngbounds != null) {
            moveToBound(update.latlngbounds, (int) duration);
        }
    }

    /**
     * 移动地图中心点到new<tt>LatLng</tt> 或者按照地图状态移动。
     * 更新地图用的所有方式均可以通过调用此方法来独立的实现。
     *
     * @param update
     */
    public void animateCamera(CameraUpdate update) {
        // Uses a default duration of 300 ms.
        animateCamera(update, 300);
    }

    /**
     * Android colour ints are split into 0 to 255 components for the engine. Example: 0x80FF0000
     * gives r 255, g 0, b 0, a 128. Each update routine returns the engine's overlay ID, which
     * addOverlay records.
     */
    private int updateAirLine(AirLine line) {
        int color = line.getColor();
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        int a = Color.alpha(color);
        return MapJNI.updateAirLine(mMapHandle, line.mOverlayID, line.isVisible(), line.getzIndex(), line.getPosLng(), line.getPosLat(), r, g, b, a, line.getWidth());
    }

    /**
     * Pushes the whole polyline state on every call: points, colour, width and the arrow and dash
     * settings.
     */
    private int updatePolyline(Polyline polyline) {
        int color = polyline.getColor();
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        int a = Color.alpha(color);
        return MapJNI.updatePolyline(mMapHandle, polyline.mOverlayID, polyline.isVisible(), polyline.getzIndex(),
                polyline.getPoints(), r, g, b, a, polyline.getWidth(),
                polyline.isAutoWidth(),
                polyline.isShowArrow(), polyline.isDashLine(), polyline.getDashLen(), polyline.getGapLen());
    }

    /**
     * Fill and stroke colours are split separately, and the fill components go to the engine
     * first.
     */
    private int updatePolygon(Polygon polygon) {
        int fillColor = polygon.getFillColor();
        int fillR = Color.red(fillColor);
        int fillG = Color.green(fillColor);
        int fillB = Color.blue(fillColor);
        int fillA = Color.alpha(fillColor);
        int lineColor = polygon.getStrokeColor();
        int lineR = Color.red(lineColor);
        int lineG = Color.green(lineColor);
        int lineB = Color.blue(lineColor);
        int lineA = Color.alpha(lineColor);
        return MapJNI.updatePolygon(mMapHandle, polygon.mOverlayID, polygon.isVisible(), polygon.getzIndex(), polygon.getPoints(), fillR, fillG, fillB, fillA, lineR, lineG, lineB, lineA, polygon.getStrokeWidth());
    }

    private int updateCircle(Circle circle) {
        int fillColor = circle.getFillColor();
        int fillR = Color.red(fillColor);
        int fillG = Color.green(fillColor);
        int fillB = Color.blue(fillColor);
        int fillA = Color.alpha(fillColor);
        int lineColor = circle.getStrokeColor();
        int lineR = Color.red(lineColor);
        int lineG = Color.green(lineColor);
        int lineB = Color.blue(lineColor);
        int lineA = Color.alpha(lineColor);
        return MapJNI.updateCircle(mMapHandle, circle.mOverlayID, circle.isVisible(), circle.getzIndex(), circle.getCenterLng(), circle.getCenterLat(), circle.getRadius(), fillR, fillG, fillB, fillA, lineR, lineG, lineB, lineA, circle.getStrokeWidth());
    }

    /**
     * When the ruler has no image, the name and bitmap stay null and autoDpi stays false. X and Y
     * are shifted by the viewport offset into the moved view's coordinates. Example: x 50 with a
     * 400 px offset is sent as -350.
     */
    private int updateScaleRuler(ScaleRuler scaleRuler) {
        String imageName = null;
        Bitmap bitmap = null;
        boolean autoDpi = false;
        if (scaleRuler.getImage() != null) {
            imageName = scaleRuler.getImage().getImagePath();
            bitmap = scaleRuler.getImage().getBitmap();
            autoDpi = scaleRuler.getImage().getAutoDpi();
        }
        return MapJNI.updateScaleRuler(mMapHandle, scaleRuler.mOverlayID, scaleRuler.isVisible(),
                scaleRuler.getzIndex(), scaleRuler.getX() - getViewportOffsetX(), scaleRuler.getY() - getViewportOffsetY(),
                0, 0, 0, 255, 12, imageName, bitmap, autoDpi,
                scaleRuler.getAnchorX(),
                scaleRuler.isShowLogo());
    }

    /**
     * With no image, nothing is pushed and 0 is returned, so addOverlay registers an image-less
     * compass under ID 0. Its position is shifted by the viewport offset in the same way as the
     * ruler's.
     */
    private int updateCompass(Compass compass) {
        if (compass.getImage() != null) {
            String imageName = compass.getImage().getImagePath();
            Bitmap bitmap = compass.getImage().getBitmap();
            boolean autoDpi = compass.getImage().getAutoDpi();
            return MapJNI.updateCompass(mMapHandle, compass.mOverlayID, compass.isVisible(),
                    compass.getzIndex(), compass.getX() - getViewportOffsetX(), compass.getY() - getViewportOffsetY(),
                    0, 0, 0, 255, 12, imageName, bitmap, autoDpi);
        }
        return 0;
    }

    /**
     * Position goes to the engine unshifted, unlike the ruler and the compass.
     */
    private int updateRoadSign(RoadSign roadSign) {
        return MapJNI.updateRoadSign(mMapHandle, roadSign.mOverlayID, roadSign.isVisible(), roadSign.getzIndex(), roadSign.getX(), roadSign.getY(), roadSign.getText());
    }

    /**
     * The shapes-changed flag is sent and then cleared, so a later push reports false unless the
     * shapes are marked changed again.
     */
    private int updateRticLine(RticLine rticLine) {
        int overlayID = MapJNI.updateRticLine(mMapHandle, rticLine.mOverlayID, rticLine.isVisible(), rticLine.getMinShowlevel(),
                rticLine.getzIndex(), rticLine.getPoints(), rticLine.getColors(), rticLine.getWidth(),
                rticLine.isAutoWidth(), rticLine.isShapesChanged());
        rticLine.setShapesChanged(false);
        return overlayID;
    }

    /**
     * Needs both images; otherwise it returns 0 without calling the engine. Image paths are sent
     * first. Bitmaps follow only when imageChanged is set and both bitmaps exist, and the car
     * image's autoDpi is used for both. The ID from the bitmap call replaces the first.
     */
    private int updateMyLocation(MyLocationMarker myLocMarker) {
        if (myLocMarker.getNorthImage() != null && myLocMarker.getCarImage() != null) {
            int id = MapJNI.updateMylocation(mMapHandle, myLocMarker.mOverlayID, myLocMarker.isVisible(), myLocMarker.getPosLng(),
                    myLocMarker.getPosLat(), myLocMarker.getRadius(), myLocMarker.getAzimuth(), myLocMarker.getCompassMode(),
                    myLocMarker.getNorthImage().getImagePath(), myLocMarker.getCarImage().getImagePath(),
                    myLocMarker.isEnableDirection(), myLocMarker.isShowArrow(),
                    myLocMarker.isShowNorth(), myLocMarker.isShowAccuracyCircle());
            if (myLocMarker.imageChanged && myLocMarker.getNorthImage().getBitmap() != null
                    && myLocMarker.getCarImage().getBitmap() != null) {
                boolean autoDpi = myLocMarker.getCarImage().getAutoDpi();
                id = MapJNI.updateMylocationBitmap(mMapHandle, id, myLocMarker.getNorthImage().getBitmap(), autoDpi, myLocMarker.getCarImage().getBitmap(), autoDpi);
                myLocMarker.imageChanged = false;
            }
            return id;
        }
        return 0;
    }

    /**
     * The lighter path used on each fix or compass reading. It sends only position, radius,
     * azimuth and mode, and returns true when the engine returns non-zero.
     */
    private boolean updateMyLocationPosition(MyLocationMarker myLocMarker) {
        return MapJNI.updateMylocationPosition(mMapHandle, myLocMarker.mOverlayID,
                myLocMarker.getPosLng(), myLocMarker.getPosLat(),
                myLocMarker.getRadius(), myLocMarker.getAzimuth(), myLocMarker.getCompassMode()) != 0;
    }

    /**
     * A bitmap icon takes precedence over an image path. With neither, no marker call is made and
     * id stays 0. Text style is sent to the ID from this call, and only when textStyleChanged is
     * set. imageChanged is cleared only on the bitmap path, and zIndexChanged is cleared on every
     * call, so the next push does not report it again.
     */
    private int updateMarker(Marker options) {
        int id = 0;

        if (options.getIcon().getBitmap() != null) {
            id = MapJNI.updateMarkerBitmap(mMapHandle, options.mOverlayID, options.isVisible(), options.getMinShowlevel(),
                    options.getMaxShowlevel(), options.getzIndex(), options.zIndexChanged, options.getPosLng(), options.getPosLat(),
                    options.getIcon().getImagePath(), options.getIcon().getBitmap(), options.imageChanged,
                    options.getIcon().getAutoDpi(), options.getAnchorX(), options.getAnchorY(),
                    options.getLevelScale(), options.getTitle(), options.isCollisionEnable(),
                    options.getTouchSize(), options.getWeight()
            );
            options.imageChanged = false;
        } else if (options.getIcon().getImagePath() != null) {
            id = MapJNI.updateMarker(mMapHandle, options.mOverlayID, options.isVisible(), options.getMinShowlevel(),
                    options.getMaxShowlevel(), options.getzIndex(), options.zIndexChanged, options.getPosLng(), options.getPosLat(),
                    options.getIcon().getImagePath(),
                    options.getAnchorX(), options.getAnchorY(),
                    options.getLevelScale(), options.getTitle(),
                    options.isCollisionEnable(), options.getTouchSize(), options.getWeight());
        }
        if (options.textStyleChanged) {
            int color = options.getTextColor();
            int r = Color.red(color);
            int g = Color.green(color);
            int b = Color.blue(color);
            int a = Color.alpha(color);
            MapJNI.updateMarkerText(mMapHandle, id, options.getTextAnchorX(), options.getTextAnchorY(),
                    r, g, b, a, options.getFontSize());
            options.textStyleChanged = false;
        }
        options.zIndexChanged = false;
        return id;
    }

    /**
     * A null style is skipped. The three-part call is used only for a HighLightLineStyle whose
     * left and right sides are both set. Any other style, including a HighLightLineStyle missing a
     * side, sends only the centre width and colour through setLineStyle.
     */
    private void setRouteLineStyle(Polyline.LineStyle style, int overlayID, int index) {
        if (style == null) {
            return;
        }
        boolean isHighStyle = false;
        RouteLine.HighLightLineStyle highLightLineStyle = null;
        if (style instanceof RouteLine.HighLightLineStyle) {
            highLightLineStyle = (RouteLine.HighLightLineStyle) style;

            if (highLightLineStyle.left != null && highLightLineStyle.right != null) {
                isHighStyle = true;
            }
        }
        int width = style.width, color = style.color;
        int lineR = Color.red(color);
        int lineG = Color.green(color);
        int lineB = Color.blue(color);
        int lineA = Color.alpha(color);

        if (isHighStyle) {
            int leftWidth = highLightLineStyle.left.width;
            int leftColor = highLightLineStyle.left.color;
            int leftLineR = Color.red(leftColor);
            int leftLineG = Color.green(leftColor);
            int leftLineB = Color.blue(leftColor);
            int leftLineA = Color.alpha(leftColor);
            int rightWidth = highLightLineStyle.right.width;
            int rightLineColor = highLightLineStyle.right.color;
            int rightLineR = Color.red(rightLineColor);
            int rightLineG = Color.green(rightLineColor);
            int rightLineB = Color.blue(rightLineColor);
            int rightLineA = Color.alpha(rightLineColor);
            MapJNI.setHighLightLineStyle(mMapHandle, overlayID, index, width, lineR, lineG, lineB, lineA, leftWidth, leftLineR, leftLineG, leftLineB, leftLineA, rightWidth, rightLineR, rightLineG, rightLineB, rightLineA);
        } else {
            MapJNI.setLineStyle(mMapHandle, overlayID, index, width, lineR, lineG, lineB, lineA);
        }
    }

    /**
     * 更新路线信息
     */
    private int updateRouteLine(RouteLine options) {
        // An ID of 0 means the route is new. The engine creates it from the sender and route ID,
        // the guide line is applied, and the route state is pushed if creation gave a non-zero ID.
        // An existing route only gets its state pushed. Styles for the four status indices follow
        // whenever the ID is non-zero.
        int overlayID = options.mOverlayID;

        if (overlayID == 0) {
            overlayID = MapJNI.nativeAddOverlayRoute(mMapHandle,
                    options.getSender(), options.getRouteID());

            // 更新引导线
            if (options.getGuideLineStyle() != null) {
                MapJNI.nativeUpdateOverlayRouteGuideLine(mMapHandle,
                        overlayID,
                        options.getGuideLineStyle().isShowGuideline,
                        options.getGuideLineStyle().lon1,
                        options.getGuideLineStyle().lat1,
                        options.getGuideLineStyle().lon2,
                        options.getGuideLineStyle().lat2);
            }
            if (overlayID != 0) {
                MapJNI.nativeUpdateOverlayRoute(
                        mMapHandle,
                        overlayID,
                        options.isVisible(),
                        options.isActive(),
                        options.getCurSegPos(),
                        options.getCurLocation().longitude,
                        options.getCurLocation().latitude,
                        options.getShowGuideArrow(), options.isShowLabel());
            }

        } else {// 更新路线
            MapJNI.nativeUpdateOverlayRoute(
                    mMapHandle,
                    overlayID,
                    options.isVisible(), options.isActive(),
                    options.getCurSegPos(),
                    options.getCurLocation().longitude,
                    options.getCurLocation().latitude,
                    options.getShowGuideArrow(), options.isShowLabel());
        }

        if (overlayID == 0) {
            return 0;
        }

        // 更新路线样式
        RouteLine.RouteLineStyle style = options.getStyle();
        if (style != null) {
            setRouteLineStyle(style.getUnknownStyle(), overlayID, MapJNI.eDT_STATUS_UNKNOWN);
            setRouteLineStyle(style.getUnblockedStyle(), overlayID, MapJNI.eDT_STATUS_UNBLOCKED);
            setRouteLineStyle(style.getSlowStyle(), overlayID, MapJNI.eDT_STATUS_SLOW);
            setRouteLineStyle(style.getBlockedStyle(), overlayID, MapJNI.eDT_STATUS_BLOCKED);
        }
        return overlayID;
    }

    /**
     * 移除地图上的覆盖物
     *
     * @param overlay 要删除的覆盖物
     * @see #addOverlay(Overlay)
     */
    public boolean removeOverlay(Overlay overlay) {
        // The local entry, the overlay's ID and its controller link are cleared before the engine
        // call. The overlay can therefore go through addOverlay again whatever the engine reports.
        int overlayID = overlay.mOverlayID;
        mOverlays.remove(overlayID);
        overlay.mOverlayID = 0;
        overlay.mapCtrl = null;
        boolean result = MapJNI.removeOverlay(mMapHandle, overlayID);
        requestRender();
        if (QHAppFactory.debug) {
            Log.d(tag, "removeOverlay, options:" + overlay);
        }
        return result;
    }


    /**
     * An overlay whose ID is already a key in mOverlays is refreshed through its own update();
     * anything else is added. A new overlay's ID is 0, which is looked up too, so an entry
     * registered under key 0 sends it to update() instead.
     */
    public void addOrUpdateOverlay(Overlay overlayOptions) {
        if (mMapHandle == 0) {
            return;
        }
        if (mOverlays.containsKey(overlayOptions.mOverlayID)) {
            overlayOptions.update();
        } else {
            addOverlay(overlayOptions);
        }
    }

    public Overlay addOverlay(Overlay options) {
        if (mMapHandle == 0) {
            return null;
        }
        // Re-adding is refused with a RuntimeException. Use addOrUpdateOverlay for overlays that
        // may already be on the map.
        if (options.mOverlayID != 0) {
            throw new RuntimeException("overlay is already added, please using addOrUpdateOverlay method");
        }
        if (QHAppFactory.debug) {
            Log.d(tag, "addOverlay, options:" + options);
        }
        int id = 0;

        // Order matters where types overlap. Marker is tested before MyLocationMarker and
        // RouteLine before Polyline, so if one type extends another, the earlier test decides. A
        // type not listed here leaves id at 0.
        if (options instanceof Marker) {
            id = updateMarker((Marker) options);
        } else if (options instanceof MyLocationMarker) {
            id = updateMyLocation((MyLocationMarker) options);
        } else if (options instanceof RouteLine) {
            id = updateRouteLine((RouteLine) options);
        } else if (options instanceof Polyline) {
            id = updatePolyline((Polyline) options);
        } else if (options instanceof Polygon) {
            id = updatePolygon((Polygon) options);
        } else if (options instanceof Circle) {
            id = updateCircle((Circle) options);
        } else if (options instanceof ScaleRuler) {
            id = updateScaleRuler((ScaleRuler) options);
        } else if (options instanceof Compass) {
            id = updateCompass((Compass) options);
        } else if (options instanceof RticLine) {
            id = updateRticLine((RticLine) options);
        } else if (options instanceof RoadSign) {
            id = updateRoadSign((RoadSign) options);
        } else if (options instanceof AirLine) {
            id = updateAirLine((AirLine) options);
        }

        // The engine ID is stored as returned, including 0, and the overlay is linked to this
        // controller before it is recorded and a frame is requested.
        options.mOverlayID = id;
        options.mapCtrl = this;

        mOverlays.put(id, options);
        requestRender();
        return options;
    }

    /**
     * Uses the same type dispatch as addOverlay, but the returned IDs are discarded and mOverlays
     * is not changed.
     */
    void updateOverlay(Overlay options) {
        if (mMapHandle == 0) {
            return;
        }
        if (QHAppFactory.debug) {
            Log.d(tag, "updateOverlay, options:" + options);
        }
        if (options instanceof Marker) {
            updateMarker((Marker) options);
        } else if (options instanceof MyLocationMarker) {
            updateMyLocation((MyLocationMarker) options);
        } else if (options instanceof RouteLine) {
            updateRouteLine((RouteLine) options);
        } else if (options instanceof Polyline) {
            updatePolyline((Polyline) options);
        } else if (options instanceof Polygon) {
            updatePolygon((Polygon) options);
        } else if (options instanceof Circle) {
            updateCircle((Circle) options);
        } else if (options instanceof ScaleRuler) {
            updateScaleRuler((ScaleRuler) options);
        } else if (options instanceof Compass) {
            updateCompass((Compass) options);
        } else if (options instanceof RticLine) {
            updateRticLine((RticLine) options);
        } else if (options instanceof RoadSign) {
            updateRoadSign((RoadSign) options);
        } else if (options instanceof AirLine) {
            updateAirLine((AirLine) options);
        }

        requestRender();
    }

    /*
     * 获取路牌分段信息
     */
    public void getRoadSignSegment(int overlayID, RoadSign.RoadSignSegment segment) {
        // The engine fills segment for the given overlay ID.
        MapJNI.getRoadSignSegment(mMapHandle, overlayID, segment);
    }

    /**
     * 将覆盖物的范围显示在屏幕内，目前只处理 RouteLine
     *
     * @param overlay
     */
    public void viewOverlayInScreen(Overlay overlay) {
        // Only RouteLines that are registered and have a non-null bound are handled. A clone of
        // the bound is scaled by 1.2 in both directions, so the route's own bound keeps its value,
        // and the camera moves to it over 500 ms. That move also ends location tracking.
        if (mMapHandle == 0) {
            return;
        }
        if (!mOverlays.containsKey(overlay.mOverlayID)) {
            return;
        }
        if (QHAppFactory.debug) {
            Log.d(tag, "viewOverlayInScreen:" + overlay);
        }
        LatLngBounds bound = null;
        if (overlay instanceof RouteLine) {
            RouteLine line = (RouteLine) overlay;
            bound = line.getBound();
        }
        if (bound == null) {
            return;
        }
        double scale = 1.2;
        LatLngBounds scaledBound = bound.clone();
        scaledBound.scale(scale, scale);
        moveToBound(scaledBound, 500);
    }

    /**
     * Removes the engine object of every overlay except the my-location marker and the fixed ones,
     * then rebuilds mOverlays from just those two groups. Unlike removeOverlay, the removed
     * overlays keep their mOverlayID and mapCtrl values. Any info window is hidden as well.
     */
    public void clear() {
        for (Map.Entry<Integer, Overlay> entry : mOverlays.entrySet()) {
            int id = entry.getKey();
            if (myLocationMarker != null && myLocationMarker.mOverlayID == id) {
                continue;
            }
            if (fixedOverlays.containsKey(id)) {
                continue;
            }
            MapJNI.removeOverlay(mMapHandle, id);
        }
        mOverlays.clear();
        if (myLocationMarker != null) {
            mOverlays.put(myLocationMarker.mOverlayID, myLocationMarker);
        }
        for (Map.Entry<Integer, Overlay> entry : fixedOverlays.entrySet()) {
            mOverlays.put(entry.getKey(), entry.getValue());
        }
        hideInfoWindow();
        requestRender();
        if (QHAppFactory.debug) {
            Log.d(tag, "clear Overlay");
        }
    }

    /**
     * 更新弹出窗口
     *
     */
    public void updateInfoWindow(LatLng position) {
        // Requires a shown window that has a view and a position. The new position is then stored,
        // and the view's margins are recomputed from its screen point plus the window offsets.
        if (infoWindow == null) {
            return;
        }
        if (infoWindow.view == null || infoWindow.position == null) {
            return;
        }
        if (QHAppFactory.debug) {
            Log.d(tag, "resetInfoWindow:");
        }
        infoWindow.position = position;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) infoWindow.view.getLayoutParams();
        Point point = getProjection().toScreenLocation(infoWindow.position);
        lp.leftMargin = point.x + infoWindow.xOffset;
        lp.topMargin = point.y + infoWindow.yOffset;
        infoWindow.view.requestLayout();
    }


    /**
     * 显示弹出窗口
     *
     */
    public void showInfoWindow(InfoWindow options) {
        // Only one window is shown at a time, so the previous one is hidden first. A view still
        // attached to a parent is detached through mapView.removeView before it is added. Example:
        // a screen point of 200,300 with offsets -50 and -80 gives margins of 150 and 220.
        if (options == null) {
            return;
        }
        if (infoWindow != null) {
            hideInfoWindow();
        }
        infoWindow = options;
        if (infoWindow.view.getParent() != null) {
            mapView.removeView(infoWindow.view);
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        Point point = getProjection().toScreenLocation(infoWindow.position);
        lp.leftMargin = point.x + infoWindow.xOffset;
        lp.topMargin = point.y + infoWindow.yOffset;

        mapView.addView(infoWindow.view, lp);
        mapView.invalidate();
        if (QHAppFactory.debug) {
            Log.d(tag, "showInfoWindow");
        }
    }

    /**
     * 移除弹出窗口。
     */
    public void hideInfoWindow() {
        // Does nothing when no window is shown. Otherwise the view is removed from mapView and the
        // field is cleared, so updateInfoWindow and onCameraChanged stop moving it.
        if (infoWindow == null) {
            return;
        }
        mapView.removeView(infoWindow.view);
        mapView.invalidate();
        infoWindow = null;
        if (QHAppFactory.debug) {
            Log.d(tag, "hideInfoWindow");
        }
    }

    /**
     * Engine events can arrive on any thread. The same work runs inline on the main thread or is
     * posted through handler otherwise. A scroll notifies the scroll listener first and then ends
     * location tracking. Exceptions are caught and printed, so they do not propagate to the
     * caller.
     */
    void onMapMove() {
        if (isUiThread()) {
            try {
                if (mapScrollListener != null) {
                    mapScrollListener.onMapScroll();
                }
                unfollowMyLocationMode();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            handler.post(new Runnable() {


                @Override
                public void run() {
                    try {
                        if (mapScrollListener != null) {
                            mapScrollListener.onMapScroll();
                        }
                        unfollowMyLocationMode();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * The engine requests a new frame.
     */
    void onMapDirty() {
        requestRender();
    }

    void onMapIdle() {

    }

    /**
     * True when the current thread is the main looper's thread.
     */
    private boolean isUiThread() {
        return Thread.currentThread().equals(Looper.getMainLooper().getThread());
    }

    /**
     * 地图单击事件回调函数
     *
     * @param x
     * @param y
     */
    void onMapClick(int x, int y, double lon, double lat) {
        // Returns before posting anything when no listener is set. Only lon and lat reach the
        // listener, as a LatLng built latitude first.
        if (mapClickListerner == null) {
            return;
        }
        if (QHAppFactory.debug) {
            Log.d(tag, "onMapClick");
        }
        if (isUiThread()) {
            try {
                LatLng position = LatLng.make(lat, lon);
                mapClickListerner.onMapClick(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        LatLng position = LatLng.make(lat, lon);
                        mapClickListerner.onMapClick(position);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 地图长按事件回调函数
     *
     * @param x
     * @param y
     */
    void onMapLongPressed(int x, int y, double lon, double lat) {
        // The same dispatch as onMapClick, for long presses: an early return with no listener,
        // then an inline call or a posted one depending on the thread.
        if (longClickListerner == null) {
            return;
        }
        if (QHAppFactory.debug) {
            Log.d(tag, "onMapLongPressed");
        }
        if (isUiThread()) {
            try {
                LatLng position = LatLng.make(lat, lon);
                longClickListerner.onMapLongClick(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        LatLng position = LatLng.make(lat, lon);
                        longClickListerner.onMapLongClick(position);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 地图双击事件回调函数
     *
     * @param x
     * @param y
     */
    void onMapDoubleClick(int x, int y, double lon, double lat) {

        // Double taps follow the same pattern; only the map position reaches the listener.
        if (doubleClickListerner == null) {
            return;
        }

        if (QHAppFactory.debug) {
            Log.d(tag, "onMapDoubleClick");
        }

        if (isUiThread()) {
            try {
                LatLng position = LatLng.make(lat, lon);
                doubleClickListerner.onMapDoubleClick(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        LatLng position = LatLng.make(lat, lon);
                        doubleClickListerner.onMapDoubleClick(position);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 地图双指点击监听事件
     *
     * @param x
     * @param y
     */

    void onMapTwoFingleClick(int x, int y, double lon, double lat) {
        // Two-finger taps follow the same pattern; listener exceptions are caught and printed on
        // both paths.
        if (twofingleClickListerner == null) {
            return;
        }

        if (QHAppFactory.debug) {
            Log.d(tag, "onMapTwoFingleClick");
        }

        if (isUiThread()) {
            try {
                LatLng position = LatLng.make(lat, lon);
                twofingleClickListerner.onMapTwoFingleClick(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        LatLng position = LatLng.make(lat, lon);
                        twofingleClickListerner.onMapTwoFingleClick(position);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }


    /**
     * Looks the ID up in mOverlays and ignores unknown IDs. A Marker notifies the marker listener,
     * whose return value does not stop the rest. A true result from the overlay listener then
     * suppresses the overlay's own onClick.
     */
    private void fireOverlayClick(int overlayID) {
        try {
            Overlay overlayOptions = mOverlays.get(overlayID);
            if (overlayOptions == null) {
                return;
            }
            if (QHAppFactory.debug) {
                Log.d(tag, "onOverlayClick,overlay:" + overlayOptions);
            }
            if (overlayOptions instanceof Marker && markerClickListerner != null) {
                markerClickListerner.onMarkerClick((Marker) overlayOptions);
            }
            boolean result = false;
            if (overlayClickListener != null) {
                result = overlayClickListener.onOverlayClick(overlayOptions);
            }
            if (!result) {
                overlayOptions.onClick();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always dispatches on the main thread, posting when called from another thread.
     */
    void onOverlayClick(final int overlayID) {
        if (isUiThread()) {
            fireOverlayClick(overlayID);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    fireOverlayClick(overlayID);
                }
            });
        }

    }

    /**
     * The MapPoi is built before any thread change, so the posted task uses the object filled
     * here.
     */
    void onPoiClick(double lon, double lat, String str, String strID, int type) {
        if (mapClickListerner == null) {
            return;
        }
        if (QHAppFactory.debug) {
            Log.d(tag, "onPoiClick,name:" + str + ",id:" + strID + ",dataSrc:" + type);
        }
        final MapPoi xmapPoi = new MapPoi();
        xmapPoi.position = LatLng.make(lat, lon);
        xmapPoi.name = str;
        xmapPoi.id = strID;
        xmapPoi.dataSrc = type;
        if (isUiThread()) {
            try {
                mapClickListerner.onMapPoiClick(xmapPoi);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        mapClickListerner.onMapPoiClick(xmapPoi);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public interface OnMapResourceSetupCallback {
        public byte[] toLoadImage(String name);

        public HashMap<String, String> toSetupCustomStyle(int statckId, String baseUrl, HashMap<String, String> hashMap);
    }

    // MapRes主动拉取
    private MapResLoader mapResLoader = new MapResLoader();

    /**
     * Replaces the loader that toLoadResource reads from; one is created by default.
     */
    public void setMapResLoader(MapResLoader loader) {
        mapResLoader = loader;
    }

    /**
     * Called with a resource type, a name and an md5 value. It returns whatever the loader gives,
     * null included, and logs the outcome only when QHAppFactory.debug is set.
     */
    protected byte[] toLoadResource(int resourceType, String resName, String md5) {
        byte[] bytes = mapResLoader.load(resourceType, resName, md5);
        if (QHAppFactory.debug) {
            if (bytes != null) {
                Log.d(tag, "load mapres from package:" + md5 + ",resource size:" + bytes.length);
            } else {
                Log.w(tag, "load mapres from package FAIL:" + md5);
            }
        }
        return bytes;
    }

    /**
     * Returns null when no callback is set or the callback throws; otherwise the callback's map is
     * passed back.
     */
    protected HashMap<String, String> toSetupCustomStyle(int statckId, String baseUrl, HashMap<String, String> hashMap) {
        HashMap<String, String> map = null;
        try {
            Log.d(tag, "========== toSetupCustomStyle: " + statckId + "," + baseUrl);
            if (mResourceSetupCallback != null) {
                map = mResourceSetupCallback.toSetupCustomStyle(statckId, baseUrl, hashMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Returns null when no callback is set or the callback throws. Unlike toLoadResource, this
     * path logs on every call.
     */
    protected byte[] toLoadImage(String name) {
        byte[] bytes = null;
        try {
            Log.d(tag, "========== toLoadImage:" + name);
            if (mResourceSetupCallback != null) {
                bytes = mResourceSetupCallback.toLoadImage(name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * The same placement as updateInfoWindow, but it keeps the stored position. onCameraChanged
     * calls it so that the window follows its map point after each camera change.
     */
    private void resetInfoWindow() {
        if (infoWindow == null) {
            return;
        }
        if (infoWindow.view == null || infoWindow.position == null) {
            return;
        }
        if (QHAppFactory.debug) {
            Log.d(tag, "resetInfoWindow:");
        }
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) infoWindow.view.getLayoutParams();
        Point point = getProjection().toScreenLocation(infoWindow.position);
        lp.leftMargin = point.x + infoWindow.xOffset;
        lp.topMargin = point.y + infoWindow.yOffset;
        infoWindow.view.requestLayout();
    }

    public void clearMapCache() {
        MapJNI.clearMapCache(mMapHandle);
    }

    public void setCustomMap(final String name) {
        if (QHAppFactory.debug) {
            Log.d(tag, "setCustomMap:" + name);
        }
        MapJNI.setCustomMap(mMapHandle, name);
    }

    private OnMapMultiTouchListener mapMultiTouchListener = null;

    public final void setOnMapMultiTouchListener(OnMapMultiTouchListener listener) {
        mapMultiTouchListener = listener;
    }

    public interface OnMapMultiTouchListener {
        public void onMapMultiTouch(int flag, int nFinger, float ptX, float ptY, float Scale);
    }

    /**
     * Any multi-touch ends location tracking, even without a listener. A frame is requested only
     * after a listener has run.
     */
    void onMapMultiTouch(int flag, int nFinger, float ptX, float ptY, float Scale) {
        try {
            unfollowMyLocationMode();
            if (mapMultiTouchListener != null) {
                mapMultiTouchListener.onMapMultiTouch(flag, nFinger, ptX, ptY, Scale);
                if (mapTextureView != null) {
                    mapTextureView.requestRender();
                } else {
                    mapSurfaceView.requestRender();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void takeSnapshot() {
        if (QHAppFactory.debug) {
            Log.d(tag, "takeSnapshot:");
        }
        MapJNI.takeSnapshot(mMapHandle);
    }

    public interface OnMapSnapshotListener {
        public void onMapSnapshot(Bitmap bmp);
    }

    public final void setOnMapSnapshotListener(OnMapSnapshotListener listener) {
        mapSnapshotListener = listener;
    }

    /**
     * The pixel bytes are wrapped and copied into a new ARGB_8888 bitmap. The array must therefore
     * hold at least width*height*4 bytes, for example 40000 for 100 by 100. format is not read.
     * Nothing is built when no listener is set, and exceptions are caught and printed.
     */
    void onMapSnapshot(int width, int height, int format, byte[] pixels) {
        try {
            if (QHAppFactory.debug) {
                Log.d(tag, "onMapSnapshot:");
            }
            if (mapSnapshotListener != null) {
                ByteBuffer byteBuffer = ByteBuffer.wrap(pixels);
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bitmap.copyPixelsFromBuffer(byteBuffer);
                mapSnapshotListener.onMapSnapshot(bitmap);
                if (mapTextureView != null) {
                    mapTextureView.requestRender();
                } else {
                    mapSurfaceView.requestRender();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The rectangle is given in screen pixels. The double overload takes two longitude/latitude
     * corners and a scale instead.
     */
    public void takeRectSnapshot(int x, int y, int width, int height) {
        MapJNI.takeRectSnapshot(mMapHandle, x, y, width, height);
    }

    public void takeRectSnapshot(double lonoff1, double latoff1, double lonoff2, double latoff2, int scale) {

        MapJNI.takeBundSnapshot(mMapHandle, lonoff1, latoff1, lonoff2, latoff2, scale);
    }

    public void cancelRectSnapshot() {
        MapJNI.cancelRectSnapshot(mMapHandle);
    }

    public interface OnMapRectSnapshotListener {
        public void onMapRectSnapshot(Bitmap bmp);
    }

    public final void setOnMapRectSnapshotListener(OnMapRectSnapshotListener listener) {
        mapRectSnapshotListener = listener;
    }

    /**
     * The same conversion as onMapSnapshot, delivered to the rect snapshot listener, followed by a
     * frame request.
     */
    void onMapRectSnapshot(int width, int height, int format, byte[] pixels) {
        try {
            if (QHAppFactory.debug) {
                Log.d(tag, "onMapRectSnapshot:");
            }
            if (mapRectSnapshotListener != null) {
                ByteBuffer byteBuffer = ByteBuffer.wrap(pixels);
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bitmap.copyPixelsFromBuffer(byteBuffer);
                mapRectSnapshotListener.onMapRectSnapshot(bitmap);
                if (mapTextureView != null) {
                    mapTextureView.requestRender();
                } else {
                    mapSurfaceView.requestRender();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 地图状态改变相关接口
     */

    void onCameraChangeFinish(final int aniType) {
        // Nothing is logged or posted when no camera listener is set. The animation type is passed
        // through unchanged.
        if (cameraListerner != null) {
            if (QHAppFactory.debug) {
                Log.d(tag, "onCameraChangeFinish,animationType:" + aniType);
            }
            if (isUiThread()) {
                try {
                    cameraListerner.onCameraChangeFinish(aniType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            cameraListerner.onCameraChangeFinish(aniType);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * On the main thread, the info window is repositioned before the camera listener runs.
     */
    void onCameraChanged() {
        if (isUiThread()) {
            try {
                if (infoWindow != null) {
                    resetInfoWindow();
                }
                if (cameraListerner != null) {
                    cameraListerner.onCameraChange();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (infoWindow != null) {
                            resetInfoWindow();
                        }
                        if (cameraListerner != null) {
                            cameraListerner.onCameraChange();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 收到定位信息，转换为内部使用的位置信息格式
     *
     */
    public void onReceiveLocation(Location location) {

        // 导航中，或GPS定位且速度超过 5km/h 时使用定位方向
        boolean usingDirection = isNavigateState
                || ("gps".equalsIgnoreCase(location.getProvider()) && location.getSpeed() > 1.3888888888888888);
        // getSpeed is in metres per second, so 1.3888... is 5 divided by 3.6. During navigation
        // the bearing is always used; otherwise only a GPS fix above that speed supplies it.
        onReceiveLocation(location, usingDirection);
    }
    //定位方法实现
    public void onReceiveLocation(Location location, boolean usingDirection) {
        // Fixes are dropped while no marker exists, so myLocationData is not updated then. The
        // marker's position always moves, even while paused. The camera follows only when not
        // paused: with azimuth 0 in FOLLOWING, or with the negated heading in COMPASS, over 1000
        // ms. Without usingDirection the previous heading is kept.
        if (location == null) {
            return;
        }
        if (myLocationMarker == null) {
            if (QHAppFactory.debug) {
                Log.d(tag, "WARN: myLocationMarker is null");
            }
            return;
        }
        if (QHAppFactory.debug) {
            Log.d(tag, "onReceiveLocation,loc" + location + ",usingDirection:" + usingDirection);
        }
        myLocationData.longitude = location.getLongitude();
        myLocationData.latitude = location.getLatitude();
        myLocationData.accuracy = location.getAccuracy();
        // The fix is also written to LightSensorManager's static fields.
        LightSensorManager.lastLat = location.getLatitude();
        LightSensorManager.lastLng = location.getLongitude();
        if (usingDirection) {
            myLocationData.direction = location.getBearing();
            // Starts the 10000 ms window in which onReceiveCompass ignores compass readings.
            lastDirectionTime = System.currentTimeMillis();
        }
        myLocationMarker.setPosition(location.getLatitude(), location.getLongitude());
        myLocationMarker.setAzimuth(myLocationData.direction);
        myLocationMarker.setRadius(location.getAccuracy());
        updateMyLocationPosition(myLocationMarker);

        if (isPaused) {
            if (QHAppFactory.debug) {
                Log.d(tag, "isPaused, ignore onReceiveLocation");
            }
            return;
        }

        if (myLocationMarker.getCompassMode() == MyLocationConfiguration.LocationMode.FOLLOWING.ordinal()) {
            moveAndRotateTo(myLocationData.longitude, myLocationData.latitude, 0, 1000, true);
        } else if (myLocationMarker.getCompassMode() == MyLocationConfiguration.LocationMode.COMPASS.ordinal()) {
            moveAndRotateTo(myLocationData.longitude, myLocationData.latitude, (-myLocationData.direction), 1000, true);
        }
    }

    public void onReceiveCompass(float x) {
        // Uses a default animation time of 200 ms.
        onReceiveCompass(x, 200);
    }

    /**
     * Ignored during navigation, while paused, within 10000 ms of a heading taken from a fix, or
     * when the change is under 2 degrees. Example: with a stored heading of 90, a reading of 91.5
     * is dropped and 93 is applied. An accepted heading is stored even without a marker. With a
     * marker, direction display is switched on, and the camera turns only in COMPASS mode.
     */
    public void onReceiveCompass(float x, int animTime) {
        if (isNavigateState) {
            return;
        }
        if (isPaused) {
            return;
        }
        long intervalCurrent = System.currentTimeMillis() - lastDirectionTime;
        if (Math.abs(intervalCurrent) < 10000) {
            return;
        }
        if (Math.abs(x - myLocationData.direction) < 2) {
            return;
        }
        myLocationData.direction = x;
        if (myLocationMarker == null) {
            return ;
        }
        myLocationMarker.setAzimuth(myLocationData.direction);
        myLocationMarker.setEnableDirection(true);
        updateMyLocationPosition(myLocationMarker);
        if (myLocationMarker.getCompassMode() == MyLocationConfiguration.LocationMode.COMPASS.ordinal()) {
            moveAndRotateTo(myLocationData.longitude, myLocationData.latitude, (-myLocationData.direction), animTime, true);
        }
    }

    /**
     * 是否处于导航状态
     *
     * @return
     */
    public boolean isNavigateState() {
        return isNavigateState;
    }

    /**
     * The flag goes straight to the engine. It also changes how onReceiveLocation and
     * onReceiveCompass handle headings.
     */
    public void setNavigateState(boolean isNavigateState) {
        this.isNavigateState = isNavigateState;
        if (isNavigateState) {
            MapJNI.setNaviMode(mMapHandle, isNavigateState);
        } else {
            MapJNI.setNaviMode(mMapHandle, isNavigateState);
        }
        if (QHAppFactory.debug) {
            Log.d(tag, "setNavigateState:" + isNavigateState);
        }
    }

    /**
     * 切换地图的风格。包含有背景，文字等颜色样式。
     * <p>
     *
     * @param colorMode 地图模式。colorMode =0 使用 "day" 风格，其它值使用 "night" 风格
     */
    public void changeStyle(int colorMode) {
        changeStyle(colorMode, colorMode == 0 ? "day" : "night");
    }

    public void changeStyle(int colorMode, String baseUrl) {
        // A null baseUrl falls back to the same day or night name that the one-argument overload
        // picks.
        if (baseUrl == null) {
            baseUrl = colorMode == 0 ? "day" : "night";
        }
        if (mMapHandle != 0) {
            MapJNI.changeStyle(mMapHandle, colorMode, baseUrl);
            if (QHAppFactory.debug) {
                Log.d(tag, "changeStyle:" + baseUrl + ",colorMode:" + colorMode);
            }
        }
    }

    /**
     * Links another engine handle to this one. Nothing happens unless both handles are non-zero,
     * and unbind below applies the same check.
     */
    public void bind(long mapHandle) {
        if (mMapHandle == 0) {
            return;
        }
        if (mapHandle == 0) {
            return;
        }
        MapJNI.nativeBind(mMapHandle, mapHandle);
    }

    public void unbind(long mapHandle) {
        if (mMapHandle == 0) {
            return;
        }
        if (mapHandle == 0) {
            return;
        }
        MapJNI.nativeUnbind(mMapHandle, mapHandle);
    }

    /**
     * The touch listener, like the loaded listener below, is stored on the view itself, not on
     * this controller.
     */
    public final void setOnMapTouchListener(OnMapTouchListener listener) {
        if (mapTextureView != null) {
            mapTextureView.mapTouchListener = listener;
        } else {
            mapSurfaceView.mapTouchListener = listener;
        }
    }

    public final void setOnMapScrollListener(OnMapScrollListener listener) {
        mapScrollListener = listener;
    }

    public final void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListerner = listener;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        if (mapTextureView != null) {
            mapTextureView.loadedListerner = listener;
        } else {
            mapSurfaceView.loadedListerner = listener;
        }
    }

    public final void setOnMapLongClickListener(OnMapLongClickListener listener) {
        longClickListerner = listener;
    }

    public final void setOnMapDoubleClickListener(OnMapDoubleClickListener listener) {
        doubleClickListerner = listener;
    }
    public final void setOnMapTwoFingleClickListener(OnMapTwoFingleClickListener listener){
        twofingleClickListerner = listener;
    }

    public final void setOnMapStatusChangeListener(OnCameraChangeListener listener) {
        cameraListerner = listener;
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListerner = listener;
    }

    public final void setOnOverlayClickListener(OnOverlayClickListener listener) {
        overlayClickListener = listener;
    }

    public final void setOnMyLocationListener(OnMyLocationListener listener) {
        myLocationListener = listener;
    }

    public final void setOnMapResourceSetupCallback(OnMapResourceSetupCallback resourceSetupCallback) {
        mResourceSetupCallback = resourceSetupCallback;
    }

    /**
     * Requests a frame from whichever view this controller was built with.
     */
    void requestRender() {
        if (mapTextureView != null) {
            mapTextureView.requestRender();
        } else {
            mapSurfaceView.requestRender();
        }
    }

    /**
     * Adapter handed to the view. It adds the camera position, read from the shared instance, to
     * each frame callback. getCameraPosition returns null while the handle is 0, so the callback
     * then receives null.
     */
    class OnMapDrawFrameCallbackPrivate {
        OnMapDrawFrameCallback drawFrameListerner;

        public void onMapDrawFrame(GL10 gl) {
            drawFrameListerner.onMapDrawFrame(gl, MapCtrl.this.getCameraPosition());
        }
    }

    public final void setOnMapDrawFrameCallback(OnMapDrawFrameCallback listener) {
        if (QHAppFactory.debug) {
            Log.d(tag, "setOnMapDrawFrameCallback:" + listener);
        }
        // A null listener clears the view's callback instead of wrapping null.
        if (listener == null) {
            if (mapTextureView != null) {
                mapTextureView.setOnMapDrawFrameCallback(null);
            } else {
                mapSurfaceView.setOnMapDrawFrameCallback(null);
            }
            return;
        }
        OnMapDrawFrameCallbackPrivate listenerPrivate = new OnMapDrawFrameCallbackPrivate();
        listenerPrivate.drawFrameListerner = listener;
        if (mapTextureView != null) {
            this.mapTextureView.setOnMapDrawFrameCallback(listenerPrivate);
        } else {
            this.mapSurfaceView.setOnMapDrawFrameCallback(listenerPrivate);
        }
    }

    public interface OnMarkerClickListener {
        public boolean onMarkerClick(Marker marker);
    }

    public interface OnMyLocationListener {

        public void onMyLocationModeChanged(MyLocationConfiguration.LocationMode mode);

    }

    public interface OnOverlayClickListener {
        public boolean onOverlayClick(Overlay overlay);
    }

    public interface OnMarkerDragListener {
        /**
         * 拖拽开始
         *
         */
        public void onMarkerDragStart(Marker marker);

        /**
         * 地图拖拽中
         *
         */
        public void onMarkerDrag(Marker marker);

        /**
         * 拖拽结束，拖到所需的位置
         *
         */
        public void onMarkerDragEnd(Marker marker);
    }

    /**
     * 地图每帧绘制回调。可在回调中使用 GL API 绘制与地图处于相同坐标系、联动相同视角变化的内容。
     *
     */
    public interface OnMapDrawFrameCallback {
        public void onMapDrawFrame(GL10 gl, CameraPosition cameraPosition);
    }

}
