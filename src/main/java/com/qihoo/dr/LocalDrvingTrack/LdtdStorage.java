/*
 * Picks a single LDTD directory for track files and builds file paths inside it. The directory
 * sits under the app's external files directory, or under internal storage when AppConfig.loggedIn
 * was false at class load. The path is worked out on the first getDir call and cached, and every
 * call recreates the directory if it is missing.
 */
package com.qihoo.dr.LocalDrvingTrack;

import android.text.TextUtils;

import com.qihoo.drive.DrApplication;
import com.qihoo.dr.config.AppConfig;
import com.qihoo.dr.utils.FileUtil;

import java.io.File;

public class LdtdStorage {

    private static String cachedDir = null;
    /**
     * Fixed once in the static block, so later changes to loggedIn have no effect.
     */
    private static boolean useExternal = true;

    static {
        if (!AppConfig.loggedIn) {
            useExternal = false;
        }
    }

    public static String getDir() {
        if (null == cachedDir) {
            if (useExternal) {
                cachedDir = DrApplication.getInstance().getExternalFilesDir(null).getAbsolutePath();
            } else {
                cachedDir = DrApplication.getInstance().getFilesDir().getAbsolutePath();
            }
            cachedDir = cachedDir + "/LDTD/";
        }

        File parentDir = new File(cachedDir);
        if (!parentDir.exists()) {
            parentDir.mkdirs();
        }
        return cachedDir;
    }
    
    /**
     * Runs on the calling thread; clearDirAsync does the same work on a new thread and reports
     * nothing when done.
     */
    public static void clearDir() {
        FileUtil.cleanDirectorySafely(getDir());
    }
    
    public static void clearDirAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileUtil.cleanDirectorySafely(getDir());
            }
        }).start();
    }

    public static String getFilePath(com.qihoo.dr.pojo.File file) {
        String fileName = null;
        if (file != null && !TextUtils.isEmpty(file.getName())) {
            fileName = file.getName();
        }
        return buildPath(fileName);
    }

    public static String getFilePath(String fileName) {
        return buildPath(fileName);
    }

    /**
     * An empty or null name is replaced by the current time in milliseconds, so two calls within
     * the same millisecond give the same path.
     */
    public static String buildPath(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            fileName = String.valueOf(System.currentTimeMillis());
        }
        return getDir() + fileName;
    }

}
