/*
 * Registers the xpcdn engine as one shared plugin descriptor.
 */
package com.qihoo.videocloud.p2p.core.xpcnd;

import com.qihoo.livecloud.plugin.ILiveCloudPluginEx;

public class XPCdnP2PPlugin extends ILiveCloudPluginEx {
    private static XPCdnP2PPlugin sInstance;
    /**
     * Creates the instance on first call under the class lock; every call returns it.
     */
    public static synchronized XPCdnP2PPlugin getInstance() {
        if(sInstance == null) {
            sInstance = new XPCdnP2PPlugin();
        }

        return sInstance;
    }

    /**
     * constructor
     */
    protected XPCdnP2PPlugin() {
        super("xpcdn_p2p", XPCdnP2PCore.SO_VER, XPCdnP2PCore.SO_VER, 693912L);
    }
}
