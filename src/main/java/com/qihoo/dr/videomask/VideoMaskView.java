/*
 * Drives an overlay of weather, a round static map with a heading marker, a roll dial and a speed
 * badge that is drawn over video frames. Frame data arrives through setData: the first frame
 * becomes the held FrameData and triggers a full refresh, and later frames are merged field by
 * field so only changed parts redraw. Weather and map images are fetched on background threads.
 * They are applied on the main thread only if lastUpdateTime still equals the value captured when
 * the request began, so results for an earlier source are dropped. In every case the MaskCallback
 * listener is told that the load ended. A VideoMaskDataGetter must be attached with setController
 * before show, onSourceChanged or isBlocked can act on it, and hide or resetViews release the
 * cellular network helper.
 */
package com.qihoo.dr.videomask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qihoo.drive.DrApplication;
import com.qihoo.dr.DualNetwork.IBitmapNetCallback;
import com.qihoo.drive.R;
import com.qihoo.dr.community.v2.homepage.weather.Weather;
import com.qihoo.dr.pojo.JavaBean.VideoMaskData.Gps;
import com.qihoo.dr.pojo.JavaBean.VideoMaskData.Gyro;
import com.qihoo.dr.pojo.JavaBean.VideoMaskData.Pose;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.ImageUtil;
import com.qihoo.dr.utils.MapUtils;
import com.qihoo.dr.utils.NetworkRequester;
import com.qihoo.dr.utils.view.OverSpeedAnimationView;
import com.qihoo.dr.utils.view.VideoMaskRootView;

import java.io.InputStream;
import java.net.HttpURLConnection;

public class VideoMaskView {
    /**
     * Holds one frame of sensor input; the view keeps one instance as its current state and copies
     * changed fields into it instead of replacing it wholesale.
     */
    public static class FrameData {
        /**
         * Used by refreshOverSpeed as the animation timestamp when only-draw mode is on; otherwise
         * elapsed realtime is used instead.
         */
        public long currentFrameTime;
        public long time;
        public int gap;
        public Gyro gyro;
        public Gps gps;

        /**
         * 姿态数据缺失时，由陀螺仪或GPS数据补全
         */
        public void processGyro() {
            // Without gyro data there is nothing to fill, so the GPS attitude is not used in that
            // case either.
            if(gyro == null)
                return ;

            // poseCustom is filled only once; an existing pose is kept. The gyro's own roll, pitch
            // and yaw win when valid, GPS attitude is the fallback, and if both are unusable
            // poseCustom stays null, which makes refreshGyroUi and refreshGyro skip the frame.
            if (gyro.poseCustom == null) {
                boolean poseDataInvalid = gyro.isPoseDataInvalid();
                if (poseDataInvalid && gps != null) {
                    gyro.poseCustom = new Pose(gps.roll, gps.pitch, gps.yaw);
                } else if (!poseDataInvalid) {
                    gyro.poseCustom = new Pose(gyro.roll, gyro.pitch, gyro.yaw);
                }
            }

            AppLog.warn("VideoMaskView", "processData gyro = " + gyro);
        }


        @Override
        public String toString() {
            return "Data{" +
                    "time=" + time +
                    ", gap=" + gap +
                    ", gyro=" + gyro +
                    ", gps=" + gps +
                    '}';
        }

        /**
         * Keeps the text before the first "级" character, so "3级" gives "3" while a value without
         * it is returned unchanged; null or empty input, or a thrown exception, gives "", and
         * updateWeather then hides the level views.
         */
        public static String formatWindLevel(String src) {
            if (TextUtils.isEmpty(src)) {
                return "";
            }

            String result = "";
            try {
                result = src.contains("级") ?
                        src.substring(0, src.indexOf("级")) : src;
            } catch (Throwable t) {
                  AppLog.warnWithTrace(TAG, "getWindLevelDisplay", t);
            }
            return result;
        }

        public static String formatDegree(Context context, float degree) {
            // The cast truncates toward zero, so -12.7 is shown through the format string as
            // "-12".
            return context.getString(R.string.video_mask_degree, String.valueOf((int) degree));
        }

        /**
         * Speeds below 5, including negative ones, are shown as 0 after truncation: 4.9 gives "0",
         * 5.3 gives "5", 72.8 gives "72".
         */
        public static String formatSpeed(float v) {
            AppLog.warn(TAG, "getSpeedDisplay speed = " + v);
            final int value = (int) v;
            return String.valueOf(value < 5 ? 0 : value);
        }
    }

