/*
 * Hosts a native map instance on a GLSurfaceView. init creates the instance and a MapCtrl, the GL
 * renderer draws frames through MapJNI, and onTouchEvent forwards pointers to the engine.
 * mMapHandle is shared by all these paths: each one checks it for 0 first, and onDestroy zeroes it
 * before releasing the instance.
 */
package com.norbelix.mobile.lbs.map;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 地图的 SurfaceView: the GLSurfaceView flavour of MapTextureView, with the map commands
 * (MapCtrl) and touch handling.
 */
class MapSurfaceView extends GLSurfaceView {
	/** 0 means there is no native instance. */
	public long mMapHandle = 0;
	public long handleFactory = 0;
	MapCtrl.OnMapTouchListener mapTouchListener = null;
	MapCtrl.OnMapLoadedListener loadedListerner = null;
	private MapCtrl.OnMapDrawFrameCallbackPrivate drawFrameListerner;
	private MapCtrl mapCtrl;

	public MapSurfaceView(Context context) {
		super(context);
	}

	public MapCtrl getMapCtrl() {
		return mapCtrl;
	}

	public void setOnMapDrawFrameCallback(MapCtrl.OnMapDrawFrameCallbackPrivate listener) {
		drawFrameListerner = listener;
	}

	/**
	 * 初始化地图引擎; options.camera, when given, sets the first center and zoom.
	 */
	public long init(Context context, long factory, float density, int dpi, MapOptions options, boolean bOfficialService, String channelSName) {
		handleFactory = factory;
		// Fallback camera, used when options or options.camera is null.
		float centerLng = 116.48953247070312f;
		float centerLat = 39.982246398925781f;
		float centerZoom = 15f;
		mapCtrl = new MapCtrl(this);
		if (options != null && options.camera != null) {
			centerLng = (float) options.camera.targetLng;
			centerLat = (float) options.camera.targetLat;
			centerZoom = options.camera.zoom;
		}
		// MapCtrl's location data starts at the same center as the camera.
		mapCtrl.myLocationData.longitude = centerLng;
		mapCtrl.myLocationData.latitude = centerLat;

		// GLSurfaceView needs the client version set before setRenderer, which also starts the
		// render thread.
		setEGLContextClientVersion(2);
		setRenderer(new Renderer() {
			@Override
			public void onSurfaceCreated(GL10 gl, EGLConfig config) {
				if (mMapHandle != 0) {
					MapJNI.initContext(mMapHandle);
				}
			}

			@Override
			public void onSurfaceChanged(GL10 gl, int width, int height) {
				if (mMapHandle != 0) {
					MapJNI.nativeSetViewport(mMapHandle, 0, 0, width, height);
				}
			}

			@Override
			public void onDrawFrame(GL10 gl) {
				if (mMapHandle == 0) {
					return;
				}
				MapJNI.nativeRenderFrame(mMapHandle);
				if (drawFrameListerner != null) {
					drawFrameListerner.onMapDrawFrame(gl);
				}
			}
		});
		// Frames are drawn only when a render is requested, not continuously.
		setRenderMode(RENDERMODE_WHEN_DIRTY);
		if (mMapHandle == 0) {
			// The native instance receives mapCtrl, and its handle is copied into mapCtrl so that
			// map commands can reach it.
			mMapHandle = MapJNI.nativeCreateInstance(handleFactory, mapCtrl, density, dpi, centerLng, centerLat,
					centerZoom, bOfficialService, channelSName);
			mapCtrl.mMapHandle = mMapHandle;
		}
		return mMapHandle;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		super.surfaceCreated(holder);
		// Runs each time a surface is created, so the listener can fire more than once in the
		// view's life.
		if (loadedListerner != null) {
			loadedListerner.onMapLoaded();
		}
	}

	/** 释放地图实例 */
	public void onDestroy() {
		if (mMapHandle != 0) {
			long mapHandle = mMapHandle;
			// The handle is cleared before release, so renderer and touch paths that run
			// afterwards see 0 and stop.
			mMapHandle = 0;
			mapCtrl.mMapHandle = 0;
			MapJNI.nativeReleaseInstance(handleFactory, mapHandle);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mMapHandle == 0) return false;
		final int count = event.getPointerCount();
		int[] ids = new int[count];
		float[] xs = new float[count];
		float[] ys = new float[count];
		for (int i = 0; i < count; ++i) {
			ids[i] = event.getPointerId(i);
			// Each coordinate is shifted by half a pixel before it reaches the engine.
			xs[i] = event.getX(i) + 0.5f;
			ys[i] = event.getY(i) + 0.5f;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
			// Every pointer is sent for each action, not just the one that changed. Pointer up and
			// cancel both map to the up action.
			case MotionEvent.ACTION_POINTER_DOWN:
				MapJNI.nativeOnTouch(mMapHandle, count, ids, xs, ys, MapTextureView.TouchActionDown);
				break;
			case MotionEvent.ACTION_MOVE:
				MapJNI.nativeOnTouch(mMapHandle, count, ids, xs, ys, MapTextureView.TouchActionMove);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_CANCEL:
				MapJNI.nativeOnTouch(mMapHandle, count, ids, xs, ys, MapTextureView.TouchActionUP);
				break;
		}
		if (mapTouchListener != null) {
			mapTouchListener.onTouch(event);
		}
		// Returns true while an instance exists, so every gesture is consumed.
		return true;
	}
}
