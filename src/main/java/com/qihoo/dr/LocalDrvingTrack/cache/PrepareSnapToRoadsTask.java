/*
 * Splits a list of track points into snap-to-road query strings. Each query holds at most 100
 * getLatlng values joined by "|". Each query is passed downstream as a SnapToRoadsTaskParams,
 * numbered from 0. Points with an empty string are skipped.
 */
package com.qihoo.dr.LocalDrvingTrack.cache;

import android.text.TextUtils;

import com.qihoo.dr.LocalDrvingTrack.SnapToRoadsTaskFactory.SnapToRoadsTaskParams;
import com.qihoo.dr.pipeline.AbsTask;
import com.qihoo.dr.pipeline.PipelineManager;
import com.qihoo.dr.pojo.LDTDLine;
import com.qihoo.dr.utils.AppLog;

import java.util.List;

/**
 * 每次请求最多100个点
 */
public class PrepareSnapToRoadsTask extends AbsTask {

    @Override
    public void execute(Object in, PipelineManager pipelineManager) {
        if (in == null || pipelineManager == null) {
            return;
        }
        try {
            List<LDTDLine> points = (List<LDTDLine>) in;
            if (points == null || points.size() <= 0) {
                return;
            }

            int limit = 100;
            StringBuilder sb = null;
            int index = 0;
            String query;
            int offset = 0;
            // Consecutive batches share one point: after a batch fills, i is stepped back, so the
            // point that closed it also opens the next. With 250 valid points this gives batch 0 =
            // points 0–99, batch 1 = 99–198 and batch 2 = 198–249.
            for (int i = 0; i < points.size(); i++) {
                try {
                    query = points.get(i).getLatlng();
                    if (!TextUtils.isEmpty(query)) {
                        if (sb == null) {
                            sb = new StringBuilder();
                        } else {
                            sb.append("|");
                        }

                        sb.append(query);
                        offset++;

                        // offset counts the points in the current batch and resets to 0 whenever a
                        // batch is sent.
                        if (offset >= limit) {
                            if (sb != null) {
                                try {
                                    SnapToRoadsTaskParams taskParams = new SnapToRoadsTaskParams();
                                    taskParams.index = index;
                                    taskParams.query = sb.toString();
                                    passToPipeline(true, taskParams, pipelineManager);

                                    i--;
                                    sb = null;
                                    index++;
                                } catch (Throwable th) {
                                    AppLog.warnWithTrace("PrepareSnapToRoadsTask", "getSnapToRoads", th);
                                }
                            }

                            offset = 0;
                        }
                    }
                } catch (Throwable th) {
                    // A failure on one point is logged, and the loop continues with the next.
                    AppLog.warnWithTrace("PrepareSnapToRoadsTask", "getSnapToRoads", th);
                }
            }


            // The leftover partial batch, if any, is sent with the next index.
            if (sb != null) {
                query = sb.toString();
                if (!TextUtils.isEmpty(query)) {
                    SnapToRoadsTaskParams taskParams = new SnapToRoadsTaskParams();
                    taskParams.index = index;
                    taskParams.query = query;
                    passToPipeline(true, taskParams, pipelineManager);
                }
            }
        } catch (Throwable th) {
            AppLog.warnWithTrace("PrepareSnapToRoadsTask", "onProcess", th);
        }
    }
}