    private static final String TAG = "VideoMaskView";
    /**
     * Every view lookup, visibility change and draw goes through this root.
     */
    public VideoMaskRootView rootView;

    private View weatherLayout;
    private TextView weatherText;
    private TextView windText;
    private TextView windLevelText;
    private View windLevelUnit;
    private TextView tempText;
    private ImageView weatherIcon;
    private View gpsLayout;
    private ImageView mapImage;
    private View gpsAngleView;
    private View gyroLayout;
    private View gyroAngleView;
    private TextView gyroAngleText;
    private View speedLayout;
    private OverSpeedAnimationView overSpeedView;
    private TextView speedText;
    private TextView speedNameText;

    /**
     * Pixel size read from a dimension resource and used as both width and height of the map
     * request, so the fetched image is square before it is rounded.
     */
    private int mapSize;
    private MaskCallback listener;
    /**
     * Gates the weather request in refreshUi; when false, refreshUi only notifies the listener.
     */
    private boolean enabled = false;
    private VideoMaskDataGetter controller;
    private FrameData data;
    private VideoMaskHelper presenter;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * When set, over-speed timing follows the frame's currentFrameTime and the badge is not forced
     * visible.
     */
    private boolean onlyDrawMode;
    /**
     * Guard so only one weather request runs at a time; every exit path of requestWeather clears
     * it.
     */
    private boolean weatherLoading;
    /**
     * Guard so only one map load runs at a time; cleared by loadMapFailRunnable, by the cellular
     * onSuccess callback, or by the finally block of the HTTP path.
     */
    private boolean mapLoading;
    private NetworkRequester networkHelper;
    /**
     * Created lazily by initNetService for international map loads, and released and nulled by
     * hide and resetViews so the next load builds a fresh one.
     */
    private com.qihoo.dr.DualNetwork.NetServiceHelper dualNetwork;
    /**
     * Request stamp: set to elapsed realtime whenever the controller accepts a new url. Async
     * weather and map results compare the stamp they captured with this value and are discarded if
     * it changed; it starts at 0.
     */
    private long lastUpdateTime;

