package com.qihoo.dr.utils.player.d;

import android.text.TextUtils;

import com.qihoo.dr.util.MD5;

import java.io.File;

/**
 * File helpers of the player: temp downloads and the keys of the media file cache.
 */
public class FileUtil {

    public static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean delete(String path) {
        return !TextUtils.isEmpty(path) && new File(path).delete();
    }

    /** An edit's output is usable when it exists and reads as a video of some length. */
    public static boolean isValidMediaFile(String path) {
        return exists(path) && MediaInfoReader.getMediaInfo(path).duration > 0;
    }

    /** The cache keys a url by its MD5, as MediaFileCache.isCached looks it up. */
    public static String toCacheKey(String url) {
        return MD5.getStringMd5(url);
    }
}
