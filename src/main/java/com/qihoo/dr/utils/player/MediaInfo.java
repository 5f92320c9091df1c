package com.qihoo.dr.utils.player;

/**
 * What MediaInfoReader finds out about a video file. duration is in milliseconds.
 */
public class MediaInfo {
    public String fileName;
    public long fileSize;
    public long duration;
    public int videoWidth;
    public int videoHeight;
}
