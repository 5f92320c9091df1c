package com.qihoo.videocloud.p2p.core;

import android.content.Context;

import java.util.Map;

/**
 * A P2P engine's life cycle: start with a cache folder and options, stop, name and version.
 */
public interface IP2PCore {
    int initialize(Context context, String cacheDir, Map<String, Object> cfg);

    boolean isInit();

    void destroy();

    String getName();

    String getVersion();
}
