package com.qihoo.livecloud.view.elgcore;

/**
 * Stand-in for the video-cloud player SDK's EGL render surface; only the listener types the
 * player interfaces extend. A plain stand-in: nothing is rendered, so no listener is called.
 */
public class SurfaceTextureEGLSurface {

    public interface SurfaceTextureRenderListener {
    }

    public interface SurfaceTextureSnapshotListener {
    }
}
