/*
 * Reads a downloaded track file that holds one JSON LDTDLine per line and splits it into trips. A
 * line for which isFirstLine is true starts a new LDTItem and closes the current one; other lines
 * become points of the current item. Lines before the first such start line are ignored. Each
 * closed item is finished and kept only if adjustStartEndPoint succeeds, with its path moved to
 * cache where possible. The collected list is passed downstream once, at the end.
 */
package com.qihoo.dr.LocalDrvingTrack.cache;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.qihoo.drive.DrApplication;
import com.qihoo.drive.R;
import com.qihoo.dr.pipeline.AbsTask;
import com.qihoo.dr.pipeline.PipelineManager;
import com.qihoo.dr.pojo.LDTDLine;
import com.qihoo.dr.pojo.LDTItem;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.ToastUtil;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Description: 这里会切割多个行程
 */
public class ParseLocalDrvingTrackDataTask extends AbsTask {
    @Override
    public void execute(Object in, PipelineManager pipelineManager) {
        if (in == null || !(in instanceof String) || pipelineManager == null) {
            return;
        }
        String path = (String) in;

        AppLog.warn("ParseLocalDrvingTrackDataTask", "ParseLocalDrvingTrackDataTask onProcess start");
        long enterTime = System.currentTimeMillis();
        InputStreamReader inputStreamReader = null;
        BufferedReader reader = null;
        LDTItem item = null;
        try {
            // An unreadable file ends in the outer catch with a toast, and nothing is passed
            // downstream.
            inputStreamReader = new InputStreamReader(new FileInputStream(path), "UTF8");
            reader = new BufferedReader(inputStreamReader);
            String lineStr = "";
            List<LDTItem> items = new ArrayList<LDTItem>();
            while (true) {
                lineStr = reader.readLine();

                // End of file (null) and an empty line both end parsing, so any lines after a
                // blank one are never read.
                if (TextUtils.isEmpty(lineStr)) {//在末尾添加一个
                    if (item != null &&
                            !items.contains(item)) {
                        //收掉最后一个点
                        item.genEndData();
                        // Items whose start and end points cannot be adjusted are dropped;
                        // cleanPath runs only after savePath2Cache succeeds, so an unsaved path
                        // stays on the item.
                        if (item.adjustStartEndPoint()) {
                            if (item.savePath2Cache()) {
                                item.cleanPath();
                            }

                            items.add(item);
                        }
                    }

                    passToPipeline(true, items, pipelineManager);
                    break;
                }

                try {
                    LDTDLine line = new Gson().fromJson(lineStr, LDTDLine.class);
                    if (item == null) {
                        //第一个切割点
                        if (line.isFirstLine()) {
                            AppLog.warn("ParseLocalDrvingTrackDataTask", "onProcess isFirstLine lineStr = " + lineStr);

                            item = createItem(line);
                        }
                    } else {
                        //第一个切割点之后，出现的切割点
                        if (line.isFirstLine()) {
                            AppLog.warn("ParseLocalDrvingTrackDataTask", "onProcess isFirstLine lineStr = " + lineStr);

                            //收掉一个点
                            item.genEndData();
                            if (item.adjustStartEndPoint()) {
                                if (item.savePath2Cache()) {
                                    item.cleanPath();//内存只保留精华数据
                                }
                                items.add(item);
                            }

                            //新开一个对象
                            item = createItem(line);
                        } else {
                            //points
                            item.addPoint(line);
                        }
                    }
                } catch (Throwable th) {
                    // A line that fails to parse is logged and skipped, and parsing continues with
                    // the next line.
                    AppLog.warnWithTrace("ParseLocalDrvingTrackDataTask", "onProcess fromJson", th);
                }
            }

        } catch (Throwable th) {
            ToastUtil.showToastById(DrApplication.getInstance(), R.string.local_drving_track_load_faild);
            AppLog.warnWithTrace("ParseLocalDrvingTrackDataTask", "onProcess", th);

        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (inputStreamReader != null) {
                    inputStreamReader.close();
                }
            } catch (Throwable th2) {
                AppLog.warnWithTrace("ParseLocalDrvingTrackDataTask", "onProcess", th2);
            }
        }
        AppLog.warn("ParseLocalDrvingTrackDataTask", "ParseLocalDrvingTrackDataTask onProcess end" +
                " duration = " + (System.currentTimeMillis() - enterTime));
    }

    /**
     * The start line is kept as the trip's first path point as well as supplying its start time
     * and coordinates.
     */
    private LDTItem createItem(LDTDLine line) {
        LDTItem instance = LDTItem.instance();

        instance.startTime = line.tCustom;
        instance.startLat = line.a;
        instance.startLng = line.o;
        instance.addPoint(line);

        return instance;
    }
}
