/*
 * Downloads one track data file from the connected camera into local storage and passes the local
 * path downstream. The path is flagged true when the camera reports Result_OK and false otherwise.
 * Without a connected camera session it shows a toast and aborts the whole pipeline. Input that is
 * not a File with a non-empty URI is ignored without notifying the pipeline.
 */
package com.qihoo.dr.LocalDrvingTrack.cache;

import android.text.TextUtils;

import com.qihoo.drive.BanmaClient;
import com.qihoo.drive.DrApplication;
import com.qihoo.dr.LocalDrvingTrack.LdtdStorage;
import com.qihoo.drive.R;
import com.qihoo.dr.connector.ProgressListener;
import com.qihoo.dr.pipeline.AbsTask;
import com.qihoo.dr.pipeline.PipelineManager;
import com.qihoo.dr.pojo.BaseResponse;
import com.qihoo.dr.pojo.File;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.ToastUtil;

public class DownloadDrvingTrackDataFileTask extends AbsTask {
    @Override
    public void execute(Object in, PipelineManager pipelineManager) {
        if (in != null && in instanceof File &&
                !TextUtils.isEmpty((((File) in).getUri())) && pipelineManager != null) {
            BanmaClient sessionMgr = DrApplication.getInstance().getCameraSession();
            // Checked on every call, before any download starts.
            if (sessionMgr == null || !sessionMgr.isConnected()) {
                ToastUtil.showToastById(DrApplication.getInstance(), R.string.ID_not_connect_camera_yet);
                pipelineManager.onPipelineAborted();
                return;
            }
            AppLog.warn("DownloadDrvingTrackDataFileTask", "DownloadDrvingTrackDataFileTask onProcess start");

            long enterTime = System.currentTimeMillis();
            String path = null;
            try {
                File infoItem = (File) in;
                AppLog.info("DownloadDrvingTrackDataFileTask", "onProcess download start file:" + infoItem.getUri());
                // LdtdStorage supplies the destination path for this File; the path is passed on
                // even when the download fails.
                path = LdtdStorage.getFilePath(infoItem);
                // The listener never asks for cancellation and ignores progress, so the download
                // cannot be cancelled from here.
                BaseResponse result = sessionMgr.getConnector().downloadFile(infoItem.getUri(), path, new ProgressListener() {
                    @Override
                    public boolean isCancelled() {
                        return false;
                    }

                    @Override
                    public void onProgress(long soFarBytes, long totalBytes) {
                    }
                });

                // A null result throws on this line and lands in the catch below.
                AppLog.info("DownloadDrvingTrackDataFileTask", "onProcess download finish path:" + path + " return:" + result.getResultStatus());
                if (result.getResultStatus() == BaseResponse.Result.Result_OK) {
                    passToPipeline(true, path, pipelineManager);
                } else {
                    passToPipeline(false, path, pipelineManager);
                }
            } catch (Exception e) {
                // An exception shows a toast and passes the path on, flagged false.
                ToastUtil.showToastById(DrApplication.getInstance(), R.string.local_drving_track_load_faild);
                AppLog.warnWithTrace("DownloadDrvingTrackDataFileTask", "downLoadSelectionFiles ", e);
                passToPipeline(false, path, pipelineManager);
            }
            // The duration covers the whole download, including failure handling.
            AppLog.warn("DownloadDrvingTrackDataFileTask", "DownloadDrvingTrackDataFileTask onProcess end" +
                    " duration = " + (System.currentTimeMillis() - enterTime));
        }
    }
}
