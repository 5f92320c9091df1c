/*
 * Plain holder for the key, qid and sn strings, with no logic. Each field stays null until its
 * setter assigns it.
 */
package com.qihoo.seat.kidnetlib.httputils.parser;

public class KidSmartBindSuccessData {

    private String key;
    private String qid;
    private String sn;

    public String getKey() {
        return key;
    }

    public String getQid() {
        return qid;
    }

    public String getSn() {
        return sn;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setQid(String qid) {
        this.qid = qid;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }
}
