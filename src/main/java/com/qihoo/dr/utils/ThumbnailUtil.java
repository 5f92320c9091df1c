/*
 * Produces thumbnail bitmaps from encoded image bytes, image files and video files. Image methods
 * decode twice, first for bounds only to pick a sample size and then for pixels, optionally
 * center-cropping the result to the exact size. Video thumbnails take the frame at time zero from
 * the platform retriever, falling back to the FFmpeg-based retriever, then shrink it by thumbnail
 * kind. The two FFmpeg methods are synchronized on the class, so only one FFmpeg retrieval runs at
 * a time. Most failures are caught and give a null result.
 */
package com.qihoo.dr.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore.Images;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class ThumbnailUtil {
    public static Bitmap decodeBytesThumbnail(byte[] data, int width, int height) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            // Bounds-only pass: no pixels are allocated, only outWidth and outHeight are filled
            // in.
            BitmapFactory.decodeByteArray(data, 0, data.length, opts);
            opts.inJustDecodeBounds = false;
            // Sample size is the larger integer ratio; 4000x3000 toward 200x200 gives max(20, 15)
            // = 20, and the decoder may round it down to a power of two. A zero width or height
            // throws ArithmeticException here, which is caught and yields null.
            opts.inSampleSize = Math.max(opts.outWidth / width, opts.outHeight / height);
            opts.outWidth = width;
            opts.outHeight = height;
            // RGB_565 takes two bytes per pixel and keeps no alpha.
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            opts.inPurgeable = true;
            opts.inInputShareable = true;

            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);

            if (bitmap != null) {
                // Center-crops and scales to exactly width x height; OPTIONS_RECYCLE_INPUT frees
                // the intermediate bitmap.
                bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                        ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            }
            if (bitmap == null) {
                AppLog.warn("ThumbUtils", "bitmap==null");
            } else {
                AppLog.warn("ThumbUtils", "bmp width=" + bitmap.getWidth()
                        + " height=" + bitmap.getHeight());
            }

        } catch (OutOfMemoryError e) {
            // Out of memory gives a null result after asking for a garbage collection.
            System.gc();
            AppLog.debug("ThumbUtils", "OutOfMemoryError :" + e);
        } catch (Exception e) {
            AppLog.warnWithTrace("ThumbUtils", "getImageThumbnail", e);
        }

        return bitmap;
    }

    /**
     * Same two-pass decode as decodeBytesThumbnail; without crop the result is only sampled, so
     * 4000x3000 toward 200x200 comes back near 200x150 rather than exact.
     */
    public static Bitmap decodeFileThumbnail(String filePath, int width, int height,
                                             boolean crop) {
        AppLog.warn("ThumbUtils", "getImageThumbnail=" + filePath);
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, opts);
            opts.inJustDecodeBounds = false;
            opts.inSampleSize = Math.max(opts.outWidth / width, opts.outHeight / height);
            opts.outWidth = width;
            opts.outHeight = height;
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            opts.inPurgeable = true;
            opts.inInputShareable = true;

            bitmap = BitmapFactory.decodeFile(filePath, opts);

            if (crop) {
                if (bitmap != null) {
                    bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                            ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                }
            }

            if (bitmap == null) {
                AppLog.warn("ThumbUtils", "bitmap==null");
            } else {
                AppLog.warn("ThumbUtils", "bmp width=" + bitmap.getWidth()
                        + " height=" + bitmap.getHeight());
            }

        } catch (OutOfMemoryError e) {
            System.gc();
            AppLog.debug("ThumbUtils", "OutOfMemoryError :" + e);
        } catch (Exception ex) {
            ex.printStackTrace(System.out);
        }
        return bitmap;
    }

    public synchronized static Bitmap createVideoThumbnailByFFmpeg(String path, int kind) {
        try {
            // target size is derived from 1080x720, scaled down for mini and micro kinds
            int width = 1080;
            int height = 720;
            int max = Math.max(width, height);
            // MINI_KIND gives 512x341 (each side times 512/1080, rounded) and MICRO_KIND gives
            // 96x64; any other kind keeps 1080x720.
            if (kind == Images.Thumbnails.MINI_KIND) {
                if (max > 512) {
                    float scale = 512f / max;
                    width = Math.round(scale * width);
                    height = Math.round(scale * height);
                }
            } else if (kind == Images.Thumbnails.MICRO_KIND) {
                float scale = 96f / max;
                width = Math.round(scale * width);
                height = Math.round(scale * height);
            }

            AppLog.warn("ThumbUtils", "createVideoThumbnailByFFmpeg width = " + width + " height = " + height);

            FFmpegMediaMetadataRetriever retriver = new FFmpegMediaMetadataRetriever();
            retriver.setDataSource(path);
            retriver.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_ALBUM);
            retriver.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_ARTIST);
            // Takes the frame closest to time zero, scaled to width x height by the retriever.
            Bitmap bitmap = retriver.getScaledFrameAtTime(0, FFmpegMediaMetadataRetriever.OPTION_CLOSEST, width, height);
            retriver.release();

            // A null frame makes this line throw, which the catch turns into a null result.
            AppLog.warn("ThumbUtils", "createVideoThumbnailByFFmpeg b = " + bitmap + " " + bitmap.getWidth() + " " + bitmap.getHeight());
            return bitmap;
        } catch (Throwable e) {
            AppLog.warnWithTrace("ThumbUtils", "createVideoThumbnailByFFmpeg", e);
        }
        return null;
    }

    /**
     * Tries the platform retriever first and falls back to FFmpeg when it yields no frame.
     * MICRO_KIND is then center-cropped to 96x96, MINI_KIND is scaled so its longest side is at
     * most 512, for example 1920x1080 to 512x288, and other kinds are returned as decoded.
     */
    public static Bitmap createVideoThumbnail(String filePath, int kind) {
        AppLog.warn("ThumbUtils", "createVideoThumbnail2 filePath = " + filePath + " kind = " + kind);
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            bitmap = retriever.getFrameAtTime(0);
        } catch (Throwable ex) {
            AppLog.warnWithTrace("ThumbUtils", "createVideoThumbnail", ex);
        } finally {
            try {
                // Release runs in finally so the retriever is freed even when setDataSource fails;
                // its own failure is only logged.
                retriever.release();
            } catch (Throwable th) {
                AppLog.warnWithTrace("ThumbUtils", "createVideoThumbnail", th);
            }
        }
        if (bitmap == null) {
            bitmap= createVideoThumbnailByFFmpeg(filePath, kind);
        }
        if (bitmap == null) {
            return null;
        }

        if (kind == Images.Thumbnails.MICRO_KIND) {
            Bitmap thumb = ThumbnailUtils.extractThumbnail(bitmap, 96, 96,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            // The check avoids recycling a bitmap that OPTIONS_RECYCLE_INPUT has already recycled.
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmap = thumb;
        } else if (kind == Images.Thumbnails.MINI_KIND) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int max = Math.max(width, height);
            if (max > 512) {
                float scale = 512f / max;
                int w = Math.round(scale * width);
                int h = Math.round(scale * height);
                // Filtering is on for smoother downscaling; the full-size source is recycled
                // afterwards.
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                bitmap = scaled;
            }
        }

        return bitmap;
    }

    /**
     * Like createVideoThumbnailByFFmpeg but with a caller-chosen size, and release in finally
     * frees the retriever even when setDataSource or frame extraction throws.
     */
    public synchronized static Bitmap createVideoThumbnailByFFmpegBySize(String path, int width, int height) {
        try {
            AppLog.warn("ThumbUtils", "createVideoThumbnailByFFmpegBySize width = " + width + " height = " + height);
            FFmpegMediaMetadataRetriever retriver = new FFmpegMediaMetadataRetriever();
            Bitmap bitmap;
            try {
                retriver.setDataSource(path);
                retriver.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_ALBUM);
                retriver.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_ARTIST);
                bitmap = retriver.getScaledFrameAtTime(0, FFmpegMediaMetadataRetriever.OPTION_CLOSEST, width, height);
            } finally {
                retriver.release();
            }

            AppLog.warn("ThumbUtils", "createVideoThumbnailByFFmpegBySize b = " + bitmap + " " + bitmap.getWidth() + " " + bitmap.getHeight());
            return bitmap;
        } catch (Throwable e) {
            AppLog.warnWithTrace("ThumbUtils", "createVideoThumbnailByFFmpegBySize", e);
        }
        return null;
    }
}
