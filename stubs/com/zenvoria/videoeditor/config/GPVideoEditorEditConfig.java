package com.zenvoria.videoeditor.config;

/**
 * Stand-in for the video editor SDK (native GPU video editing and encoding, not part of the project).
 * A plain stand-in: it keeps the output settings given to it.
 */
public class GPVideoEditorEditConfig {
    private static final GPVideoEditorEditConfig instance = new GPVideoEditorEditConfig();
    private static boolean logEnabled;

    private int outputWidth;
    private int outputHeight;
    private int videoFps;
    private int videoBps;
    private int videoScaleMode;

    public static void EnableLog(boolean enable) {
        logEnabled = enable;
    }

    public static GPVideoEditorEditConfig getInstance() {
        return instance;
    }

    public void setOutputSize(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    public void setVideoFps(int fps) {
        videoFps = fps;
    }

    public void setVideoBps(int bps) {
        videoBps = bps;
    }

    public void setVideoScaleMode(int mode) {
        videoScaleMode = mode;
    }
}
