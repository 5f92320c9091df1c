/*
 * Downloads a video and then uses a MediaEditor to join it with a bundled tail clip, producing the
 * shareable copy. The flow runs download(), which checks the tail, then the DownloadTask, then
 * onDownloadCompleted, which reuses the dialog, creates the editor and starts composition, and
 * ends in exactly one of the editor callbacks. The raw download goes to the common directory
 * (videoPath), and the composed result goes to the album directory under the same file name
 * (cachePath). One progress dialog is shared across both phases, and its cancel listener is
 * swapped when the phase changes. On success the composed file is added to the gallery; on error
 * or stop both files are deleted on a background thread.
 */
package com.qihoo.drive;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.qihoo.dr.community.AppResources;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.DirectoryConfig;
import com.qihoo.dr.utils.DownloadTask;
import com.qihoo.dr.utils.FileUtil;
import com.qihoo.dr.utils.ImageUtil;
import com.qihoo.dr.utils.ShareVideoLogoCopier;
import com.qihoo.dr.utils.ToastUtil;
import com.qihoo.dr.utils.player.editor.MediaEditor;
import com.qihoo.dr.utils.player.editor.MediaEditorImpl;
import com.qihoo.dr.utils.player.editor.MediaEditorListener;
import com.qihoo.dr.utils.pojo.LocalVideo;
import com.qihoo.dr.utils.ui.CircleProgressDialog;

import java.io.File;

public class VideoDownloadWrapper {
    private static final String TAG = "OnRoadVideoDownloadWrapper";

    private Context context;
    private CircleProgressDialog progressDialog;
    private DownloadTask downloader;
    /**
     * Output of the composition: album directory plus the same file name as videoPath.
     */
    private String cachePath;
    /**
     * Raw downloaded file in the common directory; it is the first input to the composition.
     */
    private String videoPath;
    private MediaEditor mediaEditor;

    public VideoDownloadWrapper(Context context) {
        this.context = context;
    }

    public void download(String url) {
        // Checked before any dialog or download, because the composition cannot run without the
        // tail clip.
        if (!isTailFileExists(context)) {
            ToastUtil.showToastById(context, AppResources.CommunityStringRes.toast_error_common);
            return;
        }
        showProgressDialog();
        startDownloadTask(url);
    }

