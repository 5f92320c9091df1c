/*
 * Lazily builds and caches the app's storage paths on external storage through one shared
 * instance. Most paths hang off getBaseDir, which joins the external storage root with a folder
 * name read from string resources. setContext must therefore be called before the first call that
 * needs that folder name. Each path is computed once and kept in a field. Some getters also create
 * their directory on every call, while others only return the path.
 */
package com.qihoo.dr.utils;

import android.content.Context;
import android.os.Environment;

import com.qihoo.dr.plugin.PluginSwitch;
import com.qihoo.dr.utils.AppResources.StringRes;

import java.io.File;

public class DirectoryConfig {

    /**
     * Public and mutable. getHttpCacheDir reads it on each call, so a change applies at once.
     */
    public static String cacheDirName = "HttpCache";
    public static String frameFileExt = ".framejpg";
    private static DirectoryConfig instance;
    /**
     * Static, so the root is resolved once and shared by every caller, including static ones.
     */
    private static String externalRoot;
    String commonDir;
    String vp8Dir;
    String vmdDir;
    String recVideoDir;
    private Context context;
    private String appDirName;
    private String baseDir;
    private String dcimDir;
    private String shareDir;
    private String localPhotoThumbDir;
    private String localVideoThumbDir;
    private String videoCacheDir;
    private String albumDir;

    /**
     * Synchronized so concurrent first calls still create only one instance.
     */
    public static synchronized DirectoryConfig getInstance() {
        if (instance == null) {
            instance = new DirectoryConfig();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getAlbumDir() {
        if (albumDir == null) {
            try {
                albumDir = Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                        .getAbsolutePath() + "/Camera/";
            } catch (Throwable e) {
                AppLog.warnWithTrace("DirectoryConfig", "getSystemAlbumDir", e);
                // If the public DCIM lookup throws, the path is built from the storage root
                // instead, giving root + /DCIM/Camera/.
                albumDir = getExternalStorageRoot() + "/DCIM/Camera/";
            }
        }
        // The directory is created on every call before the path is returned, so the caller can
        // write into it at once.
        ensureDir(albumDir);
        return albumDir;
    }

    public String getDcimDir() {
        if (dcimDir == null) {
            // Nests the app folder under DCIM. For example, root /sdcard with folder App gives
            // /sdcard/DCIM/App/.
            dcimDir = getExternalStorageRoot() + "/DCIM/" + getAppDirName() + "/";
        }
        ensureDir(dcimDir);
        return dcimDir;
    }

    private void ensureDir(String dir) {
        File dirFile = new File(dir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
    }

    public String getShareDir() {
        if (shareDir == null) {
            // Has no trailing slash and is not created here. Only its parent folder is created,
            // through getDcimDir.
            shareDir = getDcimDir() + "share";
        }
        return shareDir;
    }

    public String getLocalPhotoThumbnailDir() {
        // Only the path is returned. The directory is not created here, so callers must create it
        // before writing.
        if (localPhotoThumbDir == null) {
            localPhotoThumbDir = getBaseDir() + "LocalPhotoThumbnail/";
        }
        return localPhotoThumbDir;
    }

    public String getCommonDir() {
        if (commonDir == null) {
            commonDir = getBaseDir() + ".common/";
        }
        // Created on every call if it is missing, like getVp8Dir and getVmdDir below.
        File f = new File(commonDir);
        if (!f.exists()) {
            f.mkdirs();
        }
        return commonDir;
    }

    public String getVp8Dir() {
        if (vp8Dir == null) {
            vp8Dir = getBaseDir() + ".vp8/";
        }
        File f = new File(vp8Dir);
        if (!f.exists()) {
            f.mkdirs();
        }
        return vp8Dir;
    }

    public String getVmdDir() {
        if (vmdDir == null) {
            vmdDir = getBaseDir() + ".vmd/";
        }
        File f = new File(vmdDir);
        if (!f.exists()) {
            f.mkdirs();
        }
        return vmdDir;
    }

    public String getRecVideoDir() {
        // Path only. The directory is not created here.
        if (recVideoDir == null) {
            recVideoDir = getBaseDir() + ".RecVideo/";
        }
        return recVideoDir;
    }

    public String getLocalVideoThumbnailDir() {
        // Path only. The directory is not created here.
        if (localVideoThumbDir == null) {
            localVideoThumbDir = getBaseDir() + "LocalVideoThumbnail/";
        }
        return localVideoThumbDir;
    }

    public String getVideoCacheDir() {
        if (videoCacheDir == null) {
            // This path has no trailing slash, unlike most paths built on the base directory.
            videoCacheDir = getBaseDir() + "VideoCache";
        }
        return videoCacheDir;
    }

    public static String getExternalStorageRoot() {
        if (externalRoot == null) {
            externalRoot = Environment.getExternalStorageDirectory().getPath();
        }
        return externalRoot;
    }

    public String getBaseDir() {
        if (baseDir == null) {
            // Example: /sdcard + / + App + / gives /sdcard/App/. The trailing slash is why the
            // getters above append subfolders without a leading slash.
            baseDir = getExternalStorageRoot() + "/" + getAppDirName() + "/";
        }
        return baseDir;
    }

    private String getAppDirName() {
        if (appDirName == null) {
            // Reads context, so setContext must come first. The choice is cached, so later changes
            // of PluginSwitch do not move any path.
            if (PluginSwitch.isEnabled()) {
                appDirName = context.getString(StringRes.app_name);
            } else {
                appDirName = context.getString(StringRes.directory_base);
            }
        }
        return appDirName;
    }

    public String getHttpCacheDir() {
        // Recomputed on each call, so it reflects the current cacheDirName.
        return getBaseDir() + cacheDirName;
    }

    public String getFrameJpgPath() {
        // Appends frameFileExt directly to the base directory as a file name, giving for example
        // /sdcard/App/.framejpg.
        return getBaseDir() + frameFileExt;
    }

}
