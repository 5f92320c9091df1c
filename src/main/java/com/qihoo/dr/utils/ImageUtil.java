/*
 * Static helpers for images and media files: reading an asset's width from its header, writing a
 * Bitmap to a file, cropping a Bitmap to a circle, tagging a JPEG with GPS EXIF data, and deleting
 * images or videos. Deletion goes through deleteMediaFileByUri, which tries MediaStore first and
 * can fall back to deleteFileAndUpdateGallery, which can then call updateGallery. Type checks
 * decode only the image header, and writeGpsToJpg uses isNotJpeg to skip other formats. Failures
 * are logged and become false, 0, null or an empty string instead of being thrown.
 */
package com.qihoo.dr.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtil {

    /**
     * A limit of 0 turns off downsampling, so the full width is returned.
     */
    public static int getImageWidth(Context context, String path) {
        return getImageWidth(context, path, 0);
    }

    /**
     * Opens path from the app's assets and reads only its bounds. With a positive nLimitWidth and
     * a wider image, the width is divided by the rounded ratio. For example, 1000 px with a limit
     * of 300 gives 3.33, rounded to 3, so the result is 333. With 1400 px and a limit of 1000, the
     * ratio 1.4 rounds to 1, so 1400 is returned. Returns 0 if the asset can't be opened or any
     * exception occurs.
     */
    public static int getImageWidth(Context context, String path, int nLimitWidth) {
        InputStream is = null;
        try {
            AssetManager am = context.getResources().getAssets();
            BitmapFactory.Options options = new BitmapFactory.Options();
            is = am.open(path);
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, options);
            //downSample
            if (nLimitWidth > 0 && options.outWidth > nLimitWidth) {
                float fScale = options.outWidth * 1.0f / nLimitWidth;
                // Here outWidth is above the limit, so the ratio is above 1 and rounds to at least
                // 1; the division never divides by zero. No second decode follows, so inSampleSize
                // is used only for this arithmetic.
                options.inSampleSize = Math.round(fScale);

                return options.outWidth / options.inSampleSize;
            }
            return options.outWidth;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return 0;
    }

    /**
     * Replaces the file at path with the compressed bitmap and creates any missing parent folders
     * first. Returns what Bitmap.compress reports. A null bitmap, or any thrown error, gives
     * false; for example, a path with no parent makes new File(null) throw.
     */
    public static boolean saveBitmapToFile(Bitmap bitmap, Bitmap.CompressFormat cf, int quality, String path) {
        boolean bRet = false;
        if (null == bitmap)
            return false;
        FileOutputStream fos = null;
        try {
            File file = new File(path);
            File parent = new File(file.getParent());
            if(!parent.exists()){
                parent.mkdirs();
            }
            // The old file is removed before compressing, so its content is lost even if compress
            // then fails.
            if(file.exists()){
                file.delete();
            }
            file.createNewFile();
            fos = new FileOutputStream(file);
            bRet = bitmap.compress(cf, quality, fos);
            fos.flush();
        } catch (Throwable e) {
            AppLog.warnWithTrace("ImageUtil", "saveBitmapToFile ", e);
        } finally {
            if (null != fos) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return bRet;
    }

    /**
     * Returns a new ARGB_8888 bitmap the size of the input whose top-left square, of side
     * min(width, height), holds the whole input scaled into a circle; the rest is transparent. For
     * example, a 200x100 input is squeezed into a 100x100 circle, and the right half of the output
     * stays transparent.
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int length = width < height ? width : height;

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        paint.setAntiAlias(true);

        RectF rectF = new RectF(0, 0, length, length);
        // The opaque circle has to be drawn first because it serves as the mask. Integer division
        // makes the radius of an odd side such as 101 equal to 50.
        canvas.drawRoundRect(rectF, length / 2, length / 2, paint);

        // SRC_IN keeps source pixels only where the mask already has alpha, so the bitmap must be
        // drawn after this mode is set and after the circle.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, null, rectF, paint);

        return output;
    }

    /**
     * Writes the coordinates into the file's EXIF GPS tags in place; an IOException is printed and
     * the method returns normally.
     */
    public static void writeGpsToJpg(double latitude, double longitude, String path) {

        try {
            // isNotJpeg is true for unknown or non-JPEG files, so tags are written only to JPEGs.
            if(isNotJpeg(path)) return;
            ExifInterface exif = new ExifInterface(path);
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, GpsCoordinateFormatter.formatDegreesToRational(latitude));
            // The reference letter follows only the sign, so exactly 0 gets S here and W for
            // longitude.
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, latitude>0?"N":"S");
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, GpsCoordinateFormatter.formatDegreesToRational(longitude));
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, longitude>0?"E":"W");
            exif.saveAttributes();
            AppLog.warn("ImageUtil", "writeGPSToJPG success");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * delete image by image path, then update gallery
     * @param imagePath the full path including the file name
     * @param context
     */
    public static boolean deleteImage(String imagePath, Context context, boolean updateGallery){
        return deleteMediaFileByUri(false, imagePath, context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, updateGallery);
    }

    private static boolean deleteMediaFile(boolean bCheckSdk, String imagePath, Context context, Uri contentUri) {
        return deleteMediaFileByUri(bCheckSdk, imagePath, context, contentUri, true);
    }

    /**
     * Deletes the MediaStore row whose DATA equals imagePath and counts success only if exactly
     * one row went away; otherwise it deletes the file directly. With bCheckSdk set, API 20 and
     * lower skip the resolver. An empty path or null context returns false, and a caught
     * IllegalArgumentException also gives false.
     */
    private static boolean deleteMediaFileByUri(boolean bCheckSdk, String imagePath, Context context, Uri contentUri, boolean updateGallery) {
        boolean result = false;
        if(!TextUtils.isEmpty(imagePath) && context != null){
            try {
                if (!bCheckSdk || Build.VERSION.SDK_INT > 20) {
                    ContentResolver resolver = context.getContentResolver();
                    if(null != resolver) {
                        AppLog.warn("ImageUtil", "deleteMediaFile contentResolver.delete filePath = " + imagePath);
                        String selection = MediaStore.MediaColumns.DATA + "=?";
                        int delCount = resolver.delete(contentUri, selection, new String[]{imagePath});
                        if (1 == delCount)
                            result = true;
                    }
                }
                // Reached when the resolver removed 0 rows or more than 1, or was skipped.
                if(!result){
                    //delete failed
                    result = deleteFileAndUpdateGallery(bCheckSdk, imagePath, context, updateGallery);
                }
            }catch (IllegalArgumentException e){
                AppLog.warnWithTrace("ImageUtil", "deleteMediaImage", e);
            }
        }
        return result;
    }

    /**
     * Returns whether an existing file was deleted; a missing file gives false and sends no
     * broadcast. The scan request needs a successful delete, updateGallery set, and, when
     * bCheckSdk is set, API above 20.
     */
    private static boolean deleteFileAndUpdateGallery(boolean bCheckSdk, String filePath, Context context, boolean updateGallery) {
        boolean result = false;
        if(!TextUtils.isEmpty(filePath) && context != null){
            File file = new File(filePath);
            if(file.exists()){
                result = file.delete();
            }
            if(!bCheckSdk || Build.VERSION.SDK_INT > 20) {
                if (result && updateGallery) {
                    AppLog.warn("ImageUtil", "deleteMediaFile2 updateGallery");
                    updateGallery(context, filePath);
                }
            }
        }
        return result;
    }


    /**
     * delete video by file path, then update gallery
     * @param videoPath
     * @param context
     * @return
     */
    public static boolean deleteVideo(String videoPath, Context context){
        return deleteMediaFile(true, videoPath, context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
    }

    public static boolean deleteVideo(String filePath, Context context, boolean updateGallery) {
        return deleteMediaFileByUri(true, filePath, context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, updateGallery);
    }


    /**
     * update system gallery
     * @param context
     * @param filePath the file path
     */
    public static void updateGallery(Context context, String filePath){
        // A null context does nothing; otherwise the media scanner is asked to rescan the file's
        // URI, and errors are logged.
        if(context != null) {
            try {
                Uri uri = Uri.fromFile(new File(filePath));
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            }catch (Exception e) {
                AppLog.warnWithTrace("ImageUtil", "updateGallery filePath=" + filePath, e);
            }
        }
    }


    /**
     * Returns null when the drawable isn't a BitmapDrawable, because the cast throws, or when the
     * resource can't be loaded.
     */
    public static Bitmap getBitmapFromResId(Context context,int nResId){
        try {
            BitmapDrawable drawable = (BitmapDrawable) context.getResources().getDrawable(nResId);
            return drawable.getBitmap();
        }catch (Throwable e){
            AppLog.warnWithTrace("ImageUtil","getBitmapFromResid",e);
        }
        return null;
    }

    /**
     * Returns true when the image type is unknown or is not image/jpeg.
     */
    public static Boolean isNotJpeg(String path) {
        // getImageType can return null as well as an empty string, and isEmpty covers both before
        // equals runs.
        String imageType = getImageType(path);
        if (TextUtils.isEmpty(imageType) || !imageType.equals("image/jpeg"))
            return true;

        return false;
    }

    /**
     * Decodes only the header and returns the MIME type BitmapFactory reports. That is null when
     * the type is unknown or decoding fails, and an empty string only if something throws.
     */
    public static String getImageType(String path) {
        String imageType = "";
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            /* 设置为true,不返回bitmap,只返回一些有关字段 */
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            imageType = options.outMimeType;
            AppLog.warn("ImageUtil", imageType);
        } catch (Throwable e) {
            AppLog.warnWithTrace("ImageUtil", "getImageType", e);
        }
        return imageType;
    }

}
