/*
 * Drives the native map engine from a GL texture view's renderer callbacks. Surface creation and
 * destruction create and release the native GL context for the view's map handle, and size changes
 * set a viewport shrunk by the map controller's offsets. Each frame asks native code to render,
 * then notifies an optional draw callback. A screenshot request, set as a flag by
 * MapTextureView.captureScreen, is served on the next drawn frame by reading back the framebuffer,
 * fixing channel order and row order, and handing a Bitmap to the snapshot listener. After the
 * first frame, the view's placeholder background is cleared on the UI thread.
 */
package com.norbelix.mobile.lbs.map;

import android.graphics.Bitmap;
import android.util.Log;

import com.norbelix.mobile.lbs.appfactory.QHAppFactory;
import com.norbelix.mobile.lbs.map.camera.GLTextureView;

import java.nio.Buffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MapTextureRenderer implements GLTextureView.Renderer{
    /**
     * Stays true until the first frame is drawn, so the background is cleared exactly once per
     * renderer.
     */
    private boolean mIsNewCreate = true;
    private MapTextureView mMapView;
    /**
     * Consumed on the next drawn frame; frames skipped for a zero handle leave it pending.
     */
    boolean mIsTakeScreenshot = false;
    MapCtrl.OnMapSnapshotListener sapshotListerner;
    MapCtrl.OnMapDrawFrameCallbackPrivate drawFrameListerner;


    public MapTextureRenderer(MapTextureView view) {
        mMapView = view;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        if (QHAppFactory.debug) {
            Log.d("GLTextureView", "onSurfaceCreated");
        }
        if (mMapView != null) {
            // A zero handle means no native instance exists, either before MapTextureView.init or
            // after its release, so there is no context to create.
            if (mMapView.mMapHandle != 0) {
                MapJNI.initContext(mMapView.mMapHandle);
            }
        }
    }

    @Override
    public void onSurfaceDestroyed(GL10 gl) {
        if (QHAppFactory.debug) {
            Log.d("GLTextureView", "onSurfaceDestroyed");
        }
        if (mMapView != null) {
            if (mMapView.mMapHandle != 0) {
                MapJNI.releaseContext(mMapView.mMapHandle);
            }
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The native viewport is the surface size minus the controller's offsets, e.g. a 1080-wide
        // surface with an X offset of 40 gives a width of 1040.
        int cliped_w  = width - mMapView.getMapCtrl().getViewportOffsetX();
        int cliped_h = height - mMapView.getMapCtrl().getViewportOffsetY();
        if (QHAppFactory.debug) {
            Log.d("GLTextureView","onSurfaceChanged2,w="+width+",h="+height+",cliped: w="+cliped_w+",h="+cliped_h);
        }
        if (mMapView == null) {
            return;
        }
        // The viewport origin is always 0,0, so the clipped area is taken from the right and top
        // edges of the size.
        MapJNI.nativeSetViewport(mMapView.mMapHandle, 0, 0, cliped_w, cliped_h);
    }

    @Override
    public void onDrawFrame(GL10 gl) {

        if (mMapView == null) {
            return;
        }
        // MapTextureView.release zeroes the handle before freeing the instance, so frames after
        // that stop here.
        if (mMapView.mMapHandle == 0) {
            return;
        }
        MapJNI.nativeRenderFrame(mMapView.mMapHandle);
        if(drawFrameListerner !=null){
            drawFrameListerner.onMapDrawFrame(gl);
        }

        if (mIsTakeScreenshot) {
            // The flag is cleared before capturing so that one request yields one snapshot.
            mIsTakeScreenshot = false;
            captureScreen(gl);

        }

        if (mIsNewCreate) {
            mIsNewCreate = false;
            // The change goes through post so it runs on the UI thread; it replaces the opaque
            // colour set in the MapTextureView constructor with fully transparent once real map
            // content exists.
            mMapView.post(new Runnable() {
                @Override
                public void run() {

                    mMapView.setBackgroundColor(0x00000000);
                }
            });
        }
    }

    /**
     * Reads the full view size, not the clipped viewport from onSurfaceChanged.
     */
    private void captureScreen(GL10 gl) {
        int width = mMapView.getWidth();
        int height = mMapView.getHeight();
        int screenshotSize = width * height;
        int pixelsBuffer[] = new int[screenshotSize];
        IntBuffer buffer = IntBuffer.wrap(pixelsBuffer);
        ((Buffer) buffer).position(0);
        gl.glReadPixels(0, 0, width, height, GL10.GL_RGBA,
                GL10.GL_UNSIGNED_BYTE, buffer);
        for (int i = 0; i < screenshotSize; ++i) {
            // The red and blue channels are swapped; alpha and green stay in place
            pixelsBuffer[i] = ((pixelsBuffer[i] & 0xff00ff00) | ((pixelsBuffer[i] << 16) & 0x00ff0000) | ((pixelsBuffer[i] >> 16) & 0xff));
        }
        // GL returns rows bottom-up, so source row i goes to destination row height-1-i; with
        // height 3, row 0 lands in row 2. pos always equals i and iterator2 equals j.
        int swap[] = new int[screenshotSize];
        int pos = 0, iterator2 = 0;
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                swap[(height - pos - 1)*width + iterator2++] = pixelsBuffer[i*width + j];
            }
            pos++;
            iterator2 = 0;
        }
        // The flipped ARGB ints match ARGB_8888 directly.
        Bitmap bitmap = Bitmap.createBitmap(swap, width, height, Bitmap.Config.ARGB_8888);
        if(sapshotListerner!=null){
            sapshotListerner.onMapSnapshot(bitmap);
        }
    }

}
