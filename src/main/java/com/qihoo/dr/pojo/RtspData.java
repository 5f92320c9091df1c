/*
 * Data holder with a msg carrying gps and gyro readings of the VideoMaskData types, plus a numeric
 * rval.
 */
package com.qihoo.dr.pojo;

import com.qihoo.dr.pojo.JavaBean.VideoMaskData;

public class RtspData {

    @SuppressWarnings("WeakerAccess")
    public static class Msg {
        public VideoMaskData.Gps gps;
        public VideoMaskData.Gyro gyro;
    }

    @SuppressWarnings("WeakerAccess")
    public Msg msg;
    public long rval;
}
