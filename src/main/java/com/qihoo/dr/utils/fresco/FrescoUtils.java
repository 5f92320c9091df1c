/*
 * Helpers around the Fresco image pipeline: cache lookups, disk-cache path computation and bitmap
 * loading with callbacks. loadImage tries three sources in order. It first checks the bitmap
 * memory cache through getBitmapFromMemCache, then decodes the file at getCachePath with
 * BitmapFactory on a new thread, and finally runs a full pipeline fetch through fetchImage.
 * getCachePath rebuilds the disk file name from the URL's SHA-1 under
 * FrescoConfig.getImageCacheDir, so a cached file can be found without asking the pipeline.
 * Bitmaps from the memory path are copies. fetchImage passes the pipeline's own bitmap, and its
 * reference is closed right after onResult returns.
 */
package com.qihoo.dr.utils.fresco;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.common.util.SecureHashUtil;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.qihoo.dr.utils.AppLog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

public class FrescoUtils {
    public static String getCachePath(String url) {
        // The layout is <cache dir>/<version tag>/<bucket>/<base64 SHA-1 of url>.cnt. The hash is
        // computed twice from the same input, so both parts agree.
        return getCacheDirFor(hashSha1(url)) + "/" + hashSha1(url) + ".cnt";
    }

    private static String hashSha1(String input) {
        try {
            // Hashes the UTF-8 bytes of the input, and a null input throws NullPointerException.
            // The checked encoding exception cannot occur because UTF-8 is a standard charset, but
            // it is rethrown unchecked.
            return SecureHashUtil.makeSHA1HashBase64(input.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    private static String getCacheDirFor(String filename) {
        // The bucket is the absolute remainder of the hash code by 100, so it lies in 0..99. For
        // example, a hash code of -1234 gives -34, which becomes bucket "34".
        String hst = String.valueOf(Math.abs(filename.hashCode() % 100));
        return FrescoConfig.getImageCacheDir() + "/" + buildVersionTag(1) + "/" + hst;
    }

    // Name of the versioned directory inside the image cache directory.
    private static String buildVersionTag(int version) {
        // A null Locale applies no localization. With version 1 the pieces join as "v2.ols100.1".
        return String.format(
                (Locale) null,
                "%s." + "ols" + "%d.%d",
                "v2",
                100,
                version);
    }

    public static Uri toFileUri(String path) {
        if (path == null) {
            return null;
        } else {
            return Uri.parse("file://" + path);
        }
    }

    public static boolean isCached(String uriStr) {
        return isInMemoryCacheUrl(uriStr) || isOnDisk(uriStr);
    }

    public static boolean isOnDisk(String uriStr) {
        String filePath = FrescoUtils.getCachePath(uriStr);
        if (filePath != null && !filePath.isEmpty()) {
            File file = new File(filePath);
            return file.exists();
        }
        return false;
    }

    public static boolean isInMemoryCacheUrl(String uriStr) {
        Uri uri = Uri.parse(uriStr);
        return isInMemoryCache(uri);
    }

    public static boolean isInMemoryCache(Uri uri) {
        // Only the decoded-bitmap memory cache is checked, not the encoded cache or the disk.
        return Fresco.getImagePipeline().isInBitmapMemoryCache(uri);
    }

    public static void evictFromMemoryCache2(Uri uri) {
        Fresco.getImagePipeline().evictFromMemoryCache(uri);
    }

    public static Bitmap getBitmapFromReference(CloseableReference<CloseableImage> closeableRef) {
        Bitmap bitmap = null;
        if (closeableRef != null) {
            CloseableImage closeableImage = closeableRef.get();
            // Accepts any CloseableBitmap. The returned bitmap is still owned by the reference and
            // stays valid only until that reference is closed.
            if (closeableImage != null && closeableImage instanceof CloseableBitmap) {
                bitmap = ((CloseableBitmap) closeableImage).getUnderlyingBitmap();
            }
        }
        return bitmap;
    }

    // Copies a bitmap so it stays valid after its owning reference is closed.
    private static Bitmap copyOf(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Bitmap.Config config = bitmap.getConfig();
        // A bitmap with no known config is copied as ARGB_8888. The copy is immutable.
        return bitmap.copy(config != null ? config : Bitmap.Config.ARGB_8888, false);
    }

    public static Bitmap getBitmapFromMemCache(Uri uri) {
        AppLog.warn("FrescoUtils", "getBitmapFromMemCache uri = " + uri);
        Bitmap bitmap = null;
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri).build();
        // The first lookup consults only the bitmap memory cache.
        DataSource<CloseableReference<CloseableImage>> dataSourceCache = imagePipeline.fetchImageFromBitmapCache(imageRequest, null);

        DataSource<CloseableReference<CloseableImage>> dataSource = null;
        CloseableReference<CloseableImage> closeableRef = null;
        try {
            closeableRef = dataSourceCache.getResult();
            // The bitmap is copied before the reference is closed on the next lines, so the caller
            // gets a bitmap that does not depend on the cache.
            bitmap = copyOf(FrescoUtils.getBitmapFromReference(closeableRef));
            dataSourceCache.close();
            CloseableReference.closeSafely(closeableRef);
            if (bitmap == null) {
                // On a memory miss a full decode is requested and its result is read at once
                // without waiting. A fetch that is still running gives no result, and the method
                // then returns null.
                dataSource = imagePipeline.fetchDecodedImage(imageRequest, null);
                closeableRef = dataSource.getResult();
                bitmap = copyOf(FrescoUtils.getBitmapFromReference(closeableRef));
            }
        } catch (Throwable e) {
            // Any failure is logged, and the method returns whatever bitmap it has obtained so
            // far, possibly null.
            AppLog.warnWithTrace("FrescoUtils", "getBitmapFromMemCache", e);
        } finally {
            dataSourceCache.close();
            if (dataSource != null) {
                dataSource.close();
            }
            CloseableReference.closeSafely(closeableRef);
        }
        return bitmap;
    }

    public static void loadImage(final Context context, final String url, final LoadCallback callback) {
        AppLog.warn("FrescoUtils", "loadImage url = " + url);
        // An empty or null URL returns without calling any callback method, not even onFailure.
        if (TextUtils.isEmpty(url))
            return;
        final Uri uri = Uri.parse(url);
        if (isInMemoryCache(uri)) {
            // A memory hit is delivered synchronously on the caller's thread, and onStart is never
            // called.
            Bitmap bitmap = getBitmapFromMemCache(uri);
            if (bitmap != null) {
                if (callback != null) {
                    callback.onResult(bitmap);
                }
                return;
            }
        }
        // A file at the disk-cache path is decoded directly, skipping the pipeline. The decode
        // runs on a new thread so it stays off the caller's thread.
        final String path = getCachePath(url);
        if (path != null) {
            File file = new File(path);
            boolean exist = file.exists();
            AppLog.warn("FrescoUtils", "loadImage isInDiskCache = " + exist);
            if (exist) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final Bitmap bitmap = BitmapFactory.decodeFile(path);
                        if (bitmap == null) {
                            // A file that fails to decode falls back to the pipeline. fetchImage
                            // then starts from this background thread, but its callbacks still
                            // arrive through the UI executor.
                            FrescoUtils.fetchImage(context, uri, callback);
                        } else {
                            if (callback != null) {
                                // The decoded bitmap is posted to the main looper so that onResult
                                // runs on the UI thread.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onResult(bitmap);
                                    }
                                });
                            }
                        }
                    }
                }).start();
                return;
            }
        }
        // With no memory or disk hit, the pipeline fetches and decodes the image from the URI's
        // source.
        FrescoUtils.fetchImage(context, uri, callback);
    }

    public static void fetchImage(Context context, Uri uri, final LoadCallback callback) {
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri).build();
        DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline().fetchDecodedImage(imageRequest, context);
        // UiThreadImmediateExecutorService runs the callbacks inline when already on the UI thread
        // and posts them there otherwise.
        dataSource.subscribe(new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
            @Override
            public void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                AppLog.warn("FrescoUtils", "onNewResultImpl dataSource = " + dataSource);
                // An unfinished result calls onFailure and returns without reading the result. The
                // final result can still arrive later through onResult.
                if (!dataSource.isFinished()) {
                    if (callback != null) {
                        callback.onFailure();
                    }
                    return;
                }

                CloseableReference<CloseableImage> closeableRef = null;
                try {
                    closeableRef = dataSource.getResult();
                    if (closeableRef != null) {
                        CloseableImage closeableImage = closeableRef.get();
                        // Only static bitmaps are delivered. For other image types neither
                        // onResult nor onFailure is called.
                        if (closeableImage != null && closeableImage instanceof CloseableStaticBitmap) {
                            CloseableStaticBitmap closeStaticBitmapImage = (CloseableStaticBitmap) closeableImage;
                            Bitmap resultBitmap = closeStaticBitmapImage.getUnderlyingBitmap();
                            if (resultBitmap != null && callback != null) {
                                // The callback receives the pipeline's bitmap, not a copy. The
                                // finally block releases its reference right after onResult
                                // returns, so a callback that keeps the bitmap must copy it.
                                callback.onResult(resultBitmap);
                            }
                        }
                    }
                } catch (Throwable ignored) {
                    // An exception, including one thrown by onResult itself, is reported as
                    // onFailure.
                    if (callback != null) {
                        callback.onFailure();
                    }
                } finally {
                    dataSource.close();
                    CloseableReference.closeSafely(closeableRef);
                }
            }

            @Override
            public void onFailureImpl(DataSource dataSource) {
                AppLog.warn("FrescoUtils", "onFailureImpl dataSource = " + dataSource);
                if (callback != null) {
                    callback.onFailure();
                }
            }

            @Override
            public void onProgressUpdate(DataSource dataSource) {
                AppLog.warn("FrescoUtils", "onProgressUpdate dataSource = " + dataSource);
                if (dataSource == null) {
                    return;
                }
                if (callback != null) {
                    // Progress is the data source's fraction, from 0 to 1.
                    callback.onProgress(dataSource.getProgress());
                }
            }
        }, UiThreadImmediateExecutorService.getInstance());

        // onStart is called only after subscribe returns. A result that is already available when
        // subscribing on the UI thread can therefore be delivered before onStart.
        if (callback != null) {
            callback.onStart();
        }
    }
}
