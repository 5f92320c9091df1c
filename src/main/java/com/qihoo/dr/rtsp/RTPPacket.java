package com.qihoo.dr.rtsp;

/**
 * RTP 数据包协议封装
 */
public class RTPPacket {

    /**
     * 数据载荷类型
     */
    private byte pt;
    /**
     * Seq
     */
    private short seqNumber;
    /**
     * timeStamp
     */
    private long timeStamp;
    /**
     * ssrc
     */
    private long ssrc;
    /**
     * data
     */
    private byte[] payload = null;

    public byte getPT() {
        return pt;
    }

    /**
     * The short is masked to its low 16 bits, so sequence numbers above 32767 come back as their
     * unsigned value; 0xFFFF reads as 65535.
     */
    public int getSeqNumber() {
        return seqNumber & 0xFFFF;
    }

    /**
     * RTP timestamps and SSRC are unsigned 32-bit values, so a long holds them without turning
     * negative.
     */
    public long getTimeStamp() {
        return timeStamp;
    }

    public long getSsrc() {
        return ssrc;
    }

    public byte[] getPayload() {
        return payload;
    }

    public void setPT(byte pt) {
        this.pt = pt;
    }

    public void setSeqNumber(short seqNumber) {
        this.seqNumber = seqNumber;
    }


    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setSsrc(long ssrc) {
        this.ssrc = ssrc;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

}
