package com.zenvoria.videoeditor.config;

/**
 * Stand-in for the video editor SDK (native GPU video editing and encoding, not part of the project).
 * A plain stand-in: it keeps the thumbnail cache settings given to it.
 */
public class GPVideoThumbnailerConfig {
    private static final GPVideoThumbnailerConfig instance = new GPVideoThumbnailerConfig();

    private String cachePath;
    private int cacheSize;

    public static GPVideoThumbnailerConfig getInstance() {
        return instance;
    }

    public void setCachePath(String cachePath) {
        this.cachePath = cachePath;
    }

    public void setCacheSize(int cacheSize) {
        this.cacheSize = cacheSize;
    }
}
