package com.qihoo.livecloud.plugin;

/**
 * Stand-in for the video-cloud SDK's downloadable native plug-in base (not part of the project):
 * a plug-in's name, versions and size. A plain stand-in: plug-ins are never downloaded.
 */
public abstract class ILiveCloudPluginEx {
    private final String name;
    private final String version;
    private final String minVersion;
    private final long size;

    protected ILiveCloudPluginEx(String name, String version, String minVersion, long size) {
        this.name = name;
        this.version = version;
        this.minVersion = minVersion;
        this.size = size;
    }
}
