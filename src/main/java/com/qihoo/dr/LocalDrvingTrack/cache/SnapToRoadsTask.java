/*
 * Sends one batch query from PrepareSnapToRoadsTask to MapUtils.getSnapToRoads, with "true" as the
 * second argument. The returned points are forwarded in a SnapToRoadsTaskResult tagged with the
 * batch's index.
 */
package com.qihoo.dr.LocalDrvingTrack.cache;

import com.qihoo.dr.LocalDrvingTrack.SnapToRoadsTaskFactory.SnapToRoadsTaskParams;
import com.qihoo.dr.LocalDrvingTrack.SnapToRoadsTaskFactory.SnapToRoadsTaskResult;
import com.qihoo.dr.pipeline.AbsTask;
import com.qihoo.dr.pipeline.PipelineManager;
import com.qihoo.dr.pojo.LDTDLine;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.MapUtils;

import java.util.List;

public class SnapToRoadsTask extends AbsTask {

    @Override
    public void execute(Object in, PipelineManager pipelineManager) {
        if (in == null || !(in instanceof SnapToRoadsTaskParams) || pipelineManager == null) {
            return;
        }

        try {
            SnapToRoadsTaskParams params = (SnapToRoadsTaskParams) in;
            List<LDTDLine> result = MapUtils.getSnapToRoads(params.query, "true");
            // A null or empty result forwards nothing for this batch, so that index is absent from
            // the results passed on.
            if (result != null && result.size() > 0) {
                SnapToRoadsTaskResult r = new SnapToRoadsTaskResult();
                r.index = params.index;
                r.results = result;
                passToPipeline(true, r, pipelineManager);
            }
        } catch (Throwable th) {
            AppLog.warnWithTrace("SnapToRoadsTask", "onProcess", th);
        }
    }
}
