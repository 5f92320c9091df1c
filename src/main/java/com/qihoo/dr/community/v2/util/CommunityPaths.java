/*
 * Builds path strings under a 360dr folder on external storage, which is read once at class load.
 * For example, getSubDir("x") gives rootDir + "cache/x/".
 */
package com.qihoo.dr.community.v2.util;

import android.os.Environment;

public class CommunityPaths {
    public static final String rootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/360dr/";
    public static final String cacheDir = rootDir + "cache/";

    public static String getSubDir(String dir) {
        return cacheDir + dir + "/";
    }

    public static String getShareIconPath() {
        return getSubDir("small_icon") + "share_icon";
    }
}
