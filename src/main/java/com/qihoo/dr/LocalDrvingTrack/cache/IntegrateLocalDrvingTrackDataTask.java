/*
 * Merges parsed track lists into one LDTDParseResult and passes it on, newest track first. The
 * result is an instance field, so each call adds to the tracks from earlier calls, re-sorts the
 * whole list and forwards the same object again.
 */
package com.qihoo.dr.LocalDrvingTrack.cache;

import com.qihoo.drive.DrApplication;
import com.qihoo.drive.R;
import com.qihoo.dr.pipeline.AbsTask;
import com.qihoo.dr.pipeline.PipelineManager;
import com.qihoo.dr.pojo.LDTDParseResult;
import com.qihoo.dr.pojo.LDTItem;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.ToastUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class IntegrateLocalDrvingTrackDataTask extends AbsTask {

    private LDTDParseResult result = new LDTDParseResult();

    @Override
    public void execute(Object in, PipelineManager pipelineManager) {
        if (in == null || pipelineManager == null) {
            return;
        }

        try {
            // An unchecked cast; input that is not a List fails here, shows a toast and forwards
            // nothing.
            List<LDTItem> tracks = (List<LDTItem>) in;
            if(tracks != null && tracks.size() > 0){
                result.addAll(tracks);
                sortList();
            }

            // Forwarded even when this call added no tracks.
            passToPipeline(true, result, pipelineManager);
        } catch (Throwable th) {
            ToastUtil.showToastById(DrApplication.getInstance(), R.string.local_drving_track_load_faild);
            AppLog.warnWithTrace("IntegrateLocalDrvingTrackDataTask", "onProcess", th);
        }
    }


    private void sortList() {
        // e.g. start times 100, 300 and 200 sort as 300, 200, 100.
        Collections.sort(result.mLDTList, new Comparator() {
            public int compare(Object o1, Object o2) {
                LDTItem t1 = (LDTItem) o1;
                LDTItem t2 = (LDTItem) o2;
                return compareByStartTime(t1, t2);
            }

            public int compareByStartTime(LDTItem t1, LDTItem t2) {
                if (t1 != null && t2 != null) {
                    // A later startTime sorts first. Null items sort after all non-null items.
                    return (t1.startTime > t2.startTime) ? -1 : ((t1.startTime < t2.startTime) ? 1 : 0);
                }
                // Reached only when at least one of the two items is null.
                return t1 == t2 ? 0 : (t1 == null ? 1 : -1);
            }
        });
    }
}
