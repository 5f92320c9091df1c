package com.zenvoria.videoeditor.maker;

/**
 * Stand-in for the video editor SDK (native GPU video editing and encoding, not part of the project).
 * A plain stand-in: told the maker's state (0 progress, 1 done, 2 cancelled, -100 failed).
 */
public interface GPVideoMakerCallback {
    void onMakerState(int state, float progress);
}
