package com.qihoo.livecloud.play;

/**
 * Stand-in for the video-cloud player SDK's recorder settings; it keeps the values set on it
 * (the player stand-in's recorder writes no pictures, so it reads no picture size).
 */
public class RecordConfig {
    protected int width;
    protected int height;

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public String toString() {
        return "width=" + width + ",height=" + height;
    }
}
