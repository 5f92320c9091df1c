/*
 * Downloads a photo from a URL into the album directory while a cancellable circular progress
 * dialog shows the percentage. The progressDialog and downloader fields link the two pieces:
 * cancelling the dialog stops whichever task the downloader field holds, and download callbacks
 * update or dismiss whatever dialog the progressDialog field holds. download() shows the dialog
 * before it starts the task, so early progress callbacks already find a dialog to update. When the
 * download completes, the file is added to the gallery and a toast shows where it was saved.
 */
package com.qihoo.drive;

import android.content.Context;
import android.content.DialogInterface;

import com.qihoo.dr.community.AppResources;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.DirectoryConfig;
import com.qihoo.dr.utils.DownloadTask;
import com.qihoo.dr.utils.ImageUtil;
import com.qihoo.dr.utils.ToastUtil;
import com.qihoo.dr.utils.ui.CircleProgressDialog;

public class PhotoDownloadWrapper {
    private static final String TAG = "OnRoadPhotoDownloadWrapper";

    private Context context;
    private CircleProgressDialog progressDialog;
    private DownloadTask downloader;
    private String downloadPath;

    public PhotoDownloadWrapper(Context context) {
        this.context = context;
    }

    public void download(String url) {
        showProgressDialog();
        startDownloadTask(url);
    }

    /**
     * Any dialog left from an earlier call is dismissed before a new one is built, so repeated
     * downloads do not stack dialogs.
     */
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
            }
        });
        progressDialog.setTitle(AppResources.CommunityStringRes.share_option_download);
        progressDialog.setProgress(0);
        progressDialog.show();
    }


    private void startDownloadTask(String url) {
        // Each call replaces the field, so the dialog's cancel listener reaches only the most
        // recent task.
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
        // Kept in a field because onDownloadCompleted reads it after the task finishes in order to
        // register the file with the gallery.
        downloadPath = genDownloadFilePath(url);
        downloader.setSavePath(downloadPath);
        downloader.start();
    }

    private void onDownloadCompleted() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        ImageUtil.updateGallery(context, downloadPath);
        // The save location in the message comes from VideoDownloadWrapper.getVideoSavePath, which
        // gives the album directory relative to the storage root; that is the same directory
        // genDownloadFilePath writes into.
        ToastUtil.showToast(context, context.getString(AppResources.CommunityStringRes.share_photo_download_finish, VideoDownloadWrapper.getVideoSavePath()));
    }

    private String genDownloadFilePath(String url) {
        // getAlbumDir is joined directly to the name, so this relies on the album directory string
        // ending with a separator.
        String ret = DirectoryConfig.getInstance().getAlbumDir() + genFileName(url);
        AppLog.warn(TAG, "genDownloadFilePath ret = " + ret);
        return ret;
    }

    private String genFileName(String url) {
        // The name depends only on the clock and the url argument has no effect; a clock reading
        // of 1234 ms gives "1234.jpg".
        return "" + System.currentTimeMillis() + ".jpg";
    }
}
