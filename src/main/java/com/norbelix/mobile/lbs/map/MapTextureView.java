/*
 * A GLTextureView subclass that owns one native map instance, created in init together with its
 * MapCtrl and a MapTextureRenderer, and forwards touch input to native code. init must run before
 * the renderer setters, captureScreen and getMapCtrl give usable results, since they rely on
 * objects built there. Releasing the native instance is tied to the surface lifetime: onDestroy
 * frees it at once only when no surface is live, and otherwise sets a pending flag that
 * onSurfaceTextureDestroyed honours, so the instance outlives the surface.
 */
package com.norbelix.mobile.lbs.map;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.MotionEvent;

import com.norbelix.mobile.lbs.appfactory.QHAppFactory;
import com.norbelix.mobile.lbs.map.camera.GLTextureView;

/**
 * 地图的 TextureView，内嵌地图操作指令（MapCtrl）
 * 接受系统触摸消息进行处理
 *
 */
class MapTextureView extends GLTextureView {
	/**
	 * Zero means no native instance; the renderer and onTouchEvent check it before any native
	 * call.
	 */
	public long mMapHandle = 0;
	public long handleFactory = 0;
	private float mDensity = 0;
	private int mDpi = 0;
	public long mIntervalTime = 1; // 每帧刷新时间
	private MapTextureRenderer mMapRenderer = null;
	MapCtrl.OnMapTouchListener mapTouchListener = null;
	// 是否等待 surface 销毁后再释放地图实例
	private boolean mIsReleasing = false;
	/**
	 * True whenever no surface is live: set in init before any surface exists, cleared when one
	 * becomes available, set again when it is destroyed.
	 */
	private boolean mIsSurfaceDestoryed = false;
	MapCtrl.OnMapLoadedListener loadedListerner = null;

	private MapCtrl mapCtrl;

	/**
	 * Action codes passed as the last argument of MapJNI.nativeOnTouch.
	 */
	final static int TouchActionDown = 0;
	final static int TouchActionMove = 1;
	final static int TouchActionUP = 2;

	/**
	 * 构造函数
	 *
	 * @param context 上下文（一般是 activity）
	 */
	public MapTextureView(Context context) {
		super(context);
		// Placeholder colour shown until the renderer draws its first frame and clears it.
		setBackgroundColor(0xfff7f3ef);
		setOpaque(true); // 设置为不透明
	}

	/**
	 * 设置地图渲染回调
	 * @param listener
	 */
	public void setOnMapDrawFrameCallback(MapCtrl.OnMapDrawFrameCallbackPrivate listener){
		mMapRenderer.drawFrameListerner = listener;
	}


	public void setOnMapSnapshotListener(MapCtrl.OnMapSnapshotListener listener){
		mMapRenderer.sapshotListerner = listener;
	}

	/**
	 * 截图
	 */
	public void captureScreen() {
		// Only raises the flag; the capture happens on the render side at the next drawn frame and
		// arrives through the snapshot listener.
		mMapRenderer.mIsTakeScreenshot = true;
	}

	/**
	 * 获取地图控制句柄
	 */
	public MapCtrl getMapCtrl(){
		return mapCtrl;
	}

	/**
	 * 设置每帧刷新的时间
	 * @param time 每帧间隔时间
	 */
	public void setIntervalTime(long time){
		mIntervalTime = time;
	}


