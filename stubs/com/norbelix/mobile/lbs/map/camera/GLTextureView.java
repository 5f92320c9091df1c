package com.norbelix.mobile.lbs.map.camera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the map SDK's GLTextureView (a TextureView driving an OpenGL render thread, part
 * of the native map renderer, which is not part of the project). A plain stand-in: it keeps the
 * view and surface lifecycle and tells the renderer when the surface comes, changes size and
 * goes, without a GL context; frames are not drawn.
 */
public class GLTextureView extends TextureView implements TextureView.SurfaceTextureListener {

    public interface Renderer {
        void onSurfaceCreated(GL10 gl, EGLConfig config);

        void onSurfaceChanged(GL10 gl, int width, int height);

        void onDrawFrame(GL10 gl);

        void onSurfaceDestroyed(GL10 gl);
    }

    private Renderer renderer;
    private int surfaceWidth;
    private int surfaceHeight;

    public GLTextureView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public GLTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setRenderer(Renderer renderer) {
        this.renderer = renderer;
    }

    public void requestRender() {
    }

    public int getSurfaceWidth() {
        return surfaceWidth;
    }

    public int getSurfaceHeight() {
        return surfaceHeight;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        if (renderer != null) {
            renderer.onSurfaceCreated(null, null);
            renderer.onSurfaceChanged(null, width, height);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        if (renderer != null) {
            renderer.onSurfaceChanged(null, width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (renderer != null) {
            renderer.onSurfaceDestroyed(null);
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
