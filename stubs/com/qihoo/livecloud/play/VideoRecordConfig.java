package com.qihoo.livecloud.play;

/**
 * Stand-in for the video-cloud player SDK's video recorder settings (the player stand-in
 * records nothing); it keeps the values set on it.
 */
public class VideoRecordConfig extends RecordConfig {
    private int videoBitrate;

    public void setVideoBitrate(int videoBitrate) {
        this.videoBitrate = videoBitrate;
    }

    @Override
    public String toString() {
        return super.toString() + ",videoBitrate=" + videoBitrate;
    }
}
