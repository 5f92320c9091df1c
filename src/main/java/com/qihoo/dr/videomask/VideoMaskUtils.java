/*
 * Manages per-video mask data files. Their VP8 and .vmd paths are derived from the video's file
 * name. The data is downloaded over HTTP with the app's client and stored as AES-encrypted hex
 * text, which readVideoMaskData decrypts and parses with Gson into VideoMaskData. Save and read
 * share one key from getEncryptKey.
 */
package com.qihoo.dr.videomask;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.qihoo.drive.DrApplication;
import com.qihoo.dr.pojo.JavaBean.VideoMaskData;
import com.qihoo.dr.utils.AesCrypto;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.DirectoryConfig;
import com.qihoo.dr.utils.FileUtil;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;

public class VideoMaskUtils {
    /**
     * Only the file name is kept: /x/y/a.mp4 gives the VP8 directory string followed by a.mp4.vp8,
     * with no separator added. Empty input is returned as is.
     */
    public static String getVp8Path(String srcVideoPath) {
        if (TextUtils.isEmpty(srcVideoPath)) {
            return srcVideoPath;
        }
        File videoFile = new File(srcVideoPath);
        String name = videoFile.getName();

        return DirectoryConfig.getInstance().getVp8Dir() + name + ".vp8";
    }

    /**
     * Same naming as getVp8Path, using the .vmd directory and suffix.
     */
    public static String getVmdPath(String srcVideoPath) {
        if (TextUtils.isEmpty(srcVideoPath)) {
            return srcVideoPath;
        }
        File videoFile = new File(srcVideoPath);
        String name = videoFile.getName();

        return DirectoryConfig.getInstance().getVmdDir() + name + ".vmd";
    }

    /**
     * Blocking network call, so it must not run on the main thread. It does nothing unless the
     * camera session is ready. A failed fetch leaves the existing file untouched.
     */
    public static void downloadVideoMaskData(Context context, String srcVideoFilePath, String videoMaskDataUrl) {
        if (!DrApplication.getInstance().getCameraSession().isConnected()) {
            return;
        }
        AppLog.warn("VideoMaskUtils", "downloadVideoMaskData srcVideoFilePath = " + srcVideoFilePath
                + " videoMaskDataUrl = " + videoMaskDataUrl);
        String dataStr = fetchVideoMaskDataSync(context, videoMaskDataUrl);
        if (dataStr == null) {
            return;
        }
        // The data is stored under the video's name, so getVmdPath on the same source path finds
        // it later.
        saveVideoMaskDataToFile(getVmdPath(srcVideoFilePath), dataStr);
    }

    /**
     * Returns the response body as text, or null on a non-2xx response or any exception. On a
     * non-2xx response, the body is closed to release the connection.
     */
    public static String fetchVideoMaskDataSync(Context context, String videoMaskDataUrl) {
        AppLog.warn("VideoMaskUtils", "getVideoMaskDataFromCarDvrSync url = " + videoMaskDataUrl);
        try {
            Request.Builder builder = CommonUtils.buildRequestHeaders(context);
            Request httpRequest = builder.url(videoMaskDataUrl).build();

            Response httpResponse = DrApplication.getInstance().getHttpClient().newCall(httpRequest).execute();
            if (httpResponse.isSuccessful()) {
                String ret = httpResponse.body().string();
                AppLog.warn("VideoMaskUtils", "getVideoMaskDataFromCarDvrSync ret = " + ret);
                return ret;
            } else {
                AppLog.error("VideoMaskUtils", "getVideoMaskDataFromCarDvrSync !httpResponse.isSuccessful()");
                httpResponse.body().close();
            }
        } catch (Throwable e) {
            AppLog.warnWithTrace("VideoMaskUtils", "getVideoMaskDataFromCarDvrSync", e);
        }
        return null;
    }

    /**
     * Returns null for an empty path, an empty file, or any read, decrypt or parse error.
     */
    public static VideoMaskData readVideoMaskData(String videoMaskDataPath) {
        try {
            if (TextUtils.isEmpty(videoMaskDataPath)) {
                return null;
            }
            String dataStr = FileUtil.readFileToString(videoMaskDataPath);
            AppLog.warn("VideoMaskUtils", "readVideoMaskDataFromFile dataStr " + dataStr);
            if (!TextUtils.isEmpty(dataStr)) {
                Gson gson = new Gson();
                dataStr = AesCrypto.decryptHexString(dataStr, getEncryptKey());
                return gson.fromJson(dataStr, VideoMaskData.class);
            }
        } catch (Throwable e) {
            AppLog.warnWithTrace("VideoMaskUtils", "readVideoMaskDataFromFile", e);
        }
        return null;
    }

    /**
     * An existing file is deleted before the encrypted hex text is written; errors are only
     * logged.
     */
    public static void saveVideoMaskDataToFile(String videoMaskDataPath, String dataStr) {
        try {
            if (TextUtils.isEmpty(videoMaskDataPath)) {
                return;
            }
            File videoMaskDataFile = new File(videoMaskDataPath);
            if (videoMaskDataFile.exists()) {
                videoMaskDataFile.delete();
            }
            String text = AesCrypto.encryptToHexString(dataStr, getEncryptKey());
            FileUtil.writeBytesToFile(videoMaskDataPath, text.getBytes());
        } catch (Throwable e) {
            AppLog.warnWithTrace("VideoMaskUtils", "saveVideoMaskData2File", e);
        }
    }

    /**
     * Removes the .vmd file derived from the video path.
     */
    public static void deleteVideoMaskData(String srcVideoFile) {
        AppLog.warn("VideoMaskUtils", "deleteVideoMaskDataFile srcVideoFile = " + srcVideoFile);
        FileUtil.deleteFile(getVmdPath(srcVideoFile));
    }

    /**
     * Both save and read use this key, so files written with one key can be read back only with
     * the same key.
     */
    private static String getEncryptKey() {
        String k = "YOUR_VIDEO_MASK_ENCRYPT_KEY";

        return k;
    }
}
