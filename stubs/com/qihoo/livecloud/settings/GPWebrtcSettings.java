package com.qihoo.livecloud.settings;

/**
 * Stand-in for the video-cloud SDK's cloud-controlled codec settings (not part of the project).
 * A plain stand-in: hardware H.264 decoding for editing is off (0).
 */
public class GPWebrtcSettings {
    private static final GPWebrtcSettings instance = new GPWebrtcSettings();

    public static GPWebrtcSettings getInstance() {
        return instance;
    }

    public int getEnableEditHwDecH264() {
        return 0;
    }
}
