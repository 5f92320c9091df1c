package com.qihoo.gongxiangyun.pcdn;

/**
 * Stand-in for a vendor P2P-CDN engine (native, not part of the project). A plain stand-in: the
 * engine never starts, URLs are not rewritten and no task has information.
 */
public class XPCdnSDK {

    public static void setloglevel(int level) {
    }

    public static boolean init(String deviceId) {
        return false;
    }

    public static boolean config(String bid, String cid) {
        return false;
    }

    public static boolean release() {
        return true;
    }

    public static String urlrewrite(String url) {
        return url;
    }

    public static boolean stoptask(String url) {
        return false;
    }

    public static boolean getinfo(String url, a_2 info) {
        return false;
    }
}
