package com.zenvoria.videoeditor.command;

import com.qihoo.livecloud.tools.LiveCloudConfig;

/**
 * Stand-in for the video editor SDK (native GPU video editing and encoding, not part of the project).
 * A plain stand-in: the queue edit commands are sent to; it numbers them and runs none.
 */
public class GPCommandHandler {
    private final LiveCloudConfig config;
    private int nextId = 1;

    private GPCommandHandler(LiveCloudConfig config) {
        this.config = config;
    }

    public static GPCommandHandler createCommandHandler(LiveCloudConfig config) {
        return new GPCommandHandler(config);
    }

    synchronized int send() {
        return nextId++;
    }
}
