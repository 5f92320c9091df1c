/*
 * Helpers for a camera screen: choosing a preview size that fits a target view, opening the
 * default, back or front camera through the legacy android.hardware.Camera API, and building a
 * timestamped path for a new image or video under the public Pictures directory. The methods are
 * static and share no state, so they can be called in any order.
 */
package com.norbelix.mobile.lbs.map.camera;

import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Size;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Camera related utilities.
 */
@SuppressWarnings("deprecation")
public class CameraHelper {
    /**
     * Type codes accepted by getOutputMediaFile; any other value makes it return null.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;

    /**
     * 选择宽高比与目标接近且高度差最小的预览尺寸，没有符合宽高比的尺寸时只按高度差选择
     */
    public static Size getOptimalPreviewSize(List<Size> sizes, int width,
            int height) {
        final double ASPECT_TOLERANCE = 0.1;

        // Worked example: a 1280x720 target gives a ratio of 1.778. From 1920x1080, 1280x720 and
        // 640x480, the 640x480 (ratio 1.333) is outside the tolerance and skipped, and 1280x720
        // wins with a height gap of 0 against 360.
        double targetRatio = (double) width / height;
        if (sizes == null)
            return null;

        Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;
        double minRatioDiff = Double.MAX_VALUE;

        for (Size size : sizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
                continue;
            // The comparison is strict, so when two sizes have the same height gap, the one
            // earlier in the list is kept.
            if (Math.abs(size.height - height) < minRatioDiff) {
                optimalSize = size;
                minRatioDiff = Math.abs(size.height - height);
            }
        }

        // Fallback when no size is within 0.1 of the target ratio. For example, a 1280x720 target
        // against 800x600 and 640x480 picks 800x600 (height gap 120 against 240). An empty list
        // leaves the result null.
        if (optimalSize == null) {
            for (Size size : sizes) {
                if (Math.abs(size.height - height) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - height);
                }
            }
        }
        return optimalSize;
    }

    public static Camera getDefaultCameraInstance() {
        return Camera.open();
    }

    public static Camera getDefaultBackFacingCameraInstance() {
        return getDefaultCamera(CameraInfo.CAMERA_FACING_BACK);
    }

    public static Camera getDefaultFrontFacingCameraInstance() {
        return getDefaultCamera(CameraInfo.CAMERA_FACING_FRONT);
    }

    /**
     * 打开第一个朝向为指定方向的摄像机，没有找到时返回null。
     */
    private static Camera getDefaultCamera(int position) {
        // One CameraInfo is reused for every index, and the first camera whose facing matches is
        // opened, so when two cameras face the same way the lower index is chosen.
        int mNumberOfCameras = Camera.getNumberOfCameras();

        CameraInfo cameraInfo = new CameraInfo();
        for (int i = 0; i < mNumberOfCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == position) {
                return Camera.open(i);
            }
        }

        return null;
    }

    /**
     * 创建 File用于输出媒体文件
     */
    public static File getOutputMediaFile(int type) {

        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.
        if (!Environment.getExternalStorageState().equalsIgnoreCase(
                Environment.MEDIA_MOUNTED)) {
            // When external storage is not mounted, no path is built and null is returned.
            return null;
        }

        File mediaStorageDir = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "CameraSample");

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            // If the directory cannot be created, no path is returned at all.
            if (!mediaStorageDir.mkdirs()) {
                Log.d("CameraSample", "failed to create directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
                .format(new Date());
        File mediaFile;
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_" + timeStamp + ".jpg");
        } else if (type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "VID_" + timeStamp + ".mp4");
        } else {
            return null;
        }

        return mediaFile;
    }
}
