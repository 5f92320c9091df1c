/*
 * Holds what a map marker for one emergency video needs: the video, its coordinates, a bitmap and
 * a marker index, plus a string key built from the coordinates.
 */
package com.qihoo.dr.pojo;

import android.graphics.Bitmap;
import android.text.TextUtils;

/**
 * 行车轨迹详情，一个紧急视频在地图的Marker显示的数据信息
 */
public class LDTEmergencyVideoInfo {
    public Video video;
    public double lat;
    public double lng;
    public Bitmap bitmap;
    // 标记Marker的位置,-1为此值还没有设置
    public int index = -1;
    private String lanlngKey;

    public String getLatLngKey() {
        // Built once and cached; lat 31.2 and lng 121.5 give "31.2_121.5", and later changes to
        // lat or lng do not update it.
        if (TextUtils.isEmpty(lanlngKey)) {
            lanlngKey = String.valueOf(lat) + "_" + String.valueOf(lng);
        }
        return lanlngKey;
    }

    @Override
    public String toString() {
        return "LDTEmergencyVideoInfo{" +
                "video=" + video +
                ", lat=" + lat +
                ", lng=" + lng +
                ", bitmap=" + bitmap +
                ", index=" + index +
                ", lanlngKey='" + lanlngKey + '\'' +
                '}';
    }
}
