package com.qihoo.livecloud.sdk;

/**
 * Stand-in for the video-cloud player SDK's debug-log settings; it keeps the values set on it.
 */
public class DebugUtils {
    private boolean writeLogs;
    private int keyLogLevel;
    private int playerLogLevel;
    private int transportLogLevel;

    public DebugUtils setWriteLogs(boolean writeLogs) {
        this.writeLogs = writeLogs;
        return this;
    }

    public DebugUtils setKeyLogLevel(int level) {
        this.keyLogLevel = level;
        return this;
    }

    public DebugUtils setPlayerLogLevel(int level) {
        this.playerLogLevel = level;
        return this;
    }

    public DebugUtils setTransportLogLevel(int level) {
        this.transportLogLevel = level;
        return this;
    }
}
