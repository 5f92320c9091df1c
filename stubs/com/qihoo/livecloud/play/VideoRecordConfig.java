package com.qihoo.livecloud.play;

/**
 * Stand-in for the video-cloud player SDK's video recorder settings; it keeps the values set on
 * it (the player stand-in's recorder writes no pictures and reads only the bitrate).
 */
public class VideoRecordConfig extends RecordConfig {
    private int videoBitrate;

    public void setVideoBitrate(int videoBitrate) {
        this.videoBitrate = videoBitrate;
    }

    /** In kbit/s. */
    public int getVideoBitrate() {
        return videoBitrate;
    }

    @Override
    public String toString() {
        return super.toString() + ",videoBitrate=" + videoBitrate;
    }
}
