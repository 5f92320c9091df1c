/*
 * Decides how a video goes on to sharing. startVideoEditActivity stores its arguments in fields,
 * then on an old SDK shows an unsupported-version dialog, opens SharePhotoVideoContentEditActivity
 * directly for a local file under the size limits, or opens TrimShareVideoActivity for http paths,
 * files that need trimming or a forced clip. handleActivityResult takes the trimmed result for
 * request 4370, copies it into the DCIM directory on a worker thread behind a loading dialog, and
 * opens the content edit page. openShareEditPage reads the stored fields, so the same instance
 * must handle both steps.
 */
package com.qihoo.drive;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qihoo.dr.ShareVideo.TrimShareVideoActivity;
import com.qihoo.dr.pojo.GPSInfo;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.DialogUtils;
import com.qihoo.dr.utils.DirectoryConfig;
import com.qihoo.dr.utils.FileUtil;
import com.qihoo.dr.utils.SettingCommon;
import com.qihoo.dr.utils.ToastUtil;
import com.qihoo.dr.utils.VideoLocationStore;
import com.qihoo.dr.utils.player.MediaInfo;
import com.qihoo.dr.utils.pojo.LocalVideo;
import com.qihoo.dr.utils.ui.TextLoadingDialog;

import java.io.File;

public class VideoEditHelper {
    public Activity activity;
    public String fromActivity;
    public String tagName;
    public String tagId;
    public GPSInfo gpsInfo;
    private String localVideoPath;
    private MediaInfo mediaInfo;
    private TextLoadingDialog loadingDialog;

