/*
 * Pages through the car's emergency video list, passing each non-empty page downstream as a
 * VideoInfo, then reports the task finished. Each request continues from the ID of the last video
 * on the previous page. Paging stops when the running count reaches the reported total, or when a
 * page is missing, fails, is empty or ends with a video that has no ID.
 */
package com.qihoo.dr.LocalDrvingTrack.cache;

import android.text.TextUtils;

import com.qihoo.dr.DualNetwork.IBaseNetServiceBinder;
import com.qihoo.dr.pipeline.AbsTask;
import com.qihoo.dr.pipeline.PipelineManager;
import com.qihoo.dr.pojo.BaseResponse;
import com.qihoo.dr.pojo.VideoInfo;
import com.qihoo.dr.utils.AppLog;

public class GetEmergencyVideoListTask extends AbsTask {

    private IBaseNetServiceBinder network;

    public GetEmergencyVideoListTask(IBaseNetServiceBinder n) {
        this.network = n;
    }

    @Override
    public void execute(Object in, PipelineManager pipelineManager) {
        if (pipelineManager == null) {
            return;
        }

        try {
            String startId = null;
            int count = 0;
            VideoInfo video;

            do {
                AppLog.warn("GetEmergencyVideoListTask", "onProcess start startId = " + startId + " count = " + count);

                long enterTime = System.currentTimeMillis();
                // The first request uses a null startId and later ones use the last ID seen; the
                // arguments 0 and 10 are the same on every page.
                video = network.getCarEmergencyVideoList(startId, 0, 10);
                AppLog.warn("GetEmergencyVideoListTask", "onProcess getCarEmergencyVideoList end" +
                        " duration = " + (System.currentTimeMillis() - enterTime));
                AppLog.warn("GetEmergencyVideoListTask", "onProcess videoInfo = " + video);

                if (video != null && video.getResultStatus() == BaseResponse.Result.Result_OK && video.getTotalVideo() > 0 &&
                        video.getVideoList() != null && video.getVideoList().size() > 0) {
                    count += video.getVideoList().size();

                    // A page whose last ID is empty stops paging and is not itself passed
                    // downstream.
                    startId = video.getVideoList().get(video.getVideoList().size() - 1).getID();
                    if (TextUtils.isEmpty(startId)) {
                        break;
                    } else {
                        passToPipeline(true, video, pipelineManager);
                    }
                } else {
                    break;
                }
            } while (count < video.getTotalVideo());
            pipelineManager.onTaskFinished(this);
        } catch (Throwable th) {
            AppLog.warnWithTrace("GetEmergencyVideoListTask", "onProcess", th);
            // An exception, including one from a null network, also reports this task finished.
            pipelineManager.onTaskFinished(this);
        }
    }
}
