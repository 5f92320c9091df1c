/*
 * Holds one media frame: a type letter, payload bytes, a declared length, and timestamps kept in
 * both long and BigInteger form. Setting the type also sets the video or audio flag that
 * FrameDataUtil and MyThreadAudio use to pick frames.
 */
package com.qihoo.dr.rtsp;

import java.math.BigInteger;

/**
 * Frame 封装
 */
public class FrameData {

    /**
     * I帧
     */
    public final static String VIDEO_I_FRAME = "I";
    /**
     * P帧
     */
    public final static String VIDEO_P_FRAME = "P";
    /**
     * B帧
     */
    public final static String VIDEO_B_FRAME = "B";

    /**
     * 帧类型
     */
    private String type;

    /**
     * 帧长度
     */
    private long len;

    /**
     * 数据
     */
    private byte[] data = null;

    /**
     * timeStamp
     */
    private long ts;

    /**
     * big timeStamp
     */
    private BigInteger bigTS;

    /**
     * NPT
     */
    private long npt;

    /**
     * BIG NPT
     */
    private BigInteger bigNpt;

    /**
     * is video
     */
    private boolean isVideo = false;

    /**
     * is audio
     */
    private boolean isAudio = false;

    public String getType() {
        return this.type;
    }

    /**
     * The length is stored apart from data, and nothing here checks it against data.length.
     */
    public long getLength() {
        return this.len;
    }

    public byte[] getData() {
        return this.data;
    }

    public long getTimeStamp() {
        return ts;
    }

    public BigInteger getBigTS() {
        return bigTS;
    }

    public long getNPT() {
        return npt;
    }

    public BigInteger getBigNPT() {
        return bigNpt;
    }

    /**
     * "I", "P" and "B" mark the frame as video and "A" marks it as audio; any other string sets
     * neither flag. The flags are set here and never cleared, so they reflect every type passed in
     * so far. A null type throws NullPointerException from the string switch.
     */
    public void setType(String type) {
        this.type = type;
        switch (type) {
            case VIDEO_I_FRAME:
            case VIDEO_P_FRAME:
            case VIDEO_B_FRAME:
                isVideo = true;
                break;
            case FrameData.AUDIO_FRAME:
                isAudio = true;
                break;
            default:
                break;
        }
    }

    /**
     * 音频帧
     */
    public final static String AUDIO_FRAME = "A";

    public void setLength(long length) {
        this.len = length;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setTimeStamp(long timeStamp) {
        this.ts = timeStamp;
    }

    public void setBigTS(BigInteger bigTimeStamp) {
        this.bigTS = bigTimeStamp;
    }

    public void setNPT(long npt) {
        this.npt = npt;
    }

    public void setBigNPT(BigInteger bigNpt) {
        this.bigNpt = bigNpt;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public boolean isAudio() {
        return isAudio;
    }
}