    private void showNeedClipDlgIfNeed() {
        // The flag is saved before the post, so the notice is offered only once even if no current
        // activity exists when it fires. After 800 ms it is shown on DrApplication's current
        // activity, not on the stored one.
        if (!SettingCommon.getConfigBoolean(activity, "HAS_SHOW_NEED_CLIP_VIDEO_DLG", false)) {
            SettingCommon.setConfigBoolean(activity, "HAS_SHOW_NEED_CLIP_VIDEO_DLG", true);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    Activity showActivity = DrApplication.getInstance().currentActivity;
                    AppLog.warn("VideoEditUtils", "showNeedClipDlgIfNeed activity = " + showActivity);
                    if (showActivity == null) {
                        return;
                    }
                    DialogUtils.layoutDialogWithButtonText(showActivity, R.layout.dialog_notify, -1, R.string.need_clip_video_dlg_tips, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }, null, R.string.ID_I_Know).show();
                }
            }, 800L);
        }
    }

    public static boolean isVideoNeedClip(String localVideoPath) {
        LocalVideo localVideo = new LocalVideo(new File(localVideoPath));
        // Either limit is enough: a duration of 17000 from getDuration, or a size above 31457280
        // from getFileSize, makes this return true.
        return localVideo.getDuration() > 16999L || localVideo.getFileSize() > 31457280L;
    }

    public static boolean isSupportVideoEdit() {
        // Video editing needs at least JELLY_BEAN (API 16).
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public boolean startVideoEditActivity(Activity activity, String localVideoPath, String tagName, String tagId, String fromActivity, GPSInfo gpsInfo, MediaInfo mediaInfo, boolean forceClip, String fromAction, boolean hasSavedInfo) {
        AppLog.warn("VideoEditUtils", "startViedoEditActivity localVideoPath = " + localVideoPath);
        if (TextUtils.isEmpty(localVideoPath)) {
            // An empty path returns true without storing anything or opening any page.
            return true;
        }
        this.activity = activity;
        this.tagName = tagName;
        this.tagId = tagId;
        this.fromActivity = fromActivity;
        this.gpsInfo = gpsInfo;
        this.localVideoPath = localVideoPath;
        this.mediaInfo = mediaInfo;
        if (AppLog.consoleEnabled || AppLog.fileEnabled) {
            AppLog.warn("VideoEditUtils", "Build.BRAND = " + Build.BRAND + " MODEL = " + Build.MODEL + " PRODUCT =  " + Build.PRODUCT + " MANUFACTURER = " + Build.MANUFACTURER + " DISPLAY = " + Build.DISPLAY + " SDK_INT = " + Build.VERSION.SDK_INT);
            AppLog.warn("VideoEditUtils", "build code = 2017-1-10 9:22");
        }
        if (!isSupportVideoEdit()) {
            if (activity != null) {
                DialogUtils.messageDialogWithButtonText(activity, R.layout.dialog_notify, "", activity.getString(R.string.no_support_video_edit_error_tips, Build.VERSION.RELEASE), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }, null, 0).show();
            }
            return false;
        } else if (!localVideoPath.startsWith("http") && !isVideoNeedClip(localVideoPath) && !forceClip) {
            openShareEditPage(localVideoPath);
            return true;
        } else {
            // The one-time trim notice appears only for a local file that is sent to trimming
            // because it is too large, not for a forced clip or a remote path.
            if (!forceClip && !localVideoPath.startsWith("http")) {
                showNeedClipDlgIfNeed();
            }
            return startVideoEditActivityOld(localVideoPath.startsWith("http"), activity, localVideoPath, tagName, tagId, fromActivity, gpsInfo, mediaInfo, fromAction, hasSavedInfo);
        }
    }

    private boolean startVideoEditActivityOld(boolean isRemote, Activity activity, String localVideoPath, String tagName, String tagId, String fromActivity, GPSInfo gpsInfo, MediaInfo mediaInfo, String fromAction, boolean hasSavedInfo) {
        AppLog.warn("VideoEditUtils", "startViedoEditActivityOld");
        startTrimShareVideoActivity(activity, localVideoPath, tagName, tagId, fromActivity, gpsInfo, mediaInfo, fromAction, hasSavedInfo);
        return true;
    }

    public void startTrimShareVideoActivity(Context activity, String localVideoPath, String tagName, String tagId, String fromActivity, GPSInfo gpsInfo, MediaInfo mediaInfo, String fromAction, boolean hasSavedInfo) {
        TrimShareVideoActivity.startPage(activity, localVideoPath, tagName, tagId, fromActivity, gpsInfo, mediaInfo, fromAction, hasSavedInfo);
    }



    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Other codes return false so the caller can pass the result on to other handlers.
        if (requestCode != 4370) {
            return false;
        }
        try {
            // With no "video_path" extra, the method returns true and does nothing; a null data
            // throws inside the try and is reported as false.
            if (data.hasExtra("video_path")) {
                final String videoPath = data.getStringExtra("video_path");
                AppLog.warn("VideoEditUtils", "videoeditor path = " + videoPath);
                if (TextUtils.isEmpty(videoPath) || !new File(videoPath).exists()) {
                    ToastUtil.showToastById(activity, R.string.trim_faild_retry);
                    return false;
                }
                final Handler handler = new Handler(Looper.getMainLooper());
                // Any loading dialog that is still open is closed before the delayed step creates
                // a new one.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Activity showActivity = DrApplication.getInstance().currentActivity;
                        if (showActivity == null) {
                            // Falls back to the activity stored by startVideoEditActivity when the
                            // application has no current activity.
                            showActivity = activity;
                        }
                        AppLog.warn("VideoEditUtils", "onActivityResult mLoading.show() activity = " + showActivity);
                        loadingDialog = TextLoadingDialog.createWithResId(showActivity, R.string.ID_Loading);
                        loadingDialog.show();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The copy goes into the DCIM directory, named "QT_" plus the
                                // current time in milliseconds with ".mp4".
                                String outPath = DirectoryConfig.getInstance().getDcimDir() + "QT_" + System.currentTimeMillis() + ".mp4";
                                FileUtil.copyFile(new File(videoPath), new File(outPath));
                                File outFile = new File(outPath);
                                // The copy counts as done only if the file exists and has the same
                                // length as the source; otherwise the partial file is deleted and
                                // the original path is used.
                                final boolean copied = outFile.exists() && outFile.length() == new File(videoPath).length();
                                if (!copied) {
                                    FileUtil.deleteFile(outPath);
                                }
                                // Runs on the worker thread, before the loading dialog is closed
                                // on the main thread.
                                openShareEditPage(copied ? outPath : videoPath);
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (loadingDialog != null) {
                                            loadingDialog.dismiss();
                                            loadingDialog = null;
                                        }
                                    }
                                });
                                // The trimmed source is deleted only after a verified copy and
                                // after the edit page has been opened with the new path.
                                if (copied) {
                                    FileUtil.deleteFile(videoPath);
                                }
                            }
                        }).start();
                    }
                }, 500L);
            }
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    private void openShareEditPage(String localVideoPath) {
        startShareVideoContentEditPage(localVideoPath, activity, tagName, tagId, fromActivity, gpsInfo);
    }


    /**
     * Static so it can be called without an instance. A location is stored in VideoLocationStore
     * under the given path only when info is non-null.
     */
    public static void startShareVideoContentEditPage(String path, Activity activity, String tagName, String tagId, String from, GPSInfo info) {
        AppLog.warn("VideoEditUtils", "startShareVideoCotentEditPage url = " + path);
        Intent intent = new Intent(activity, SharePhotoVideoContentEditActivity.class);
        intent.putExtra("ARG_VIDEO_URL", path);
        intent.putExtra("ARG_TAG_NAME", tagName);
        intent.putExtra("ARG_TAG_ID", tagId);
        intent.putExtra("ARG_FROM_ACTIVITY", from);
        if (info != null) {
            intent.putExtra("ARG_GPS_INFO", info);
            VideoLocationStore.setVideoLocation(activity, path, info.geoLat, info.geoLng);
        }
        activity.startActivity(intent);
    }
}
