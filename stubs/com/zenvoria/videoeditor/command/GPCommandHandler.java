package com.zenvoria.videoeditor.command;

import com.qihoo.livecloud.tools.LiveCloudConfig;

/**
 * Stand-in for the video editor SDK (native GPU video editing and encoding, not part of the project).
 * A plain stand-in: the queue edit commands are sent to; it numbers them and runs none, and keeps
 * the first video file added to the edit (the clip the maker writes out).
 */
public class GPCommandHandler {
    private final LiveCloudConfig config;
    private int nextId = 1;
    private String videoFile;

    private GPCommandHandler(LiveCloudConfig config) {
        this.config = config;
    }

    public static GPCommandHandler createCommandHandler(LiveCloudConfig config) {
        return new GPCommandHandler(config);
    }

    synchronized int send() {
        return nextId++;
    }

    synchronized void addVideo(String filePath) {
        if (videoFile == null) {
            videoFile = filePath;
        }
    }

    /** The first video file added to the edit, or null. */
    public synchronized String getVideoFile() {
        return videoFile;
    }
}
