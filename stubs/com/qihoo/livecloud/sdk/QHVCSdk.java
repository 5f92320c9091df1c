package com.qihoo.livecloud.sdk;

/**
 * Stand-in for the video-cloud player SDK's entry point (native SDK set-up, not part of the
 * project). A plain stand-in: it keeps the configuration it is started with.
 */
public class QHVCSdk {
    private static final QHVCSdk instance = new QHVCSdk();

    private QHVCSdkConfig config;

    public static QHVCSdk getInstance() {
        return instance;
    }

    public void init(QHVCSdkConfig config) {
        this.config = config;
    }

    public QHVCSdkConfig getConfig() {
        return config;
    }
}
