/*
 * Process-wide singleton that remembers which ids the user has liked. It stores them as one
 * colon-separated line in a file under the HTTP cache directory. The file is read once when the
 * instance is created, and each newly liked id is appended to it. Like counts live only in memory,
 * so after a restart isLiked still answers from the file while getLikeCount returns -1.
 */
package com.qihoo.dr.community;

import android.text.TextUtils;

import com.qihoo.dr.utils.DirectoryConfig;
import com.qihoo.dr.utils.FileUtil;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LikedIdCache {
    private static LikedIdCache instance;
    private Set<String> likedIds = new HashSet<>();
    private Map<String, Integer> likedCounts = new HashMap<>();
    private File cacheFile;

    private LikedIdCache() {
        cacheFile = new File(DirectoryConfig.getInstance().getHttpCacheDir() + "/LIKED_ID_CACHE");
        loadCache();
    }

    public static LikedIdCache getInstance() {
        if (instance == null) {
            instance = new LikedIdCache();
        }
        return instance;
    }

    private void loadCache() {
        if (cacheFile.exists()) {
            // Only the first line is read. That is enough because appendToCache never writes a
            // line break.
            List<String> lines = FileUtil.readLines(cacheFile.getAbsolutePath());
            if (lines != null && lines.size() > 0) {
                String s = lines.get(0);
                if (!TextUtils.isEmpty(s)) {
                    // Each append adds a leading colon, so a file ":a:b" splits into "", "a" and
                    // "b", and each of them is added.
                    String[] ss = s.split(":");
                    if (ss != null && ss.length > 0) {
                        for (String t : ss) {
                            likedIds.add(t);
                        }
                    }
                }

            }
        }
    }

    private void appendToCache(String id) {
        if (!cacheFile.exists()) {
            FileUtil.createFile(cacheFile.getAbsolutePath());
        }
        // Writes ":" plus the id onto the same line, keeping every id on the first line.
        FileUtil.appendToFile(cacheFile.getAbsolutePath(), ":" + id);
    }

    /**
     * The id is appended to the file even if it is already liked, so the file can repeat ids. The
     * set removes the repeats when the file is loaded.
     */
    public void markLiked(String id, int likeCount) {
        likedIds.add(id);
        appendToCache(id);
        likedCounts.put(id, likeCount);
    }

    public int getLikeCount(String id) {
        if (likedCounts.containsKey(id)) {
            return likedCounts.get(id);
        }
        // Returns -1 when this process has not recorded a count for the id.
        return -1;
    }

    public boolean isLiked(String id) {
        return likedIds.contains(id);
    }
}
