/*
 * Represents one local driving track: start and end times in seconds, start and end coordinates
 * and addresses, and a path of LDTDLine points spaced INTERVAL seconds apart. Points arrive
 * through addPoint; genEndData then derives the end point and time from the path, and
 * adjustStartEndPoint replaces invalid endpoints with the nearest valid path points.
 * savePath2Cache writes the path as JSON and records the file in pathFile, loadPathFromCache reads
 * it back, and cleanPath releases it. Address lookups are matched through TaskParams tagged "1"
 * for start and "2" for end, and display strings and the start date are computed lazily and
 * cached.
 */
package com.qihoo.dr.pojo;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo.drive.DrApplication;
import com.qihoo.dr.LocalDrvingTrack.LdtdStorage;
import com.qihoo.dr.LocalDrvingTrack.LocalDrvingTrackListTaskQueue;
import com.qihoo.dr.LocalDrvingTrack.LocalDrvingTrackUtils;
import com.qihoo.drive.R;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.FileUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.LocalDate;

/**
 * 功能:本地行车轨迹列表item实体对象
 **/
public class LDTItem implements Serializable {
    private static final String TAG = "LDTItem";
    public long startTime; // 开始时间(单位:秒)
    public long endTime; // 结束时间（单位:秒）
    // 开始点纬度座标值，经过调整，设置为第一个有有效座标值的点座标
    public double startLat;
    // 开始点经度座标值，经过调整，设置为第一个有有效座标值的点座标
    public double startLng;

    //结束座标值，这里直接取第最后有效一个座标点作为结束点的座标
    public double endLat;
    public double endLng;

    public String pathFile; //该item轨迹点序列化路径
    public String startAddr;
    public String endAddr;

    public List<LDTDLine> pathRectify; // 轨迹校正后详细信息
    public float distance; // 路程
    public float speed;

    public String mDuraiontDisplay; //持续时间显示
    public String mStartEndTimeDisplay; //开始结束时间显示

    /**
     * Filled by getStartLocalDate and never reset, so it reflects startTime as it was at the first
     * call.
     */
    private LocalDate mStartLocalDate;

    public int mPos; //列表中的原始位置

    public List<LDTDLine> path; //轨迹线(用完后，必须要clean)

    /**
     * Seconds between consecutive path points; genEndData relies on it to derive endTime.
     */
    private static final long INTERVAL = 5;

    public boolean setRequestResult(int pos, LocalDrvingTrackListTaskQueue.TaskParams mParams,
                                    String addr) {
        // Null params or a null address leave the item unchanged; a result is stored only when the
        // params match this item's start or end lookup for the same position.
        if (mParams == null || addr == null) {
            return false;
        }

        if (mParams.isSameTask(getStartAddrTaskParams(pos))) {
            startAddr = addr;
            return true;
        } else if (mParams.isSameTask(getEndAddrTaskParams(pos))) {
            endAddr = addr;
            return true;
        }
        return false;
    }

    public LocalDrvingTrackListTaskQueue.TaskParams getStartAddrTaskParams(int pos) {
        // "1" marks the start lookup and "2" the end lookup; coordinates are passed as
        // String.valueOf text, e.g. 39.9 becomes "39.9".
        return new LocalDrvingTrackListTaskQueue.TaskParams(pos, "1", String.valueOf(startLat), String.valueOf(startLng));
    }

    public LocalDrvingTrackListTaskQueue.TaskParams getEndAddrTaskParams(int pos) {
        return new LocalDrvingTrackListTaskQueue.TaskParams(pos, "2", String.valueOf(endLat), String.valueOf(endLng));
    }

    public boolean loadPathFromCache() {
        try {
            Gson gson = new Gson();
            // Any throwable while reading or parsing is logged and false is returned, with path
            // left as it was.
            String json = FileUtil.readFileToString(pathFile);
            path = gson.fromJson(json, new TypeToken<List<LDTDLine>>() {
            }.getType());
            return true;
        } catch (Throwable e) {
            AppLog.warnWithTrace(TAG, "loadPathFromCache", e);
        }
        return false;
    }

