/*
 * Starts loading tracks from the camera. It clears the local track directory, asks the connected
 * camera for its "gpsinfo" file list, and passes each file with a non-empty URI downstream. A
 * missing camera, a failed listing or an exception aborts the pipeline, with a toast where a
 * message is available. An empty list finishes this task instead.
 */
package com.qihoo.dr.LocalDrvingTrack.cache;

import android.text.TextUtils;

import com.qihoo.drive.BanmaClient;
import com.qihoo.drive.DisplayStrings;
import com.qihoo.drive.DrApplication;
import com.qihoo.dr.LocalDrvingTrack.LdtdStorage;
import com.qihoo.drive.R;
import com.qihoo.dr.connector.CameraConnector;
import com.qihoo.dr.pipeline.AbsTask;
import com.qihoo.dr.pipeline.PipelineManager;
import com.qihoo.dr.pojo.BaseResponse;
import com.qihoo.dr.pojo.File;
import com.qihoo.dr.pojo.FileResponse;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.ToastUtil;

import java.util.List;

public class GetLocalDrvingTrackDataFileListTask extends AbsTask {
    @Override
    public void execute(Object in, PipelineManager pipelineManager) {
        if (pipelineManager == null) {
            return;
        }
        BanmaClient sessionMgr = DrApplication.getInstance().getCameraSession();
        if (sessionMgr == null || !sessionMgr.isConnected()) {
            ToastUtil.showToastById(DrApplication.getInstance(), R.string.ID_not_connect_camera_yet);
            pipelineManager.onPipelineAborted();
            return;
        }

        AppLog.warn("GetLocalDrvingTrackDataFileListTask", "GetLocalDrvingTrackDataFileListTask onProcess start");
        long enterTime = System.currentTimeMillis();
        try {
            // Runs before the listing, so a listing that then fails still leaves the directory
            // cleared.
            LdtdStorage.clearDir();
            CameraConnector connector = sessionMgr.getConnector();
            // Only this one request is made, with 0 and 10 as its last arguments; no further pages
            // are fetched.
            FileResponse fileInfo = connector.listFiles("gpsinfo", null, 0, 10);
            AppLog.info("GetLocalDrvingTrackDataFileListTask", "fileInfo=" + fileInfo);
            if (fileInfo == null || fileInfo.getResultStatus() != BaseResponse.Result.Result_OK) {
                // A null response passes a null error code; the toast is skipped when the id is
                // not positive or maps to error_unknown.
                int errorResId = DisplayStrings.getErrorResId(null != fileInfo ? fileInfo.getErrorCode() : null);
                if (errorResId > 0 && errorResId != R.string.error_unknown) {
                    ToastUtil.showToastById(DrApplication.getInstance(), errorResId);
                }
                pipelineManager.onPipelineAborted();
                return;
            }
            List<File> fileList = fileInfo.getFileList();
            if (fileList == null || fileList.size() <= 0) {
                pipelineManager.onTaskFinished(this);
                return;
            }
            for (File file : fileList) {
                // Files that are null or have an empty URI are skipped silently.
                if (file != null && !TextUtils.isEmpty(file.getUri())) {
                    passToPipeline(true, file, pipelineManager);
                }
            }
        } catch (Throwable th) {
            AppLog.warnWithTrace("GetLocalDrvingTrackDataFileListTask", "onProcess", th);
            ToastUtil.showToastById(DrApplication.getInstance(), R.string.local_drving_track_load_faild);
            pipelineManager.onPipelineAborted();
        }
        // The early returns skip this log, while the catch path still reaches it.
        AppLog.warn("GetLocalDrvingTrackDataFileListTask", "GetLocalDrvingTrackDataFileListTask onProcess end" +
                " duration = " + (System.currentTimeMillis() - enterTime));
    }
}
