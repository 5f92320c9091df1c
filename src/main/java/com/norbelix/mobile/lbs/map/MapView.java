/*
 * A FrameLayout that hosts one rendering child, a MapTextureView by default or a MapSurfaceView if
 * setTextureView(false) is called before init. The public init overloads all reach the private
 * one, which measures display density and dpi, builds default MapOptions when none were given,
 * initializes the child, adds it and links its MapCtrl back to this view. getMap and the lifecycle
 * methods must be called after init, since they forward to whichever child exists. onResume
 * re-applies navigation mode from the controller's state and calls changeMode with 0; onPause
 * calls changeMode with 1.
 */
package com.norbelix.mobile.lbs.map;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.norbelix.mobile.lbs.appfactory.QHAppFactory;

public class MapView extends FrameLayout {
    /**
     * Fixed at init: setTextureView is ignored once a child exists.
     */
    private boolean bTextureView = true;
    private MapTextureView mTextureView = null;
    private MapSurfaceView mSurfaceView = null;
    /**
     * Read only by the overloads without an explicit flag, so setTestService must precede init to
     * have effect.
     */
    private boolean bOfficialService = true;
    private  MapOptions options;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context,MapOptions mapOptions) {
        super(context);
        options = mapOptions;
    }

    /**
     * 初始化地图引擎
     * 在地图第一次绘制图元之前必须调用此函数
     *
     * @param context 上下文（一般是 activity）
     * @return 0
     */
    public long init(Context context) {
        // Uses the same default centre and zoom as MapTextureView.init.
        return init(context, 116.489532f, 39.982246f, 15f);
    }

    /**
     * 初始化地图引擎
     * 在地图第一次绘制图元之前必须调用此函数
     *
     * @param context   上下文（一般是 activity）
     * @param centerLng 地图中心经度（GPS 精度）
     * @param centerLat 地图中心纬度（GPS 精度）
     * @param centerZoom 地图中心Z轴位置
     * @return 0
     */
    public long init(Context context, double centerLng, double centerLat, float centerZoom) {
        // Takes the singleton factory and the current value of bOfficialService.
        return init(context, QHAppFactory.getSingletonInstance(), centerLng, centerLat, centerZoom,bOfficialService,"");
    }

    /**
     * 初始化地图引擎
     * 在地图第一次绘制图元之前必须调用此函数
     *
     * @param context   上下文（一般是 activity）
     * @param centerLng 地图中心经度（GPS 精度）
     * @param centerLat 地图中心纬度（GPS 精度）
     * @param centerZoom 地图中心Z轴位置
     * @param bOfficialService 是否官方环境
     * @param channelSName 渠道信息
     * @return 0
     */
    public long init(Context context, double centerLng, double centerLat, float centerZoom, boolean bOfficialService,String channelSName) {
        // The explicit flag here overrides the field set by setTestService.
        return init(context, QHAppFactory.getSingletonInstance(), centerLng, centerLat, centerZoom,bOfficialService,channelSName);
    }

    /**
     * 初始化地图引擎
     * 在地图第一次绘制图元之前必须调用此函数
     *
     * @param context   上下文（一般是 activity）
     * @param factory   AppFactory 对象句柄
     * @param centerLng 地图中心经度（GPS 精度）
     * @param centerLat 地图中心纬度（GPS 精度）
     * @param centerZoom 地图中心Z轴位置
     * @param bOfficialService 是否官方环境
     * @param channelSName 渠道信息
     * @return 0
     */
    private long init(Context context, final long factory,  double centerLng, double centerLat, float centerZoom, boolean  bOfficialService,String channelSName) {
        // Exactly one child is created; the other stays null, which getMap and the lifecycle
        // methods rely on to choose.
        if (bTextureView) {
            mTextureView = new MapTextureView(context);
        }else {
            mSurfaceView = new MapSurfaceView(context);
        }

        //获取当前地图显示密度
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Fallbacks used only when no window manager is available.
        float density = 2.0f;
        int  dpi = 326;
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(metrics);
            // dpi is the ceiling of the largest of xdpi, ydpi and densityDpi, e.g. 440.5, 439 and
            // 420 give 441.
            dpi = (int)Math.ceil(Math.max(Math.max(metrics.xdpi, metrics.ydpi), (metrics.densityDpi)));
            density = metrics.density;
            if (QHAppFactory.debug) {
                Log.d("mapView","xdpi"+metrics.xdpi+",ydpi"+metrics.ydpi+",densityDpi"+metrics.densityDpi+",density"+metrics.density);
            }
        }
        // Options passed to the constructor take precedence, and the centre arguments are then
        // ignored.
        if(options == null) {
            options = new MapOptions();
            // The shared CameraPosition instance itself is filled in, so every other holder of
            // that instance sees these values.
            options.camera = CameraPosition.sharedInstance;
            options.camera.targetLat = centerLat;
            options.camera.targetLng = centerLng;
            options.camera.zoom = centerZoom;
        }

        //初始化地图
        if(mTextureView!=null) {
            //放置渲染view
            mTextureView.init(context, factory, density, dpi,options, bOfficialService, channelSName);
            addView(mTextureView);
            // Links the controller back to this view.
            mTextureView.getMapCtrl().mapView = this;
        }else{
            //放置渲染view
            mSurfaceView.init(context, factory, density, dpi,options, bOfficialService, channelSName);
            addView(mSurfaceView);
            mSurfaceView.getMapCtrl().mapView = this;
        }

        setBackgroundColor(0xfff7f3ef);

        setAlpha(1.0f);
        // Always returns 0, whatever native handle the child obtained.
        return 0;
    }

    /**
     * 设置地图接口测试服务器
     * @param isTest
     */
    public void setTestService(boolean  isTest){
        // Affects only init calls made afterwards.
        bOfficialService = !isTest;
    }

    /**
     * 设置地图使用什么类型的View
     * @param textureView
     */
    public void setTextureView(boolean  textureView){
        // Changes are ignored once either child has been created.
        if(mTextureView == null && mSurfaceView == null){
            bTextureView = textureView;
        }
    }

    /**
     * 获取地图的控制句柄对象
     * @return
     */
    public MapCtrl getMap(){
        // Without init both children are null, and this branch dereferences the null mSurfaceView.
        if(mTextureView!=null){
            return mTextureView.getMapCtrl();
        }else{
            return mSurfaceView.getMapCtrl();
        }
    }

    /**
     * 当Activity/Fragment onResume时，需要执行MapView.onResume ()。
     */
    public final void onResume() {
        if (QHAppFactory.debug) {
            Log.d("mapView", "onResume");
        }
        getMap().isPaused = false;
        if(mTextureView!=null){
            mTextureView.onResume();
            // Navigation mode is re-applied from the controller's state on every resume.
            if(getMap().isNavigateState()){
                MapJNI.setNaviMode(mTextureView.mMapHandle, true);
            }else{
                MapJNI.setNaviMode(mTextureView.mMapHandle, false);
            }
            MapJNI.changeMode(mTextureView.mMapHandle,0);
        }else{
            mSurfaceView.onResume();
            if(getMap().isNavigateState()){
                MapJNI.setNaviMode(mSurfaceView.mMapHandle, true);
            }else{
                MapJNI.setNaviMode(mSurfaceView.mMapHandle, false);
            }
            MapJNI.changeMode(mSurfaceView.mMapHandle,0);
        }
    }

    /**
     * 当Activity/Fragment onPause时，需要执行MapView.onPause ()。
     */
    public final void onPause() {
        if (QHAppFactory.debug) {
            Log.d("mapView", "onPause");
        }
        getMap().isPaused = true;
        if(mTextureView!=null){
            mTextureView.onPause();
            MapJNI.changeMode(mTextureView.mMapHandle,1);
        }else{
            mSurfaceView.onPause();
            MapJNI.changeMode(mSurfaceView.mMapHandle,1);
        }
    }


    /**
     * 当Activity/Fragment onDestroy时，需要执行MapView.onDestroy ()。
     */
    public final void onDestroy() {
        if (QHAppFactory.debug) {
            Log.d("mapView", "onDestroy");
        }
        // Forwards to the child, which defers the native release until its surface is gone.
        if(mTextureView!=null) {
            mTextureView.onDestroy();
        }else{
            mSurfaceView.onDestroy();
        }
    }
}