	/**
	 * 释放地图实例
	 */
	private void release()
	{
		// The handles are zeroed before the native release so the renderer and touch handler stop
		// using the freed instance; a second call finds zero and does nothing.
		if(mMapHandle != 0){
			long mapHandle = mMapHandle;
			mMapHandle = 0;
			mapCtrl.mMapHandle = 0;
			MapJNI.nativeReleaseInstance(handleFactory, mapHandle);
			if (QHAppFactory.debug) {
				Log.d("GLTextureView", "released");
			}
		}
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		super.onSurfaceTextureSizeChanged(surface, width, height);
		// Lets the controller recompute the viewport for the new size.
		mapCtrl.updateViewport();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// With no live surface the instance is freed now; otherwise release waits for
		// onSurfaceTextureDestroyed.
		if(this.mIsSurfaceDestoryed){
			this.release();
		}else{
			mIsReleasing = true;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * 初始化地图引擎
	 * 在地图第一次绘制图元之前必须调用此函数
	 *
	 * @param factory  	AppFactory 对象句柄
	 * @param density 	密度（原始px与dp的比例）
	 * @param dpi     	dpi（原始px与英寸的比例）
	 * @param options   地图选项，其中的 camera 给出地图中心和缩放级别
	 * @param bOfficialService 是否官方环境
	 * @param channelSName 渠道信息
	 */
	public long init(Context context, long factory, float density, int dpi, MapOptions options, boolean  bOfficialService, String channelSName) {
		if (QHAppFactory.debug) {
			Log.d("GLTextureView", "map init");
		}
		handleFactory = factory;
		// Default centre and zoom 15, used when options or its camera is null.
		float centerLng = 116.48953247070312f;
		float centerLat = 39.982246398925781f;
		float centerZoom = 15f;
		mapCtrl = new MapCtrl(this);
		if(options != null && options.camera != null){
			centerLng = (float)options.camera.targetLng;
			centerLat = (float)options.camera.targetLat;
			centerZoom = options.camera.zoom;
		}
		// The controller's location data starts at the map centre.
		mapCtrl.myLocationData.longitude  = centerLng;
		mapCtrl.myLocationData.latitude   = centerLat;
		this.mDensity = density;
		this.mDpi = dpi;

		mMapRenderer = new MapTextureRenderer(this);
		setRenderer(mMapRenderer);
		// 创建地图实例
		if (mMapHandle == 0) {
			// A native instance is created only when none exists, so a repeated init keeps the
			// existing handle.
			mMapHandle = MapJNI.nativeCreateInstance(handleFactory, mapCtrl,this.mDensity, this.mDpi, centerLng, centerLat,
					centerZoom,bOfficialService,channelSName);
			mapCtrl.mMapHandle = mMapHandle;
		}
		mIsReleasing = false;
		// No surface exists yet, so onDestroy before any surface arrives releases immediately.
		mIsSurfaceDestoryed = true;
		return mMapHandle;
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		if (QHAppFactory.debug) {
			Log.d("GLTextureView", "onSurfaceTextureAvailable");
		}
		super.onSurfaceTextureAvailable(surface, width, height);
		// The loaded listener fires on every surface availability, not only the first.
		mIsSurfaceDestoryed = false;
		if(loadedListerner!=null){
			loadedListerner.onMapLoaded();
		}
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		if (QHAppFactory.debug) {
			Log.d("GLTextureView", "onSurfaceTextureDestroyed");
		}
		mIsSurfaceDestoryed = true;
		super.onSurfaceTextureDestroyed(surface);

		if(mIsReleasing){
			this.release();
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any exception is printed and swallowed, and the event is still reported as consumed.
		try{
            super.onTouchEvent(event);

            // Without a native instance the event is left unconsumed.
            if (mMapHandle == 0) return false;
            final int touch_count = event.getPointerCount();
            if (touch_count <= 0) return false;

            int[] idxes = new int[touch_count];
            float[] xes = new float[touch_count];
            float[] yes = new float[touch_count];

            for(int i = 0; i < touch_count; ++i) {
                idxes[i] = event.getPointerId(i);
                // Every coordinate is shifted by half a pixel before being passed to native code.
                xes[i] = event.getX(i) + 0.5f;
                yes[i] = event.getY(i) + 0.5f;
            }

            // The mask strips the pointer index bits, so pointer down and up events match by kind.
            switch(event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // A first touch sends only slot 0, while ACTION_POINTER_DOWN sends every
                    // current pointer.
                    MapJNI.nativeOnTouch(mMapHandle, 1, idxes, xes, yes, TouchActionDown);
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    MapJNI.nativeOnTouch(mMapHandle, touch_count, idxes, xes, yes, TouchActionDown);
                    break;
                case MotionEvent.ACTION_MOVE:
                    MapJNI.nativeOnTouch(mMapHandle, touch_count, idxes, xes, yes, TouchActionMove);
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // The lifted pointer's slot is filled with a neighbour's id and position.
                    // With 3 pointers and index 1 lifted, the slots use
                    // indices 0,0,2. If index 0 is lifted, they use 1,1,2.
                    if (touch_count > 1) {  // 这里至少是两个
                        for(int i = 0; i < touch_count; ++i) {
                            // 当前要删除下标为m的点
                            int m = event.getActionIndex();
                            int n = i;
                            // 被抬起的点用相邻的点代替
                            if (i == m) n = (i > 0) ? (i - 1) : (i + 1);
                            idxes[i] = event.getPointerId(n);
                            xes[i] = event.getX(n) + 0.5f;
                            yes[i] = event.getY(n) + 0.5f;
                        }
                        MapJNI.nativeOnTouch(mMapHandle, touch_count, idxes, xes, yes, TouchActionUP);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // A cancel is reported as an up of every current pointer.
                    MapJNI.nativeOnTouch(mMapHandle, touch_count, idxes, xes, yes, TouchActionUP);
                    break;
                case MotionEvent.ACTION_UP:
                    // The final lift reports only slot 0.
                    MapJNI.nativeOnTouch(mMapHandle, 1, idxes, xes, yes, TouchActionUP);
                    break;

            }
            // The listener sees every event that reached here, including actions with no native
            // call.
            if(mapTouchListener != null) {
                mapTouchListener.onTouch(event);
            }
        }catch(Exception e)
		{
			e.printStackTrace();
		}

		return true;

	}



}
