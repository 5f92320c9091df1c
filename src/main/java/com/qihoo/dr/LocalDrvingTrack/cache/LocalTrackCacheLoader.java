/*
 * Scans the local driving-track storage directory for files whose names end in ".TXT" and hands
 * each full path to the pipeline through passToPipeline, logging how long the scan took. Any
 * failure, including a missing directory, is caught, shown as a load-failure toast and logged.
 */
package com.qihoo.dr.LocalDrvingTrack.cache;

import android.text.TextUtils;

import com.qihoo.drive.DrApplication;
import com.qihoo.dr.LocalDrvingTrack.LdtdStorage;
import com.qihoo.drive.R;
import com.qihoo.dr.pipeline.AbsTask;
import com.qihoo.dr.pipeline.PipelineManager;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.ToastUtil;

import java.io.File;
import java.io.FilenameFilter;

public class LocalTrackCacheLoader extends AbsTask {

    @Override
    public void execute(Object input, PipelineManager pipelineManager) {

        // Without a pipeline manager there is nowhere to pass paths, so nothing is scanned.
        if (pipelineManager == null) {
            return;
        }
        AppLog.warn("TestLoadDrvingDataFromCacheTask", "TestLoadDrvingDataFromCacheTask onProcess start");
        long startTime = System.currentTimeMillis();
        try {
            File file = new File(LdtdStorage.getDir());
            String[] fileNames = file.list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {

                    // The suffix test is case-sensitive: "track.TXT" is taken, "track.txt" is
                    // skipped.
                    return !TextUtils.isEmpty(name) && name.endsWith(".TXT");
                }
            });
            // File.list returns null when the directory is absent or unreadable; the loop then
            // throws, and the catch below handles it.
            for (String fileName : fileNames) {
                AppLog.warn("TestLoadDrvingDataFromCacheTask", "onProcess path = " + LdtdStorage.getDir() + fileName);
                passToPipeline(true, LdtdStorage.getDir() + fileName, pipelineManager);
            }
        } catch (Exception e) {
            ToastUtil.showToastById(DrApplication.getInstance(), R.string.local_drving_track_load_faild);
            AppLog.warnWithTrace("TestLoadDrvingDataFromCacheTask", "TestLoadDrvingDataFromCacheTask ", e);
        }
        AppLog.warn("TestLoadDrvingDataFromCacheTask", "TestLoadDrvingDataFromCacheTask onProcess end duration = " + (System.currentTimeMillis() - startTime));
    }

}
