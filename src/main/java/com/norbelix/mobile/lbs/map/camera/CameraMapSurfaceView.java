/*
 * GLSurfaceView that draws the native camera map as a translucent layer on top of the window. The
 * constructor creates the native instance and reads display metrics. The renderer then creates the
 * native GL context, sets the viewport and draws frames on demand. Public marker, route and
 * location methods forward to CameraMapJNI and request a redraw. Teardown has two steps: the GL
 * context is released when the surface is destroyed, and the native instance is freed only after
 * both onDestroy and surface destruction have happened, in either order.
 */
package com.norbelix.mobile.lbs.map.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.norbelix.mobile.lbs.mapres.MapResLoader;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class CameraMapSurfaceView extends GLSurfaceView {
    /**
     * Native instance pointer. Zero means there is no instance, and each public method then
     * returns without calling native code. release sets it back to zero.
     */
    public long handle;

    /**
     * Id returned by the last addRouteLine call; setCurSegPos does nothing while it is 0.
     */
    public int overlayId;

    /**
     * Set by onDestroy. Together with mIsSurfaceDestoryed it decides which of the two teardown
     * events calls release.
     */
    private boolean mIsReleasing = false;

    private boolean mIsSurfaceDestoryed = false;

    private static MapResLoader mapResLoader = new MapResLoader();

    private float density = 2.0f;

    /**
     * Defaults used when the window manager is null. Otherwise init overwrites both from the
     * display metrics.
     */
    private int dpi = 326;

    public interface OnMapLoadListener {
        void onMapLoad();
    }

    private OnMapLoadListener mapLoadListerner = null;

    public final void setOnMapLoadListener(OnMapLoadListener listener) {
        mapLoadListerner = listener;
    }

    public CameraMapSurfaceView(Context context) {
        super(context);
        this.init();
    }

    public CameraMapSurfaceView(Context context, AttributeSet attr) {
        super(context, attr);
        this.init();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        super.surfaceCreated(holder);
        mIsSurfaceDestoryed = false;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The release task is queued onto the GL thread and waited for before
        // super.surfaceDestroyed, so releaseContext runs on the render thread while that thread
        // still holds the surface.
        waitOpenGLDestroy();
        mIsSurfaceDestoryed = true;
        super.surfaceDestroyed(holder);
        // onDestroy came first, so the native instance is freed now, after its context.
        if (mIsReleasing) {
            release();
        }
    }

    private void init() {
        SurfaceHolder holder = getHolder();
        // Translucent format, 8-bit RGBA with a 16-bit depth buffer, and z-order on top let the
        // map draw with alpha over the camera preview.
        holder.setFormat(PixelFormat.TRANSLUCENT);

        setEGLContextClientVersion(2);
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);// alpha
        setZOrderOnTop(true);

        // create native instance
        if (handle == 0) {
            handle = CameraMapJNI.createInstance();

            // The context must be an Activity, or this cast throws.
            Activity activity = (Activity) getContext();
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager windowManager = activity.getWindowManager();
            if (windowManager != null) {
                windowManager.getDefaultDisplay().getMetrics(dm);
                // Takes the largest of xdpi, ydpi and densityDpi, rounded up. For example, 458.0,
                // 458.4 and 440 give 459.
                dpi = (int) Math.ceil(Math.max(
                        Math.max(dm.xdpi, dm.ydpi), dm.densityDpi));
                density = dm.density;
                Log.d("QCameraMap", "density:" + density + " dpi:" + dpi);
            }
        }
        mIsReleasing = false;

        setRenderer(new Renderer() {
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                // Runs on the GL thread for each new surface, so the listener is also called on
                // that thread, after the context exists.
                CameraMapJNI.createContext(handle, density, dpi);
                if (mapLoadListerner != null) {
                    mapLoadListerner.onMapLoad();
                }
                Log.d("QCameraMap", "createContext");
            }

            public void onSurfaceChanged(GL10 gl, int width, int height) {
                if (0L == handle)
                    return;
                CameraMapJNI.setViewPort(handle, 0, 0, width, height);
                Log.d("QCameraMap", "setViewPort:w=" + width + " h=" + height);
            }

            public void onDrawFrame(GL10 gl) {
                if (0L == handle)
                    return;
                if (CameraMapJNI.drawFrame(handle)) {
                    requestRender();
                }
            }
        });

        // Frames are drawn only on requestRender. The drawFrame result above keeps drawing going
        // while the native side asks for more frames.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    private void waitOpenGLDestroy() {
        if (handle == 0)
            return;

        openGLContextRelease = false;
        queueEvent(new Runnable() {
            public void run() {
                CameraMapJNI.releaseContext(handle);
                openGLContextRelease = true;
            }
        });

        int maxWait = 0;
        // The loop polls every 50 ms. maxWait is tested before it increments, so it runs at most
        // 21 times, about 1.05 s, before giving up and logging.
        while (!openGLContextRelease && maxWait++ <= 20) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
        }
        if (!openGLContextRelease) {
            Log.d("CameraMapSurfaceView", "openGLContext Release fail");
        }
    }

    /**
     * Written on the GL thread and read on the waiting thread, hence volatile.
     */
    private volatile boolean openGLContextRelease = false;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void onDestroy() {
        mIsReleasing = true;
        // If the surface is already gone, the native instance is freed now; otherwise
        // surfaceDestroyed does it.
        if (mIsSurfaceDestoryed) {
            release();
        }
    }

    private void release() {
        if (mIsReleasing) {
            CameraMapJNI.releaseInstance(handle);
            handle = 0L;
        }
    }

    @Override
    public void requestRender() {
        super.requestRender();
    }

    public void addRouteLine(long startDrawFrameNum, String jsonInput) {
        if (0L == handle)
            return;
        overlayId = CameraMapJNI.addOverlayRoute(handle, startDrawFrameNum,
                jsonInput);
        requestRender();
    }

    public int addScreenMarker(float left, float bottom, float near,
            float offsetX, float offsetY, float width, String imgDrawable,
            String imgName, float topMargin, float leftMargin,
            float rightMargin, float bottomMargin) {
        if (0L == handle)
            return 0;
        // Position and width are converted from pixels by dividing by density, e.g. left 300 at
        // density 3 becomes 100. Depth, offsets and margins pass through unchanged.
        int id = CameraMapJNI.addOverlayScreen(handle, left / density, bottom
                / density, near, offsetX, offsetY, width / density, imgDrawable,
                imgName, topMargin, leftMargin, rightMargin, bottomMargin);
        requestRender();
        return id;
    }

    public void removeScreenMarker(int id) {
        if (0L == handle)
            return;
        CameraMapJNI.removeOverlayScreen(handle, id);
        requestRender();
    }

    public void updateScreenMarker(int id, float left, float bottom, float near) {
        if (0L == handle)
            return;
        CameraMapJNI
                .updateOverlayScreen(handle, id, left / density, bottom
                        / density, near);
        requestRender();
    }

    public void clearAllMarker() {
        if (0L == handle)
            return;
        CameraMapJNI.clearAllOverlay(handle);
        requestRender();
    }

    public void showAllMarker(boolean visible) {
        if (0L == handle)
            return;
        CameraMapJNI.showAllOverlay(handle, visible);
        requestRender();
    }

    public void showOverlayMarker(int id, boolean visible) {
        if (0L == handle)
            return;
        CameraMapJNI.showOverlayScreen(handle, id, visible);
        requestRender();
    }

    public void setViewPort(int left, int top, int right, int bottom) {
        if (0L == handle)
            return;
        CameraMapJNI.setViewPort(handle, left, top, right, bottom);
    }

    public void onLocation(double longitude, double latitude, float distance,
            float heading, float pitch, long startDrawFrameNum) {
        if (0L == handle)
            return;
        // Any positive distance becomes 90. A non-positive value has 90 added, and a result at or
        // below 0 becomes 1. So 5 gives 90, -30 gives 60, and -100 gives 1.
        distance = distance + 90 > 90 ? 90 : distance + 90;
        if (distance <= 0)
            distance = 1;
        CameraMapJNI.locateTo(handle, longitude, latitude, distance, heading,
                pitch, startDrawFrameNum);
        requestRender();
    }

    public void setCurSegPos(int group, double latitude, double longitude) {
        if(overlayId == 0 || 0L == handle){
            return;
        }
        // Unlike the other setters, this does not request a redraw.
        CameraMapJNI.nativeSetCurSegPos(handle, overlayId, group, latitude, longitude);
    }

    /**
     * Static so every view shares the one loader created with the class.
     */
    protected static byte[] toLoadResource(int resType, String name, String formatJson) {
        return mapResLoader.load(resType, name, formatJson);
    }
}
