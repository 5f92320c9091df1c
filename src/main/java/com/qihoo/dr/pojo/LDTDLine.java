/*
 * Represents one point of a driving track: latitude a, longitude o, a timestamp string t and its
 * parsed value tCustom in seconds. isFirstLine parses t on every call and treats a positive result
 * as the start of a track, while isInvalid and getLatlng depend on CommonUtils.isValidLatLng.
 */
package com.qihoo.dr.pojo;

import android.text.TextUtils;

import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 功能:轨迹详细数据
 **/
public class LDTDLine {
    private static final String TAG = "LDTDLine";
    public double a; // 纬度
    public double o; // 经度
    public String t; // 到经纬度时间
    public int originalIndex; // 轨迹分段在原轨迹中对应的值
    public long tCustom; //经纬度时间转换(单位:秒)

    //时间转换-->用于判断是否有效（0为非法数据）
    private void covertTime() {
        try {
            if (!TextUtils.isEmpty(t)) {
                // The pattern expects colon-separated fields like yyyy:MM:dd-HH:mm:ss and uses the
                // default locale and time zone; a string that fails to parse is logged, and
                // tCustom keeps its previous value.
                SimpleDateFormat f = new SimpleDateFormat("yyyy:MM:dd-HH:mm:ss", Locale.getDefault());
                Date dt = f.parse(this.t);
                this.tCustom = dt.getTime() / 1000;
            }
        } catch (Throwable e) {
            AppLog.warnWithTrace(TAG, "covertTime", e);
        }
    }

    //查看该数据是否为初始行
    public boolean isFirstLine() {
        // Parses on every call, so tCustom is refreshed as a side effect; an empty or unparsable t
        // leaves 0 on a new point and yields false.
        covertTime();
        if (this.tCustom > 0) {
            return true;
        }
        return false;
    }

    //判断该点数据是否有效
    public boolean isInvalid() {
        if (CommonUtils.isValidLatLng(a, o)) {
            return false;
        }
        return true;
    }

    //获取该点经纬度(ps:经纬度非法时返回空)
    public String getLatlng() {
        if (!isInvalid()) {
            // For example, a=39.9 and o=116.4 give "39.9,116.4".
            return a + "," + o;
        }
        return null;
    }

    @Override
    public String toString() {
        return "LDTDLine{" +
                "t='" + t + '\'' +
                ", a=" + a +
                ", o=" + o +
                ", originalIndex=" + originalIndex +
                ", tCustom=" + tCustom +
                '}';
    }
}
