/*
 * A mutable holder of ten string fields, each with a getter and setter and no checks. Every field
 * stays null until it is set, and each accepts any value, including null.
 */
package com.qihoo.livecloud.tools;

/**
 * The identity a video-cloud service call carries: channel, user, version, business, session,
 * machine, network, device serial, signature and time.
 */
public class LiveCloudConfig {
    private String cid;
    private String uid;
    private String ver;
    private String bid;
    private String sid;
    private String mid;
    private String net;
    private String sn;
    /**
     * Nothing here computes sign or checks it against ts. Both are kept exactly as given.
     */
    private String sign;
    private String ts;

    /**
     * The accessors neither copy nor validate, so a caller gets back exactly the reference that
     * was last stored.
     */
    public String getCid() { return cid; }
    public void setCid(String cid) { this.cid = cid; }
    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
    public String getVer() { return ver; }
    public void setVer(String ver) { this.ver = ver; }
    public String getBid() { return bid; }
    public void setBid(String bid) { this.bid = bid; }
    public String getSid() { return sid; }
    public void setSid(String sid) { this.sid = sid; }
    public String getMid() { return mid; }
    public void setMid(String mid) { this.mid = mid; }
    public String getNet() { return net; }
    public void setNet(String net) { this.net = net; }
    public String getSn() { return sn; }
    public void setSn(String sn) { this.sn = sn; }
    public String getSign() { return sign; }
    public void setSign(String sign) { this.sign = sign; }
    public String getTs() { return ts; }
    public void setTs(String ts) { this.ts = ts; }
}
