/*
 * Scans one page of emergency videos against a single track: each video whose time falls within
 * the track is passed downstream, and the first video older than the track's start ends the scan
 * with a rollback.
 */
package com.qihoo.dr.LocalDrvingTrack.cache;

import com.qihoo.dr.pipeline.AbsTask;
import com.qihoo.dr.pipeline.PipelineManager;
import com.qihoo.dr.pojo.LDTItem;
import com.qihoo.dr.pojo.Video;
import com.qihoo.dr.pojo.VideoInfo;
import com.qihoo.dr.utils.AppLog;

public class CheckEmergencyVideoInTrackTask extends AbsTask {

    private LDTItem track;

    public CheckEmergencyVideoInTrackTask(LDTItem track) {
        this.track = track;
    }

    @Override
    public void execute(Object in, PipelineManager pipelineManager) {
        if (in == null || !(in instanceof VideoInfo) || pipelineManager == null || track == null) {
            return;
        }

        try {
            VideoInfo videoInfo = (VideoInfo) in;
            if (videoInfo.getVideoList() == null || videoInfo.getVideoList().size() <= 0) {
                return;
            }

            for (int i = 0; i < videoInfo.getVideoList().size(); i++) {
                Video video = videoInfo.getVideoList().get(i);

                // Videos after the track's end match neither branch and are skipped, so the scan
                // carries on past them.
                if (track.isWithin(video.getTimeSecond())) {
                    passToPipeline(true, video, pipelineManager);
                } else if (video.getTimeSecond() < track.startTime) {//其他轨迹里去找
                    pipelineManager.onTaskRollback(this);
                    break;
                }
            }
        } catch (Throwable th) {
            AppLog.error("CheckEmergencyVideoInTrackTask", "");
        }
    }
}
