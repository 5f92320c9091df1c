package com.qihoo.dr.utils.player.codec;

import android.text.TextUtils;

import com.qihoo.dr.util.MD5;

import java.io.File;

/**
 * Played network videos kept on disk, one file per key in the directory set at start-up, so a
 * video can be replayed without the network.
 */
public class MediaFileCache {
    private static String directory;
    private static MediaFileCache instance;

    public static void setDirectory(String dir) {
        directory = dir;
    }

    public static synchronized MediaFileCache getInstance() {
        if (instance == null) {
            instance = new MediaFileCache();
        }
        return instance;
    }

    private File fileFor(String key) {
        if (TextUtils.isEmpty(directory) || TextUtils.isEmpty(key)) {
            return null;
        }
        return new File(directory, key);
    }

    /** Moves the finished download at path into the cache under key. */
    public synchronized void putFile(String key, String path) {
        File to = fileFor(key);
        if (to == null || TextUtils.isEmpty(path)) {
            return;
        }
        to.getParentFile().mkdirs();
        to.delete();
        new File(path).renameTo(to);
    }

    /** The cached file's path, or null when the key is not cached. */
    public synchronized String getFilePath(String key) {
        File file = fileFor(key);
        return file != null && file.isFile() ? file.getAbsolutePath() : null;
    }

    /** Whether the video at url can be played from the cache (the callers' offline check). */
    public boolean isCached(String url) {
        return !TextUtils.isEmpty(url) && getFilePath(MD5.getStringMd5(url)) != null;
    }

    public synchronized long size() {
        long total = 0;
        File[] files = TextUtils.isEmpty(directory) ? null : new File(directory).listFiles();
        if (files != null) {
            for (File f : files) {
                total += f.length();
            }
        }
        return total;
    }

    public synchronized void delete() {
        File[] files = TextUtils.isEmpty(directory) ? null : new File(directory).listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    /** Files are written whole by putFile, so nothing is left to write out. */
    public void flush() {
    }

    public void release() {
    }
}
