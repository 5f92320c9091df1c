package com.qihoo.livecloud;

import android.graphics.SurfaceTexture;

/**
 * Stand-in for the video-cloud SDK's native player interface (not part of the project): what a
 * render view hands its surface to. A plain stand-in with the one member the views call.
 */
public interface ILiveCloudPlayer {
    void setSurface(String tag, SurfaceTexture texture);
}