    public boolean savePath2Cache() {
        AppLog.warn(TAG, "savePath2Cache startTime = " + startTime);
        try {
            // The name combines startTime with the current milliseconds, so repeated saves produce
            // distinct files; pathFile is replaced before the write, so after a failed write it
            // still names the new file.
            this.pathFile = LdtdStorage.getFilePath(String.valueOf(startTime) + "_" + System.currentTimeMillis());
            FileUtil.deleteFile(this.pathFile);
            Gson gson = new Gson();
            String json = gson.toJson(this.path);
            FileUtil.writeBytesToFile(this.pathFile, json.getBytes());
            return true;
        } catch (Throwable e) {
            AppLog.warnWithTrace(TAG, "savePath2Cache", e);
        }
        return false;
    }

    public void cleanPath() {
        AppLog.warn(TAG, "cleanPath startTime = " + startTime);
        // clear() empties the list object itself, so any other reference to the same list also
        // sees it empty.
        if (path != null) {
            path.clear();
            path = null;
        }
    }

    /**
     * 增加点数据
     */
    public void addPoint(LDTDLine item) {
        if (path == null) {
            path = new ArrayList<>();
        }
        path.add(item);
    }

    //生成结束点数据
    public void genEndData() {
        if (path != null && path.size() > 0) {
            // The last point is taken even if its coordinates are invalid; adjustStartEndPoint
            // later swaps in a valid one. A null last element leaves the end data unchanged.
            LDTDLine item = this.path.get(this.path.size() - 1);
            if (item == null) {
                return;
            }
            this.endLat = item.a;
            this.endLng = item.o;
            // For example, 121 points starting at 1000 give 1000 + 120 * 5 = 1600.
            this.endTime = this.startTime + (this.path.size() - 1) * LDTItem.INTERVAL;
        }
    }

    //调整开始和结束的点
    public boolean adjustStartEndPoint() {
        if (path != null && path.size() > 0) {
            //开始点无效时取第一个有效的点
            boolean isValid = true;
            // Scans forward for the first valid point; if none is found the start stays invalid
            // and the end is not searched either.
            if (!CommonUtils.isValidLatLng(this.startLat, this.startLng)) {
                isValid = false;
                for (int i = 0; i < path.size(); i++) {
                    LDTDLine item = path.get(i);
                    if (item != null && !item.isInvalid()) {
                        startLat = item.a;
                        startLng = item.o;
                        isValid = true;
                        break;
                    }
                }
            }

            if (isValid) {
                //结束点无效时取最后一个有效的点
                if (!CommonUtils.isValidLatLng(endLat, endLng)) {
                    // Scans backward so the end becomes the last valid point.
                    for (int i = path.size() - 1; i >= 0; i--) {
                        LDTDLine item = path.get(i);
                        if (item != null && !item.isInvalid()) {
                            endLat = item.a;
                            endLng = item.o;
                            break;
                        }
                    }
                }
            }
        }

        //当开始点和结束点都无效，则最终需要校正的点就无效了
        if (!CommonUtils.isValidLatLng(startLat, startLng) && !CommonUtils.isValidLatLng(endLat, endLng)) {
            return false;
        }
        return true;
    }

    public long getInterval() {
        return INTERVAL;
    }

    public long getHeaderId() {
        long ret = 0;
        try {
            // Joda's LocalDate prints as yyyy-MM-dd, so every track that starts on the same day
            // gets the same header id; a failure yields 0.
            String headerId = this.getStartLocalDate().toString();
            ret = headerId.hashCode();
        } catch (Throwable e) {
            AppLog.warnWithTrace(TAG, "getHeaderId", e);
        }
        return ret;
    }

    public String getDateDayStr() {
        // Converts seconds to milliseconds with a long multiply so large values don't overflow
        // int.
        long areaStartTimeMS = this.startTime * 1000l;
        return LocalDrvingTrackUtils.formatDateTime(areaStartTimeMS);
    }

    public boolean isWithin(long time) {
        // Both bounds are inclusive, and time must be in seconds like startTime and endTime.
        if (time < this.startTime || time > this.endTime) {
            return false;
        }
        return true;
    }

    public String getDurationList() {
        // Cached after the first call, so later changes to the times are not reflected.
        if (TextUtils.isEmpty(mDuraiontDisplay)) {
            mDuraiontDisplay = getDuration(false);
        }
        return mDuraiontDisplay;
    }

    public String getDuration(boolean isDetail) {
        // Counts minute boundaries crossed rather than elapsed time: start 119 and end 121 give 2
        // - 1 = 1, while start 60 and end 119 give 0, which is raised to 1.
        long duration = this.endTime / 60 - this.startTime / 60;
        if (duration <= 0) {
            duration = 1;
        }
        return getDurationDisplay((int) duration, isDetail);
    }

