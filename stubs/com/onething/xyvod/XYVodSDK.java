package com.onething.xyvod;

/**
 * Stand-in for a vendor P2P video-on-demand engine (native, not part of the project; names as
 * the vendor's obfuscated API has them). A plain stand-in: the engine never starts (a(boolean)
 * returns -1), URLs are not rewritten and no task has information.
 */
public class XYVodSDK {

    public static void setLogEnable(int enable) {
    }

    /** start */
    public static int a(boolean flag) {
        return -1;
    }

    /** stop */
    public static int a() {
        return 0;
    }

    /** the local URL of a task; the original here */
    public static String a(String url, int playType) {
        return url;
    }

    /** task information as JSON; none here */
    public static String a(String url) {
        return null;
    }

    /** stop a task */
    public int b(String url) {
        return -1;
    }
}
