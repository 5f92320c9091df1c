/*
 * Holds process-wide Fresco settings: a base directory for disk caches and one lazily built
 * ImagePipelineConfig that uses it. setBaseDirectory must run before the first
 * getImagePipelineConfig call, because the disk cache configs are built from getBaseDirectory and
 * new File(null) throws NullPointerException. The config is built once and kept in a static field,
 * so each later call returns that same object.
 */
package com.qihoo.dr.utils.fresco;

import android.content.Context;
import android.graphics.Bitmap;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.util.ByteConstants;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.producers.NetworkFetcher;

import java.io.File;

public class FrescoConfig {
    private static final int maxMemoryBytes = (int) Runtime.getRuntime().maxMemory();
    /**
     * One sixteenth of the heap limit; for example, a 256 MB heap limit gives 16 MB.
     */
    public static final int bitmapCacheSize = maxMemoryBytes / 16;
    private static String baseDirectory = null;
    private static ImagePipelineConfig imagePipelineConfig = null;

    /**
     * Points at the same folder as the main disk cache, which buildImagePipelineConfig names
     * image_cache under the base directory.
     */
    public static String getImageCacheDir() {
        return getBaseDirectory() + "/image_cache";
    }

    public static String getBaseDirectory() {
        return baseDirectory;
    }

    public static void setBaseDirectory(String baseDirectory) {
        FrescoConfig.baseDirectory = baseDirectory;
        // Drops one trailing slash so that appending "/image_cache" gives no double slash; "a/b/"
        // becomes "a/b".
        if (baseDirectory != null && baseDirectory.charAt(baseDirectory.length() - 1) == '/') {
            FrescoConfig.baseDirectory = baseDirectory.substring(0, baseDirectory.length() - 1);
        }
    }

    /**
     * The arguments matter only on the first call; later calls return the cached config even if
     * they pass a different context or fetcher.
     */
    public static ImagePipelineConfig getImagePipelineConfig(Context context, NetworkFetcher networkFetcher) {
        if (null == imagePipelineConfig) {
            imagePipelineConfig = buildImagePipelineConfig(context, networkFetcher);
        }
        return imagePipelineConfig;
    }

    private static ImagePipelineConfig buildImagePipelineConfig(Context context, NetworkFetcher networkFetcher) {
        // Small images get their own cache folder with lower limits than the main cache, and each
        // limit shrinks as free disk space runs low.
        DiskCacheConfig diskSmallCacheConfig = DiskCacheConfig.newBuilder(context)
                .setBaseDirectoryPath(new File(getBaseDirectory()))
                .setBaseDirectoryName("image_small_cache")
                .setMaxCacheSize(20 * ByteConstants.MB)
                .setMaxCacheSizeOnLowDiskSpace(10 * ByteConstants.MB)
                .setMaxCacheSizeOnVeryLowDiskSpace(5 * ByteConstants.MB)
                .build();

        DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder(context)
                .setBaseDirectoryPath(new File(getBaseDirectory()))
                .setBaseDirectoryName("image_cache")
                .setMaxCacheSize(50 * ByteConstants.MB)
                .setMaxCacheSizeOnLowDiskSpace(30 * ByteConstants.MB)
                .setMaxCacheSizeOnVeryLowDiskSpace(10 * ByteConstants.MB)
                .build();

        // RGB_565 stores two bytes per pixel instead of four and has no alpha; enabling
        // downsampling lets ResizeOptions on a request shrink the decoded image.
        return ImagePipelineConfig.newBuilder(context)
                .setMainDiskCacheConfig(diskCacheConfig)
                .setSmallImageDiskCacheConfig(diskSmallCacheConfig)
                .setBitmapsConfig(Bitmap.Config.RGB_565)
                .setNetworkFetcher(networkFetcher)
                .setDownsampleEnabled(true)
                .build();
    }
}
