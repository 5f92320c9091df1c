package com.qihoo.videocloud.p2p.core;

import android.content.Context;

/**
 * Helpers of the P2P cores.
 */
public class Util {

    /**
     * Loads a native library given by its file name ("libname.so"). A library that can't be
     * loaded is logged and reported as false; the core's calls into it then fail.
     */
    public static boolean loadLibrary(Context context, String soName) {
        String name = soName;
        if (name.startsWith("lib")) {
            name = name.substring(3);
        }
        if (name.endsWith(".so")) {
            name = name.substring(0, name.length() - 3);
        }
        try {
            System.loadLibrary(name);
            return true;
        } catch (Throwable e) {
            P2PLogger.e("P2PUtil", "loadLibrary " + soName + " failed: " + e);
            return false;
        }
    }
}
