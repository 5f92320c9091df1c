package com.zenvoria.videocommon.config;

/**
 * Stand-in for the video editor SDK's GL rendering (native/GPU code, not part of the project).
 * A plain stand-in: the beauty filter levels, all 0 (off).
 */
public class GPVideoCommonConfig {
    private static final GPVideoCommonConfig instance = new GPVideoCommonConfig();

    public static GPVideoCommonConfig getInstance() {
        return instance;
    }

    public float getBeautySoftLevel() { return 0; }
    public float getBeautyWhiteLevel() { return 0; }
    public float getBeautyTightLevel() { return 0; }
    public float getBeautyBiggerLevel() { return 0; }
}
