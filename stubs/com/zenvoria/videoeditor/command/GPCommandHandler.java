package com.zenvoria.videoeditor.command;

import com.qihoo.livecloud.tools.LiveCloudConfig;

/**
 * Stand-in for the video editor SDK (native GPU video editing and encoding, not part of the project).
 * A plain stand-in: the queue edit commands are sent to; it numbers them and runs none, and keeps
 * the first video file added to the edit and the window of it that was asked for (the clip the
 * maker writes out).
 */
public class GPCommandHandler {
    private final LiveCloudConfig config;
    private int nextId = 1;
    private String videoFile;
    private int videoStartMs;
    private int videoEndMs = -1;

    private GPCommandHandler(LiveCloudConfig config) {
        this.config = config;
    }

    public static GPCommandHandler createCommandHandler(LiveCloudConfig config) {
        return new GPCommandHandler(config);
    }

    synchronized int send() {
        return nextId++;
    }

    /** Adds a video file from startMs to endMs (endMs -1: to its end); the first one added is kept. */
    synchronized void addVideo(String filePath, int startMs, int endMs) {
        if (videoFile == null) {
            videoFile = filePath;
            videoStartMs = startMs;
            videoEndMs = endMs;
        }
    }

    /** The first video file added to the edit, or null. */
    public synchronized String getVideoFile() {
        return videoFile;
    }

    /** Where the window of the first video file starts, in ms. */
    public synchronized int getVideoStartMs() {
        return videoStartMs;
    }

    /** Where the window of the first video file ends, in ms; -1 for its end. */
    public synchronized int getVideoEndMs() {
        return videoEndMs;
    }
}
