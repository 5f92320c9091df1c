package com.qihoo.livecloud.gp.recorder;

/**
 * Stand-in for the video-cloud SDK's GL sprite renderer (GPU code, not part of the project).
 * A plain stand-in: the shape a sprite is drawn with.
 */
public class GPDrawable2d {
    public enum Prefab { RECTANGLE }

    public GPDrawable2d(Prefab shape) {
    }
}