    public void showProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        progressDialog = new CircleProgressDialog(context);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialogInterface) {
                AppLog.warn(TAG, "mCircleProgressBarDialog onCancel");
                if (downloader != null) {
                    downloader.cancel();
                }
                // Cancelling during the download also stops any editor; releasePlayer does nothing
                // if mediaEditor is still null.
                releasePlayer();
            }
        });
        progressDialog.setTitle(AppResources.CommunityStringRes.share_option_download);
        progressDialog.setProgress(0);
        progressDialog.show();
    }


    private void startDownloadTask(String url) {
        downloader = new DownloadTask(context);
        downloader.setListener(new DownloadTask.DownloadListener() {
            @Override
            public void OnDownLoadProgress(DownloadTask downloadTask, int progress) {
                if (progressDialog != null) {
                    progressDialog.setProgress(progress);
                }
            }

            @Override
            public void OnDownLoadCompleted(DownloadTask downloadTask) {
                onDownloadCompleted();
            }

            @Override
            public void OnDownLoadFailed(DownloadTask downloadTask) {
                ToastUtil.showToastById(context, AppResources.CommunityStringRes.common_toast_tips_no_network);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
        downloader.setUrl(url);
        cachePath = genCachePath(url);
        // Both paths use the same name from genVideoFileName and differ only in directory, e.g.
        // "clip.mp4" under the common dir and under the album dir.
        videoPath = genVideoSavePath(url);
        downloader.setSavePath(videoPath);
        downloader.start();
    }

    private void startPlayer() {
        // Stops and drops any earlier editor so that only one composition drives the shared
        // dialog.
        releasePlayer();
        mediaEditor = new MediaEditorImpl(context);
        mediaEditor.setListener(new MediaEditorListener() {
            @Override
            public void onComplete(MediaEditor editor, String outputPath) {
                onPlayerFinished();

            }

            @Override
            public void onError(MediaEditor editor, String outputPath, int errorCode) {
                onPlayerError();
            }

            // A stop is handled like a failure but without a toast: the dialog closes and both
            // files are deleted.
            @Override
            public void onStopped(MediaEditor editor, String outputPath) {
                onPlayerCompleteFailed();
            }

            @Override
            public void onProgress(int progress) {
                if (progressDialog != null) {
                    progressDialog.setProgress(progress);
                }
            }
        });
    }

    private void releasePlayer() {
        if (mediaEditor != null) {
            mediaEditor.stop();
        }
        mediaEditor = null;
    }

    public void showCompleteDialog() {
        boolean isCreating = false;
        // 下载视频完成后创建dialog和回调关联，dialog只创建一次
        if (progressDialog == null) {
            isCreating = true;
            progressDialog = new CircleProgressDialog(context);
        }

        // The listener is replaced so that cancelling now stops the composition rather than the
        // finished download.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialogInterface) {
                AppLog.warn(TAG, "showVideoCompDialog mCircleProgressBarDialog onCancel");
                releasePlayer();
            }
        });
        progressDialog.setTitle(AppResources.CommunityStringRes.share_video_download_title_video_comp);
        progressDialog.setProgress(0);
        // An existing dialog is already on screen from the download phase, so only a newly created
        // one needs show().
        if (isCreating) {
            progressDialog.show();
        }
    }

    /**
     * Order matters: startPlayer creates mediaEditor, and composeVideo dereferences it right away.
     */
    private void onDownloadCompleted() {
        showCompleteDialog();
        startPlayer();
        composeVideo();
    }

    private void composeVideo() {
        // Width and height are read from the downloaded file, so the composed output keeps the
        // source dimensions.
        LocalVideo lv = new LocalVideo(new File(videoPath));
        CommonUtils.MediaEditorParams params = CommonUtils.genMediaEditorParams(lv.getHeight(), "");

        // Output is written at 30 frames per second, and the bit rate comes from parameters chosen
        // from the video height.
        mediaEditor.startAddVideos(buildInputPaths(), cachePath, lv.getWidth(), lv.getHeight(), 30, params.codeRate);
    }

    private String[] buildInputPaths() {
        // Input order sets playback order: the downloaded clip first, then the tail appended after
        // it.
        return new String[]{videoPath, ShareVideoLogoCopier.getLogoFilePath(context, "shareVideoLogo/shareVideoTail")};
    }

    public static boolean isTailFileExists(Context context) {
        return new File(ShareVideoLogoCopier.getLogoFilePath(context, "shareVideoLogo/shareVideoTail")).exists();
    }

    private void onPlayerCompleteFailed() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Deletion runs on a new thread so that file I/O stays off the thread that
                // delivered the editor callback.
                FileUtil.deleteFile(videoPath);
                FileUtil.deleteFile(cachePath);
            }
        }).start();
    }

    private void onPlayerError() {
        ToastUtil.showToastById(context, AppResources.CommunityStringRes.toast_error_common);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileUtil.deleteFile(videoPath);
                FileUtil.deleteFile(cachePath);
            }
        }).start();
    }

    private void onPlayerFinished() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        ImageUtil.updateGallery(context, cachePath);
        ToastUtil.showToast(context, context.getString(AppResources.CommunityStringRes.share_video_download_finish, getVideoSavePath()));
        // Release builds delete the raw download once the composed copy exists; debug builds keep
        // both files.
        if (!BuildConfig.DEBUG) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    FileUtil.deleteFile(videoPath);
                }
            }).start();
        }
    }

    private String genVideoSavePath(String url) {
        String ret = DirectoryConfig.getInstance().getCommonDir() + genVideoFileName(url);
        AppLog.warn(TAG, "genDownloadVideoFilePath ret = " + ret);
        return ret;
    }

    private String genCachePath(String url) {
        String ret = DirectoryConfig.getInstance().getAlbumDir() + genVideoFileName(url);
        AppLog.warn(TAG, "genDownloadVideoFilePath ret = " + ret);
        return ret;
    }

    private String genVideoFileName(String url) {
        String fileName;
        // With no URL, the clock provides the base name, e.g. 1234 gives "1234.mp4".
        if (TextUtils.isEmpty(url)) {
            fileName = "" + System.currentTimeMillis();
        } else {
            String[] strs = url.split("/");
            fileName = strs[strs.length - 1];
        }

        // Adds the extension only when it is missing, so "clip.mp4" is not turned into
        // "clip.mp4.mp4".
        if (!fileName.endsWith(".mp4")) {
            fileName += ".mp4";
        }

        return fileName;
    }


    /**
     * Returns the album directory relative to external storage for display, falling back to
     * "/DCIM/Camera/" when either directory is empty or the album is not under the root.
     */
    public static String getVideoSavePath() {
        String ret = "/DCIM/Camera/";
        try {
            String absPath = DirectoryConfig.getInstance().getAlbumDir();
            if (!TextUtils.isEmpty(absPath)) {
                String rootDir = DirectoryConfig.getInstance().getExternalStorageRoot();
                if (!TextUtils.isEmpty(rootDir) && absPath.startsWith(rootDir)) {
                    // This cuts off the root and the album path's last character. For example,
                    // album "/sd/DCIM/Cam/" with root "/sd" gives "/DCIM/Cam".
                    String p = absPath.substring(rootDir.length(), absPath.length() - 1);
                    AppLog.warn(TAG, "getVideoSavePath absPath = " + absPath
                            + " rootDir = " + rootDir + " p = " + p);
                    if (!TextUtils.isEmpty(p)) {
                        ret = p;
                    }
                }
            }
        } catch (Throwable e) {
            // Any failure, including the substring above when the album path is not longer than
            // the root, leaves the default value in place.
            AppLog.warnWithTrace(TAG, "getVideoSavePath", e);
        }
        return ret;
    }
}
