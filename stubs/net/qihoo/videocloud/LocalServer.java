/*
 * Only the log level and the two cache flags are stored, each read back by its getter; every other
 * call does nothing or returns false, 0, "0" or the url passed in, whatever else it is given.
 */
package net.qihoo.videocloud;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for the maker's video-cloud local cache server (a native HTTP proxy on 127.0.0.1 that
 * caches and pre-loads videos, not part of the project). A plain stand-in: the server never
 * starts (initialize returns false), play URLs stay the original ones, and nothing is cached.
 */
public class LocalServer {

    public static class CachedSize {
        public long cachedSize;
        public long totalSize;
    }

    public interface CachePersistenceCallback {
        void onStart(String rid);

        void onProgress(String rid, long totalSize, long persistenceSize, double speed);

        void onSuccess(String rid);

        void onFailed(String rid, int errnum, String detail);
    }

    private static int logLevel;
    private static boolean cacheEnabled;
    private static boolean precacheInMobileNetwork;

    public static boolean initialize(Context context, String cacheDir, String deviceId, String businessId, Map<String, Object> option) {
        return false;
    }

    public static boolean isInitialized() {
        return false;
    }

    public static void destroy() {
    }

    public static String getVersion() {
        return "0";
    }

    public static int getLogLevel() {
        return logLevel;
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static String getPlayUrl(String rid, String url) {
        return url;
    }

    public static boolean doPrecache(String rid, String url, int size) {
        return false;
    }

    public static boolean cancelPrecache(String rid) {
        return false;
    }

    public static boolean setCacheSize(int size) {
        return false;
    }

    public static void clearCache() {
    }

    public static void enableCache(boolean enable) {
        cacheEnabled = enable;
    }

    public static boolean isEnableCache() {
        return cacheEnabled;
    }

    public static void enablePrecacheInMobileNetwork(boolean enable) {
        precacheInMobileNetwork = enable;
    }

    public static boolean isEnablePrecacheInMobileNetwork() {
        return precacheInMobileNetwork;
    }

    public static boolean getFileCachedSize(String rid, String url, CachedSize size) {
        return false;
    }

    public static int getFileAvailedSize(String rid, String url, int position, int offset) {
        return 0;
    }

    public static boolean isCacheFinished(String rid, String url) {
        return false;
    }

    public static void setCachePersistenceCallback(CachePersistenceCallback callback) {
    }

    public static boolean cachePersistence(String rid, String persistenceFile, String url) {
        return false;
    }

    public static boolean cancelCachePersistence(String rid, boolean deleteFile) {
        return false;
    }

    public static boolean pauseCachePersistence(String rid) {
        return false;
    }

    public static boolean resumeCachePersistence(String rid) {
        return false;
    }

    public static boolean getCachePersistenceSize(String rid, CachedSize size) {
        return false;
    }

    public static boolean isCachePersistenceFinished(String rid) {
        return false;
    }

    public static boolean rebuildPersistence(String rid, String persistenceFile, String tmpFile) {
        return false;
    }
}
