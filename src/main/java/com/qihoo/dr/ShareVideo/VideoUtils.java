/*
 * Static helpers for the per-video thumbnail folders and for producing thumbnail strips. Folder
 * paths are built from the base directory plus the video's file name, so getThumbListPath,
 * hasThumbList, copyThumbList and startThumbnailer agree on one folder per name. startThumbnailer
 * wipes that folder and runs the editor library's thumbnailer on a new thread. Each returned frame
 * is written as index.jpg from a thread pool, and the frame count and each saved index are
 * reported to a ProgressListener on the main thread.
 */
package com.qihoo.dr.ShareVideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zenvoria.videoeditor.config.GPVideoThumbnailerConfig;
import com.zenvoria.videoeditor.thumbnailer.GPVideoFileThumbnailer;
import com.zenvoria.videoeditor.thumbnailer.GPVideoFileThumbnailerListener;
import com.zenvoria.videoeditor.thumbnailer.GPVideoThumbnail;
import com.qihoo.dr.editor.EditorHelper;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.DirectoryConfig;
import com.qihoo.dr.utils.FileUtil;
import com.qihoo.dr.utils.ImageUtil;
import com.qihoo.dr.utils.ThumbnailUtil;
import com.qihoo.dr.utils.player.c.PlayerListeners;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class VideoUtils {
    private static final String TAG = "VideoUtils";

    /**
     * Returns false when no frame could be grabbed; otherwise returns the result of writing it as
     * a quality-100 JPEG to outputJpgFile.
     */
    public static boolean saveBitmapAsJpeg(String inVideoFile, int sec, int skip, String outputJpgFile) {
        Bitmap bitmap = ThumbnailUtil.createVideoThumbnailByFFmpegBySize(inVideoFile, sec, skip);
        if (bitmap == null) {
            return false;
        }
        return ImageUtil.saveBitmapToFile(bitmap, Bitmap.CompressFormat.JPEG, 100, outputJpgFile);
    }

    public static String getThumbFile() {
        return getThumbDir() + "thumb.jpg";
    }

    /**
     * The base directory is joined with no separator added, so the result is nested under it only
     * if it ends with one.
     */
    public static String getThumbDir() {
        return DirectoryConfig.getInstance().getBaseDir() + ".thumb/";
    }

    /**
     * 删除并创建文件夹
     */
    public static boolean resetDir(String dirPath) {
        // Existing contents are deleted first. The result is that of mkdirs, so false means the
        // folder could not be created afresh.
        File dir = new File(dirPath);
        if (dir.exists()) {
            FileUtil.deleteRecursively(dir);
        }
        return dir.mkdirs();
    }

    /**
     * 是否是QT视频
     */
    public static boolean isQtVideo(String filePath) {
        // True only when the part after the last slash contains QT_. So /x/QT_1.mp4 is true, while
        // a bare QT_1.mp4 with no slash is false.
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        int index = filePath.lastIndexOf("/");
        if (-1 == index) {
            return false;
        }
        String fileName = filePath.substring(index + 1, filePath.length());
        if (fileName.contains("QT_")) {
            return true;
        }
        return false;
    }

    /**
     * Checks only that the folder exists, not that it holds any files.
     */
    public static boolean hasThumbList(String videoPath) {
        if (TextUtils.isEmpty(videoPath)) {
            return false;
        }
        String pathForThumbList = getThumbListPath(videoPath);
        return new File(pathForThumbList).exists();
    }

    /**
     * No separator is added, so parentDir must end with one, as getThumbListDir's result does;
     * dir/ with 3 gives dir/3.jpg.
     */
    public static String buildThumbFileName(String parentDir, long thumbTimeStamp) {
        return parentDir + thumbTimeStamp + ".jpg";
    }

    /**
     * 缩略图列表的一组缩略图的路径
     */
    public static String getThumbListDir(String videoPath) {
        // Expects a file name, not a full path; getThumbListPath strips the path before calling
        // this.
        return getThumbListRoot() + videoPath + "/";
    }

    /**
     * 缩略图列表的所有缩略图文件所在的根目录
     */
    public static String getThumbListRoot() {
        return DirectoryConfig.getInstance().getBaseDir() + ".thumblist/";
    }


    /**
     * 清除视频的缩略图列表
     */
    public static void clearThumbList(String videoPath) {
        FileUtil.deleteFile(getThumbListDir(videoPath));
    }

    /**
     * 拷贝视频的缩略图列表
     */
    public static void copyThumbList(String srcVideoPath, String desVideoPath, int startWithTime, int reservedSize) {
        // Empties the destination folder, then copies up to reservedSize files, starting at the
        // first file whose numeric name is at least startWithTime. Files are taken in listFiles
        // order, which is unsorted. With files 0, 1, 2, 3 in that order, startWithTime 2 and
        // reservedSize 5, files 2 and 3 are copied. Nothing is copied when no name qualifies.
        File srcDir = new File(getThumbListPath(srcVideoPath));
        File desDir = new File(getThumbListPath(desVideoPath));
        resetDir(desDir.getAbsolutePath());
        File[] files = srcDir.listFiles();
        if (files != null && files.length > 0) {
            for (int i = 0; i < files.length; ++i) {
                File file = files[i];
                try {
                    String fileName = file.getName();
                    // A name without .jpg, or with a non-numeric stem, throws; the error is logged
                    // and the scan moves to the next file.
                    int time = Integer.parseInt(fileName.substring(0, fileName.indexOf(".jpg")));
                    if (time >= startWithTime) {
                        for (int j = i; j < i + reservedSize && j < files.length; ++j) {
                            File saveFile = files[j];
                            String desFilePath = desDir.getAbsolutePath() + "/" + saveFile.getName();
                            AppLog.warn(TAG, "copyThumbList desFile = " + desFilePath);
                            FileUtil.copyFile(saveFile, new File(desFilePath));
                        }
                        // Only the first qualifying run is copied.
                        return;
                    }
                } catch (Throwable t) {
                    AppLog.warnWithTrace(TAG, "copyThumbList", t);
                }
            }
        }

    }

    /**
     * Fixed-size pool with an unbounded queue, so extra tasks wait rather than being rejected.
     */
    public static ExecutorService newThreadPool(int threadNum) {
        return new ThreadPoolExecutor(threadNum, threadNum, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    }

    /**
     * Any string starting with http is parsed as a URI and reduced to its path. Other strings come
     * back unchanged, and empty input gives an empty string.
     */
    public static String toLocalPath(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        if (url.startsWith("http")) {
            return Uri.parse(url).getPath();
        } else {
            return url;
        }
    }

    /**
     * Maps a URL or path to a thumbnail folder by file name: /x/QT_1.mp4 gives
     * .thumblist/QT_1.mp4/ under the base directory. Two videos with the same name in different
     * folders therefore share one folder.
     */
    public static String getThumbListPath(String url) {
        AppLog.warn(TAG, "getThumbListPathFromUrl url = " + url);
        String dstFilePath = toLocalPath(url);
        AppLog.warn(TAG, "getThumbListPathFromUrl dstFilePath = " + dstFilePath);
        File dstFile = new File(dstFilePath);
        return VideoUtils.getThumbListDir(dstFile.getName());
    }

    /**
     * Returns the running thumbnailer so the caller can cancel and release it. Returns null when
     * videoUrl is null, when endTime equals startTime, when imgGap is 0, or when starting fails.
     */
    public static GPVideoFileThumbnailer startThumbnailer(Context context, final String videoUrl, String dstFilePath, final PlayerListeners.ProgressListener listener, int startTime, int endTime, int imgGap, int thumbWidth, int thumbHeight, int count) {
        AppLog.warn(TAG, "GPVideoFileThumbnailer videoUrl = " + videoUrl + " dstFilePath = " + dstFilePath + " startTime = " + startTime + " endTime = " + endTime + " imgGap = " + imgGap + "thumbWidth = " + thumbWidth + " thumbHeight = " + thumbHeight);
        if (videoUrl == null) {
            return null;
        }
        String thumbDir;
        if (TextUtils.isEmpty(dstFilePath)) {
            thumbDir = getThumbListPath(videoUrl);
        } else {
            thumbDir = getThumbListPath(dstFilePath);
        }
        AppLog.warn(TAG, "GPVideoFileThumbnailer thumbDir = " + thumbDir);
        // The folder is cleared before the range checks below, so a null return from those checks
        // still leaves it empty.
        resetDir(thumbDir);

        // Only callbacks carrying this token are handled; the millisecond clock is narrowed to an
        // int.
        final int token = (int) System.currentTimeMillis();
        final int recognize_time = endTime - startTime;
        if (0 == recognize_time || 0 == imgGap) {
            return null;
        }
        // The frame count becomes max(count, range / imgGap). From 0 to 40000 with gap 4000 and
        // count 4 this gives 10, and from 0 to 10000 it gives 4.
        int cnt = recognize_time / imgGap;
        if (cnt >= count) {
            count = cnt;
        }
        final int vframe_num = count;
        Looper looper = Looper.getMainLooper();
        final Handler uiHandler = new Handler(looper);

        GPVideoThumbnailerConfig imageLoaderConfig = GPVideoThumbnailerConfig.getInstance();
        // Points the library's shared config instance at a cache folder under the thumbnail root.
        imageLoaderConfig.setCachePath(getThumbListRoot() + "cache/");
        imageLoaderConfig.setCacheSize(100);

        // Files are written on up to ten pool threads rather than on the callback thread.
        final ThreadPoolExecutor threadPool = (ThreadPoolExecutor) VideoUtils.newThreadPool(10);
        // Idle threads end on their own, so the pool does not outlive its work.
        threadPool.setKeepAliveTime(60, TimeUnit.SECONDS);
        threadPool.allowCoreThreadTimeOut(true);

        AppLog.warn(TAG, "GPVideoFileThumbnailer count = " + vframe_num + " thumbDir = " + thumbDir);
        final String finalFitCacheDir = thumbDir;
        final GPVideoFileThumbnailer imgThumbTool = new GPVideoFileThumbnailer(EditorHelper.createCommandHandler(context), new GPVideoFileThumbnailerListener() {
            @Override
            public void thumbnailerCallback(GPVideoThumbnail gpVideoThumbnail, int status, int callbackToken) {
                AppLog.warn(TAG, "thumbnailerCallback i = " + status + " i1 = " + callbackToken + " token = " + token + " gpVideoThumbnail= " + gpVideoThumbnail + " " + Thread.currentThread().getName());
                // Callbacks with another token, no thumbnail, a negative index or no image are
                // ignored.
                if (token != callbackToken) {
                    return;
                }
                if (gpVideoThumbnail == null) {
                    return;
                }
                AppLog.warn(TAG, "thumbnailerCallback gpVideoThumbnail.getIndex() = " + gpVideoThumbnail.getIndex());
                if (gpVideoThumbnail.getIndex() < 0) {
                    return;
                }
                final Bitmap image = gpVideoThumbnail.getImage();
                if (image != null) {
                    final int index = gpVideoThumbnail.getIndex();
                    // The bitmap is written as index.jpg at quality 80, and only a successful
                    // write is reported.
                    threadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (ImageUtil.saveBitmapToFile(image, Bitmap.CompressFormat.JPEG, 80, buildThumbFileName(finalFitCacheDir, index))) {
                                if (listener != null) {
                                    uiHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Both index and timeStamp carry the frame index, and
                                            // this call runs on the main thread.
                                            listener.onProgress(0, 0, index, index);
                                        }
                                    });
                                }
                            }
                        }
                    });
                }

            }
        });
        try {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        imgThumbTool.getVideoThumbnail(videoUrl, thumbWidth, thumbHeight, startTime, endTime, 0, vframe_num, token);
                    } catch (Throwable t) {
                        AppLog.warnWithTrace(TAG, "getVideoThumbnail", t);
                    }
                }
            };

            // The frame request runs on its own thread, and errors thrown there are only logged.
            Thread thread = new Thread(runnable);
            thread.start();
            // The frame count is posted to onStateChanged on the main thread right after the
            // worker thread starts.
            if (null != listener) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onStateChanged(vframe_num);
                    }
                });
            }
            return imgThumbTool;

        } catch (Throwable t) {
            AppLog.warnWithTrace(TAG, "startGetFramThumbQHVC", t);
        }
        return null;
    }

}