    /**
     * Shared failure path for both map loaders. It may run on a worker or binder thread, so the
     * coordinate reset is posted to the main thread. Zeroing lat and lng makes hasValidLocation
     * false, which stops map reloads and yaw updates until new coordinates are copied in. The
     * listener is still told the load ended so waiters are released.
     */
    private Runnable loadMapFailRunnable = new Runnable() {
        @Override
        public void run() {
            AppLog.warn(TAG, "mLoadMapFailRunnable run");
            mapLoading = false;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (data != null && data.gps != null) {
                        data.gps.lat = 0;
                        data.gps.lng = 0;
                    }
                }
            });
            notifyLoadFinished();
        }
    };

    /**
     * Views are bound first, which hides all sections through resetViews, and only then is the
     * helper created with a reference back to this view.
     */
    public VideoMaskView(VideoMaskRootView rootView) {
        bindViews(rootView);
        setPresenter(new VideoMaskHelper(this));
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setListener(MaskCallback listener) {
        this.listener = listener;
    }

    public VideoMaskHelper getPresenter() {
        return presenter;
    }

    /**
     * attachSource gives the controller a back reference to this view; the argument must be
     * non-null because it is dereferenced here.
     */
    public void setController(VideoMaskDataGetter controller) {
        this.controller = controller;
        this.controller.attachSource(this);
    }

    public Context getContext() {
        return rootView != null ? rootView.getContext() : null;
    }

    /**
     * The first non-null frame is stored by reference and drawn in full. Later frames go through
     * the roll check, then the GPS and yaw merge. After clearData or resetViews the next frame
     * counts as the first again.
     */
    public void setData(FrameData frame) {
        if (frame == null) {
            return;
        }

        if (data == null) {
            data = frame;
            refreshUiAll();
        } else {
            refreshGyroIfNeed(frame);
            updateData(frame);
        }
    }

    /**
     * 陀螺仪数据变化时刷新界面
     */
    public void refreshGyroIfNeed(FrameData frame) {
        if (frame == null)
            return;

        if (data == null) {
            data = new FrameData();
        }

        try {
            if (((data.gyro == null || data.gyro.poseCustom == null) && frame.gyro != null && frame.gyro.poseCustom != null)
                    || !data.gyro.isSame(frame.gyro)) {
                if (data.gyro == null) {
                    data.gyro = new Gyro();
                }

                if (data.gyro.poseCustom == null) {
                    data.gyro.poseCustom = new Pose();
                }

                data.gyro.gst = frame.gyro.gst;
                data.gyro.poseCustom.roll = frame.gyro.poseCustom.roll;
                refreshGyroUi();
            }

        } catch (Throwable t) {
            AppLog.warnWithTrace(TAG, "refreshUiGyroIfNeed", t);
        }

    }

    /**
     * Returns whether a map load was requested. GPS is merged before yaw because refreshGyro
     * requires a valid held location, so a frame that brings the first coordinates can also set
     * the heading.
     */
    public boolean updateData(FrameData frame) {
        if (frame == null) {
            return false;
        }

        if (data == null) {
            data = new FrameData();
        }

        boolean result = refreshGpsOnly(frame.gps);

        refreshGyro(frame.gyro);
        return result;
    }

    /**
     * Acts only when updateUrl accepts the new source. The new stamp invalidates weather and map
     * results still in flight, then the controller is stopped, sections are hidden and the
     * presenter's mask data is cleared.
     */
    public void onSourceChanged(String videoSrc) {
        if (controller == null)
            return;

        if (controller.updateUrl(videoSrc)) {
            lastUpdateTime = SystemClock.elapsedRealtime();
            notifyControllerHide();
            resetViews();
            if (presenter != null) {
                presenter.clearMaskData();
            }
        }
    }

    /**
     * startIfPrepared lets the controller resume only if it is ready; without a controller only
     * visibility changes.
     */
    public void show() {
        AppLog.warn(TAG, "show");
        rootView.setVisibility(View.VISIBLE);

        if (controller != null) {
            controller.startIfPrepared();
        }
    }

    /**
     * INVISIBLE keeps the root's layout size while hiding it, and the controller is stopped and
     * the cellular helper released.
     */
    public void hide() {
        AppLog.warn(TAG, "hide");
        rootView.setVisibility(View.INVISIBLE);
        notifyControllerHide();
        releaseNetService();
    }

    private void releaseNetService() {
        if (null != dualNetwork) {
            dualNetwork.release();
            dualNetwork = null;
        }
    }

    private void notifyControllerHide() {
        if (controller != null) {
            controller.stop();
        }
    }

    public boolean isVisible() {
        return rootView.getVisibility() == View.VISIBLE;
    }

    /**
     * 控制器是否已停止
     */
    public boolean isBlocked() {
        // Returns false without a controller, so showMap and updateWeather still apply results in
        // that case.
        return (controller != null) && controller.isStopped();
    }

    private void initLayout() {
    }

    /**
     * rootView is assigned first because the findViewById helper reads it. The method ends with
     * resetViews so every section starts hidden.
     */
    private void bindViews(VideoMaskRootView rootView) {
        this.rootView = rootView;
        weatherLayout = findViewById(R.id.weather_layout);
        weatherText = (TextView) findViewById(R.id.weather_text);
        windText = (TextView) findViewById(R.id.wind_text);
        windLevelText = (TextView) findViewById(R.id.wind_level);
        windLevelUnit = findViewById(R.id.wind_level_unit);
        tempText = (TextView) findViewById(R.id.temp_text);
        weatherIcon = (ImageView) findViewById(R.id.weather_icon);
        gpsLayout = findViewById(R.id.gps_layout);
        mapImage = (ImageView) findViewById(R.id.map);
        gpsAngleView = findViewById(R.id.gps_angle);
        gyroLayout = findViewById(R.id.gyro_layout);
        gyroAngleView = findViewById(R.id.gyro_angle);
        gyroAngleText = (TextView) findViewById(R.id.gyro_angle_text);
        speedLayout = findViewById(R.id.speed_layout);
        overSpeedView = (OverSpeedAnimationView) findViewById(R.id.overSpeedAnimationView);
        speedText = (TextView) findViewById(R.id.speed_text);
        speedNameText = (TextView) findViewById(R.id.speed_name);

        initLayout();

        networkHelper = new NetworkRequester(rootView.getContext());
        mapSize = rootView.getResources().getDimensionPixelSize(R.dimen.video_mask_gps_map_width);

        resetViews();
    }

    private View findViewById(int id) {
        if (rootView == null) {
            return null;
        }

        return rootView.findViewById(id);
    }

    /**
     * Drops the held frame, hides the four sections and releases the cellular helper; the loading
     * flags are left as they are.
     */
    public void resetViews() {
        clearData();
        weatherLayout.setVisibility(View.GONE);
        gpsLayout.setVisibility(View.GONE);
        gyroLayout.setVisibility(View.GONE);
        speedLayout.setVisibility(View.GONE);
        releaseNetService();
    }

    public void clearData() {
        data = null;
    }

    public void setPresenter(VideoMaskHelper presenter) {
        this.presenter = presenter;
    }

    /**
     * Renders the current overlay into a caller-supplied canvas, which lets it be composited onto
     * frames outside the window.
     */
    public void drawOn(Canvas canvas) {
        rootView.draw(canvas);
    }

    /**
     * Returns the result of View.post, which is false when the runnable could not be queued.
     */
    public boolean postRunnable(Runnable runnable) {
        return rootView.post(runnable);
    }

    public int getViewWidth() {
        return rootView.getWidth();
    }

    public int getViewHeight() {
        return rootView.getHeight();
    }

    /**
     * Rotates the heading marker on the map by the yaw value in degrees.
     */
    public void setGpsRotation(float rotate) {
        if (gpsAngleView != null) {
            gpsAngleView.setRotation(rotate);
        }
    }

    public void setGyroRotation(float rotate) {
        if (gyroAngleView != null) {
            gyroAngleView.setRotation(rotate);
        }
    }

    /**
     * Stored for refreshOverSpeed and also forwarded to the animation view so both use the same
     * timing mode.
     */
    public void setOnlyDrawMode(boolean onlyDraw) {
        this.onlyDrawMode = onlyDraw;

        if (overSpeedView != null) {
            overSpeedView.setOnlyDrawMode(onlyDraw);
        }
    }

    public void setFrameTime(long timeMs) {

        if (overSpeedView != null) {
            overSpeedView.setCurrentFrameTime(timeMs);
        }
    }

    /**
     * Only reached from setData for the first frame; each section refresh checks its own data and
     * may leave its section hidden.
     */
    private void refreshUiAll() {
        AppLog.warn(TAG, "refreshUiAll mData = " + data);
        if (data == null) {
            return;
        }

        refreshUi();
        refreshGyroUi();
        refreshMap();
        refreshSpeed();
        refreshOverSpeed();
    }

    /**
     * With the flag off, the listener is still told weather finished so a caller waiting on it is
     * not left hanging.
     */
    public void refreshUi() {

        if (isEnabled()) {
            requestWeather();
        } else {
            notifyRefreshed();
        }
    }

    /**
     * Roll is negated so the dial counter-rotates: a roll of 8.4 gives rotation -8.4 and text
     * "-8". This method only shows the layout and never hides it.
     */
    private void refreshGyroUi() {
        if (data.gyro != null && data.gyro.isGyroValid() && data.gyro.poseCustom != null) {
            gyroLayout.setVisibility(View.VISIBLE);
            setGyroRotation(-data.gyro.poseCustom.roll);
            gyroAngleText.setText(FrameData.formatDegree(gyroAngleText.getContext(), -data.gyro.poseCustom.roll));
        }
    }

    /**
     * Expects the held data to be non-null, which both callers ensure. The first GPS is stored by
     * reference and all three sections refresh. After that, map, speed and over-speed each redraw
     * only when their own field differs, and a gst change forces all three.
     */
    public boolean refreshGpsOnly(Gps gps) {

        AppLog.warn(TAG, "refreshUiGpsOnly gps = " + gps);

        boolean result = false;
        if (gps == null) {
            return result;
        }

        if (data.gps == null && gps != null) {
            AppLog.warn(TAG, "refreshUiGpsOnly if()");
            data.gps = gps;
            result = refreshMap();
            refreshSpeed();
            refreshOverSpeed();
        }else {
            // A gst difference is copied first and then forces each section below to refresh, even
            // when its own values match.
            boolean isGstSame = true;
            if (!data.gps.isGstSame(gps)) {
                data.gps.gst = gps.gst;
                isGstSame = false;
            }

            AppLog.warn(TAG, "refreshUiGpsOnly isGstSame = " + isGstSame);
            if ((data.gps.isGpsSame(gps) && isGstSame)) {
                AppLog.warn(TAG, "refreshUiGpsOnly no refreshUiMap!!!");
            } else {
                AppLog.warn(TAG, "refreshUiGpsOnly refreshUiMap");
                data.gps.lat = gps.lat;
                data.gps.lng = gps.lng;
                result = refreshMap();
            }

            if ((data.gps.isSpeedSame(gps) && isGstSame)) {
                AppLog.warn(TAG, "refreshUiGpsOnly no refreshUiSpeed!!!");
            } else {
                AppLog.warn(TAG, "refreshUiGpsOnly refreshUiSpeed");
                data.gps.speed = gps.speed;
                refreshSpeed();
            }

            if ((data.gps.isOverSpeedSame(gps) && isGstSame)) {
                AppLog.warn(TAG, "refreshUiGpsOnly no refreshUiOverSpeed");
            } else {
                AppLog.warn(TAG, "refreshUiGpsOnly refreshUiOverSpeed");
                data.gps.status = gps.status;
                refreshOverSpeed();
            }
        }

        return result;
    }

    /**
     * Yaw is applied only with a valid location because it rotates the marker on the map, which is
     * meaningless without coordinates.
     */
    private void refreshGyro(Gyro gyro) {
        if (gyro == null || gyro.poseCustom == null) {
            return;
        }
        
        if(!hasValidLocation()){
            return ;
        }

        if (data.gyro == null || data.gyro.poseCustom == null || !data.gyro.poseCustom.isYawSame(gyro.poseCustom)) {
            if (data.gyro == null) 
                data.gyro = new Gyro();
               
            if(data.gyro.poseCustom == null)
                data.gyro.poseCustom = new Pose();
           
            data.gyro.poseCustom.yaw = gyro.poseCustom.yaw;
            applyYaw();
        }
    }

    /**
     * A call during an active load is ignored and its coordinates are not kept. Below Lollipop no
     * request is made and the listener is told the load finished at once. The stamp is captured
     * before any network work so a later source change can invalidate the result.
     */
    private void loadMap(float lat, float lng) {
        AppLog.warn(TAG, "loadMap isLoadMapBusy = " + mapLoading + " lat = " + lat + " lng = " + lng);
        if (mapLoading) {
            return;
        }

        if (!NetworkRequester.isLollipop()) {
            notifyLoadFinished();
            return;
        }

        final long requestTime = getLastUpdateTime();

        mapLoading = true;
        String latStr = String.valueOf(lat);
        String lngStr = String.valueOf(lng);
        final String url = buildMapUrl(latStr, lngStr, mapSize, mapSize);
        // International builds go through the cellular service helper; the rest use a direct HTTP
        // connection.
        if (CommonUtils.isInternational(getContext())) {
            loadMapFromCellular(url, requestTime);
        } else {
            loadMapFromNet(url, requestTime);
        }
    }

    /**
     * One thread waits for checkUrl; the callback then starts a second thread for the blocking
     * read. Connect timeout is 10 s and read timeout is 30 s. A non-200 response, an undecodable
     * image or any exception all end in loadMapFailRunnable.
     */
    private void loadMapFromNet(final String url, final long requestTime) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                networkHelper.checkUrl(url, new NetworkRequester.ConnectionCallback() {
                    @Override
                    public void onConnected(final HttpURLConnection connection) {
                        AppLog.warn(TAG, "loadMap onNetChecked connection = " + connection);
                        if (connection == null) {
                            loadMapFailRunnable.run();
                            return;
                        }

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                InputStream in = null;
                                try {
                                    connection.setConnectTimeout(10000);
                                    connection.setReadTimeout(30000);
                                    connection.setRequestMethod("GET");
                                    if (connection.getResponseCode() == 200) {
                                        in = connection.getInputStream();
                                        final Bitmap bitmap = BitmapFactory.decodeStream(in);
                                        AppLog.warn(TAG, "loadMap onNetChecked bitmap = " + bitmap);
                                        if (bitmap != null) {
                                            mainHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // A result for an outdated stamp is not shown, but
                                                    // the listener is still notified.
                                                    if (requestTime == getLastUpdateTime()) {
                                                        showMap(bitmap);
                                                    }
                                                    notifyLoadFinished();
                                                }
                                            });
                                        } else {
                                            loadMapFailRunnable.run();
                                        }
                                    } else {
                                        loadMapFailRunnable.run();
                                    }
                                } catch (Throwable t) {
                                    AppLog.warnWithTrace(TAG, "loadMap", t);
                                    loadMapFailRunnable.run();
                                } finally {
                                    if (in != null) {
                                        try {
                                            in.close();
                                        } catch (Throwable t) {
                                            AppLog.warnWithTrace(TAG, "loadMap", t);
                                        }
                                    }

                                    // Clears the busy flag on every path, including after a
                                    // successful decode has been posted.
                                    mapLoading = false;
                                }
                            }
                        }).start();
                    }
                });
            }
        }).start();
    }

    private void initNetService() {
        if (dualNetwork == null) {
            dualNetwork = new com.qihoo.dr.DualNetwork.NetServiceHelper(getContext(),
                    com.qihoo.dr.DualNetwork.NetServiceHelper.CellularServiceClass);
        }
    }

    /**
     * The url and request stamp are handed to TimedRunnable and read back in run through getName
     * and getIntervalMs, then passed on. loadMapFailRunnable is given to connect as the failure
     * action.
     */
    private void loadMapFromCellular(String url, long requestTime) {
        initNetService();

        TimedRunnable command = new TimedRunnable(url, requestTime) {

            @Override
            public void run() {
                loadBitmapFromNetService(getName(), getIntervalMs());
            }
        };

        dualNetwork.connect(command, loadMapFailRunnable);
    }

    /**
     * Results come through a binder callback stub, so they arrive off the main thread and UI work
     * is posted. Any exception thrown by the call, including RemoteException, is routed to the
     * failure runnable.
     */
    private void loadBitmapFromNetService(String url, final long requestTime) {
        if (dualNetwork == null || dualNetwork.getService() == null) {
            return;
        }

        try {
            dualNetwork.getService().loadBitmapFromNet(url, null, new IBitmapNetCallback.Stub() {

                @Override
                public void onSuccess(final Bitmap bitmap, String head) throws RemoteException {
                    AppLog.warn(TAG, "loadBitmapFromNetService onSuccess bitmap = " + bitmap);
                    mapLoading = false;
                    if (bitmap != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (requestTime == getLastUpdateTime()) {
                                    showMap(bitmap);
                                }
                                notifyLoadFinished();
                            }
                        });
                    } else {
                        loadMapFailRunnable.run();
                    }
                }

                @Override
                public void onFail(int errorCode, String errorMsg) throws RemoteException {
                    loadMapFailRunnable.run();
                }
            });
        } catch (Throwable t) {
            AppLog.warnWithTrace(TAG, "doLoadMapFromCellularTransportNetService", t);
            loadMapFailRunnable.run();
        }
    }

    /**
     * Coordinates of exactly (0, 0) count as no location; this is also the state
     * loadMapFailRunnable leaves behind.
     */
    private boolean hasValidLocation() {
        return data != null && data.gps != null && (data.gps.lat != 0 || data.gps.lng != 0);
    }

    /**
     * Returns true whenever a load is requested, even if loadMap then ignores it because another
     * load is busy.
     */
    private boolean refreshMap() {
        AppLog.warn(TAG, "refreshUiAll mData = " + data);
        if (hasValidLocation()) {
            loadMap(data.gps.lat, data.gps.lng);
            return true;
        } else {
            return false;
        }
    }

    /**
     * The source bitmap is recycled right after rounding and must not be used again; the map
     * section is shown only when rounding produced a bitmap.
     */
    private void showMap(Bitmap bitmap) {
        if (isBlocked()) {
            return;
        }
        Bitmap processedBitmap = ImageUtil.toRoundBitmap(bitmap);
        bitmap.recycle();
        if (processedBitmap != null) {
            gpsLayout.setVisibility(View.VISIBLE);
            mapImage.setImageBitmap(processedBitmap);
        }
    }

    private void applyYaw() {
        setGpsRotation(data.gyro.poseCustom.yaw);
    }

    private boolean hasValidGps() {
        return data != null && data.gps != null && data.gps.isGpsValid();
    }

    /**
     * Unlike the roll dial, the speed section is hidden again when the held GPS becomes invalid.
     */
    private void refreshSpeed() {
        if (data.gps == null) {
            return;
        }

        if (hasValidGps()) {
            speedLayout.setVisibility(View.VISIBLE);
            setSpeedText(FrameData.formatSpeed(data.gps.speed));

        } else {
            speedLayout.setVisibility(View.GONE);
        }
    }

    /**
     * In normal mode the badge is always shown and timed by elapsed realtime; in only-draw mode it
     * follows the frame's own time. Invalid GPS leaves the current state unchanged.
     */
    private void refreshOverSpeed() {
        if (data.gps == null) {
            return;
        }

        if (hasValidGps()) {

            AppLog.warn(TAG, "refreshUiOverSpeed isOnlyDraw = " + onlyDrawMode + " mData.currentFrameTime = "
                    + data.currentFrameTime + " mData.gps = " + data.gps);
            setSpeedState(data.gps.isOverSpeed(), !onlyDrawMode, onlyDrawMode ? data.currentFrameTime : SystemClock.elapsedRealtime());
        }
    }

    /**
     * Swaps background, label color and label text between the over-speed and normal looks, then
     * passes the state and timing on to the animation view.
     */
    public void setSpeedState(boolean overSpeed, boolean alwaysShow, long currentFrameTime) {
        if (overSpeed) {
            speedLayout.setBackgroundResource(R.drawable.vido_mask_speed_bg);
            speedNameText.setTextColor(speedNameText.getResources().getColor(R.color.video_mask_over_speed_text_color));
            speedNameText.setText(R.string.video_mask_speed_name_overspeed);
        } else {
            speedLayout.setBackgroundResource(R.drawable.vido_mask_speed_bg_normal);
            speedNameText.setTextColor(speedNameText.getResources().getColor(R.color.video_mask_weather_date_text_color));
            speedNameText.setText(R.string.video_mask_speed_name);
        }
        overSpeedView.show(overSpeed, alwaysShow, currentFrameTime);
    }

    public void setSpeedText(String text) {
        if (speedText != null) {
            speedText.setText(text);
        }
    }

    /**
     * The international check reads the application instance, so this works without a view
     * context.
     */
    public static String buildMapUrl(String lat, String lng, int width, int height) {
        if (CommonUtils.isInternational(DrApplication.getInstance())) {
            return MapUtils.getStaticMapUrl(lat, lng, width, height);
        } else {
            return buildBaseMapUrl(lat, lng, width, height);
        }
    }

    /**
     * Latitude and longitude are inserted as given. The size parameter is width, "x", height, so
     * 240 and 240 give 240x240, and the zoom is fixed at 14.
     */
    public static String buildBaseMapUrl(String lat, String lng, int width, int height) {
        return "https://map.example/static/?"
                + "center=&size="
                + width + "x" + height
                + "&maptype=blackbackground&"
                + "markers=color:|label:|position:" + lat + "," + lng + "&zoom=14&source=drivecam";
    }

    /**
     * Each text field is overwritten only when its value is non-empty, so a missing value keeps
     * the previous text, while the wind level views are hidden when no level can be parsed.
     */
    private void updateWeather(Weather weather) {
        if (isBlocked()) {
            return;
        }
        if (weather == null || weather.realtime == null) {
            return;
        }

        weatherLayout.setVisibility(View.VISIBLE);

        if (!TextUtils.isEmpty(weather.realtime.weatherName)) {
            weatherText.setText(weather.realtime.weatherName);
        }

        if (!TextUtils.isEmpty(weather.realtime.temperature)) {
            tempText.setText(tempText.getContext().getString(R.string.video_mask_degree, weather.realtime.temperature));
        }

        if (!TextUtils.isEmpty(weather.realtime.wind_name)) {
            windText.setText(weather.realtime.wind_name);
        }

        final String windlevelStr = FrameData.formatWindLevel(weather.realtime.wind_power_name);
        if (!TextUtils.isEmpty(windlevelStr)) {
            windLevelText.setText(windlevelStr);
            windLevelText.setVisibility(View.VISIBLE);
            windLevelUnit.setVisibility(View.VISIBLE);
        } else {
            windLevelText.setVisibility(View.GONE);
            windLevelUnit.setVisibility(View.GONE);
        }

        weatherIcon.setImageResource(getWeatherIconRes(weather.realtime.weatherCode));
    }

    /**
     * Several codes share one drawable. Only codes 0, 1 and 13 have night variants, chosen by
     * isNight, and any code not listed gets the day icon of code 1.
     */
    private int getWeatherIconRes(int code) {
        final boolean isNight = CommonUtils.isNight();
        int resId;
        switch (code) {
        case 0:
            resId = isNight ? R.drawable.video_mask_weather_icon_0_night : R.drawable.video_mask_weather_icon_0;
            break;
        case 1:
            resId = isNight ? R.drawable.video_mask_weather_icon_1_night : R.drawable.video_mask_weather_icon_1;
            break;
        case 2:
            resId = R.drawable.video_mask_weather_icon_2;
            break;
        case 3:
        case 7:
        case 21:
        case 22:
        case 36:
            resId = R.drawable.video_mask_weather_icon_3_7_21_22_36;
            break;

        case 4:
        case 38:
            resId = R.drawable.video_mask_weather_icon_4_38;
            break;

        case 5:
            resId = R.drawable.video_mask_weather_icon_5;
            break;

        case 6:
        case 19:
            resId = R.drawable.video_mask_weather_icon_6_19;
            break;

        case 8:
        case 9:
        case 10:
        case 11:
        case 12:
        case 23:
        case 24:
        case 25:
            resId = R.drawable.video_mask_weather_icon_8__12_23_24_25;
            break;

        case 13:
            resId = isNight ? R.drawable.video_mask_weather_icon_13_night : R.drawable.video_mask_weather_icon_13;
            break;

        case 14:
        case 26:
            resId = R.drawable.video_mask_weather_icon_14_26;
            break;

        case 15:
        case 16:
        case 17:
        case 27:
        case 28:
            resId = R.drawable.video_mask_weather_icon_15__17_27_28;
            break;

        case 18:
        case 32:
        case 49:
            resId = R.drawable.video_mask_weather_icon_18_32;
            break;

        case 20:
        case 31:
            resId = R.drawable.video_mask_weather_icon_20_31;
            break;

        case 29:
        case 30:
        case 33:
            resId = R.drawable.video_mask_weather_icon_29_30_33;
            break;

        case 34:
            resId = R.drawable.video_mask_weather_icon_34;
            break;

        // These codes reuse drawables already listed above: 53 to 56 take the 29/30/33 icon and 57
        // to 58 take the 18/32 icon.
        case 53:
        case 54:
        case 55:
        case 56:
            resId = R.drawable.video_mask_weather_icon_29_30_33;
            break;

        case 57:
        case 58:
            resId = R.drawable.video_mask_weather_icon_18_32;
            break;

        default:
            resId = R.drawable.video_mask_weather_icon_1;
            break;
        }
        return resId;
    }

    /**
     * Posting guarantees the listener runs on the main thread whatever thread finished the
     * request; with no listener nothing is posted.
     */
    private void notifyRefreshed() {
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onWeatherUpdated();
                }
            });
        }
    }

    private void notifyLoadFinished() {
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onMapLoaded();
                }
            });
        }
    }

    private long getLastUpdateTime() {
        return lastUpdateTime;
    }

    /**
     * Follows the same pattern as the map load: a busy guard, a captured stamp, one thread for
     * checkUrl and a second for the blocking read. The JSON body is parsed with Gson and applied
     * only if the stamp is unchanged. Each exit path notifies the listener and clears the busy
     * flag.
     */
    public void requestWeather() {
        if (weatherLoading) {
            return;
        }
        AppLog.warn(TAG, "getWeather start");
        weatherLoading = true;
        final long requestTime = getLastUpdateTime();
        new Thread(new Runnable() {
            @Override
            public void run() {
                networkHelper.checkUrl(
                        "https://weather.example/api/weather_info.php?app=CarIot",
                        new NetworkRequester.ConnectionCallback() {
                            @Override
                            public void onConnected(final HttpURLConnection connection) {
                                if (connection == null) {
                                    weatherLoading = false;
                                    notifyRefreshed();
                                    return;
                                }

                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            AppLog.warn(TAG, "getWeather onNetChecked");
                                            connection.setConnectTimeout(10000);
                                            connection.setReadTimeout(30000);
                                            connection.setRequestMethod("GET");
                                            AppLog.warn(TAG, "getWeather onNetChecked getResponseCode START");
                                            if (connection.getResponseCode() == 200) {
                                                AppLog.warn(TAG, "getWeather onNetChecked getInputStream START");
                                                InputStream input = connection.getInputStream();
                                                AppLog.warn(TAG, "getWeather onNetChecked getStreamAsString START");
                                                // This local String named data hides the held
                                                // FrameData field inside this block.
                                                String data = NetworkRequester.readStream(input);
                                                AppLog.warn(TAG, "getWeather onNetChecked getStreamAsString END data = " + data);
                                                if (data != null) {
                                                    final Weather weather = new Gson().fromJson(data, Weather.class);
                                                    mainHandler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (requestTime == getLastUpdateTime()) {
                                                                updateWeather(weather);
                                                            }

                                                            notifyRefreshed();
                                                        }
                                                    });
                                                } else {
                                                    notifyRefreshed();
                                                }
                                            } else {
                                                notifyRefreshed();
                                            }
                                            // Cleared after posting the result, so a new request
                                            // can start before the posted update has run.
                                            weatherLoading = false;
                                        } catch (Throwable t) {
                                            AppLog.warnWithTrace(TAG, "getWeather", t);
                                            weatherLoading = false;
                                            notifyRefreshed();
                                        }
                                    }
                                }).start();
                            }
                        });
            }
        }).start();
    }

    /**
     * Both callbacks are always invoked on the main thread through mainHandler.
     */
    public interface MaskCallback {
        void onWeatherUpdated();
        void onMapLoaded();
    }
}