    public static String getDurationDisplay(int minutes, boolean isDetail) {
        String durationDisplay;
        try {
            int hour = 0;
            int minute = 0;

            // For example, 125 gives hour 2 and minute 5 (hours-and-minutes format), 120 gives
            // hour 2 and minute 0 (hours-only format), and 45 gives the minutes-only format.
            if (minutes >= 60) {
                hour = minutes / 60;
                minute = minutes % 60;
            } else {
                minute = minutes;
            }

            // Zero or negative input has hour 0 and minute at most 0, so it is shown as 1 minute.
            if (hour <= 0 && minute <= 0) {
                minute = 1;
            }

            if (hour > 0) {
                if (minute <= 0) {
                    if (isDetail) {
                        durationDisplay = DrApplication.getInstance().getString(R.string.local_detail_drving_track_dration_3, hour);
                    } else {
                        durationDisplay = DrApplication.getInstance().getString(R.string.local_list_drving_track_dration_3, hour);
                    }
                } else {
                    if (isDetail) {
                        durationDisplay = DrApplication.getInstance().getString(R.string.local_detail_drving_track_dration_1, hour, minute);
                    } else {
                        durationDisplay = DrApplication.getInstance().getString(R.string.local_list_drving_track_dration_1, hour, minute);
                    }
                }
            } else {
                if (isDetail) {
                    durationDisplay = DrApplication.getInstance().getString(R.string.local_detail_drving_track_dration_2, minute);
                } else {
                    durationDisplay = DrApplication.getInstance().getString(R.string.local_list_drving_track_dration_2, minute);
                }
            }
        } catch (Throwable e) {
            // On any failure falls back to the minutes-only format with the raw minute count.
            AppLog.error(TAG, "getDurationDisplay");
            if (isDetail) {
                durationDisplay = DrApplication.getInstance().getString(R.string.local_detail_drving_track_dration_2, minutes);
            } else {
                durationDisplay = DrApplication.getInstance().getString(R.string.local_list_drving_track_dration_2, minutes);
            }
        }
        return durationDisplay;
    }

    public String getStartEndTime() {
        // Cached as "HH:mm - HH:mm" from the second-based times converted to milliseconds.
        if (TextUtils.isEmpty(mStartEndTimeDisplay)) {
            String startTimeStr = CommonUtils.formatDate(new Date(startTime * 1000), "HH:mm");
            String endTimeStr = CommonUtils.formatDate(new Date(endTime * 1000), "HH:mm");

            mStartEndTimeDisplay = startTimeStr + " - " + endTimeStr;
        }
        return mStartEndTimeDisplay;
    }

    public LocalDate getStartLocalDate() {
        if (mStartLocalDate == null) {
            // Built from milliseconds in the default time zone; this date drives getHeaderId and
            // the month index in LDTDParseResult.
            mStartLocalDate = new LocalDate(startTime * 1000);
        }
        return mStartLocalDate;
    }

    // 从path中获取有效的（经纬度有效）值
    public List<LDTDLine> getValidPath() {
        List<LDTDLine> result = null;
        // Returns null when path is null, otherwise a new list with only the points that have
        // valid coordinates; it assumes path holds no null elements.
        if (this.path != null) {
            result = new ArrayList<>();
            for (int i = 0; i < this.path.size(); i++) {
                LDTDLine item = this.path.get(i);
                if (!item.isInvalid()) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    public static LDTItem instance() {
        LDTItem item = new LDTItem();
        // Starts with an empty path so points can be added and counted right away.
        item.path = new ArrayList<>();
        return item;
    }

    @Override
    public String toString() {
        return "LDTItem{" +
                "startTime=" + startTime +
                ", endTime=" + endTime +
                ", startLat=" + startLat +
                ", startLng=" + startLng +
                ", endLat=" + endLat +
                ", endLng=" + endLng +
                ", pathFile='" + pathFile + '\'' +
                ", startAddr='" + startAddr + '\'' +
                ", endAddr='" + endAddr + '\'' +
                ", pathRectify=" + pathRectify +
                ", distance=" + distance +
                ", speed=" + speed +
                ", mDuraiontDisplay='" + mDuraiontDisplay + '\'' +
                ", mStartEndTimeDisplay='" + mStartEndTimeDisplay + '\'' +
                ", mStartLocalDate=" + mStartLocalDate +
                ", mPos=" + mPos +
                ", path=" + path +
                '}';
    }
}
