/*
 * Copies bundled share-video logo assets into app-private storage once per asset version, on a
 * background thread. The stored "ShareVideoLogoCoper_Ver" value gates the work. getLogoFilePath
 * rebuilds the same destination path the copy loop writes to.
 */
package com.qihoo.dr.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ShareVideoLogoCopier {

    private static final String[] LOGO_ASSET_PATHS = new String[] {
            "shareVideoLogo/shareVideoTail"
    };

    public static void copyShareVideoLogo(final Context ctx) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Raising VER forces one recopy wherever the stored version is lower: a stored 5
                // copies, while a stored 6 or more skips.
                final long VER = 6;
                long oldVer = SettingCommon.getConfigLong(ctx, "ShareVideoLogoCoper_Ver", 0);
                AppLog.warn("ShareVideoLogoCopy", "startCopy oldVer = " + oldVer + " VER = " + VER);
                if (VER <= oldVer) {
                    return;
                }
                AppLog.warn("ShareVideoLogoCopy", "startCopy start");
                String rootDir = ctx.getFilesDir().getAbsolutePath();
                AppLog.warn("ShareVideoLogoCopy", "startCopy rootFileDir = " + rootDir);
                String logoDirPath = rootDir + "shareVideoLogo";
                File logoDir = new File(logoDirPath);
                boolean logoDirExists = logoDir.exists();
                // An existing folder is emptied so stale files from earlier versions are removed;
                // otherwise the folder is created.
                if (logoDirExists) {
                    AppLog.warn("ShareVideoLogoCopy", "startCopy logoFolder exists cleanDirectory");
                    FileUtil.cleanDirectorySafely(logoDirPath);
                } else {
                    AppLog.warn("ShareVideoLogoCopy", "startCopy logoFolder not exists mkdirs");
                    logoDir.mkdirs();
                }

                boolean allSuccess = true;

                for (String assetPath : LOGO_ASSET_PATHS) {
                    try {
                        AppLog.warn("ShareVideoLogoCopy", "startCopy rom assets logo = " + assetPath + " to " + rootDir + assetPath);
                        InputStream is = ctx.getAssets().open(assetPath);
                        // The destination is rootDir + assetPath, the same string getLogoFilePath
                        // returns, so readers should use that method to find the file.
                        OutputStream os = new FileOutputStream(rootDir + assetPath);
                        FileUtil.copyStream(is, os);
                    } catch (Throwable tx) {
                        allSuccess = false;
                        AppLog.warnWithTrace("ShareVideoLogoCopy", "startCopy copyFile", tx);
                    }
                }

                // The version is recorded only if every asset copied, so any failure keeps the old
                // value and the next call retries the whole copy.
                if (allSuccess) {
                    SettingCommon.setConfigLong(ctx, "ShareVideoLogoCoper_Ver", VER);
                }
                AppLog.warn("ShareVideoLogoCopy", "startCopy end");
            }
        }).start();
    }

    public static String getLogoFilePath(Context ctx, String assetPath) {
        String rootDir = ctx.getFilesDir().getAbsolutePath();
        return rootDir + assetPath;
    }
}
