package com.qihoo.dr.community.pojo.JavaBean;

/**
 * What is sent to give a gift to a share: the type, the share and its owner, the gift and how
 * many.
 */
public class GiveGiftParam {
    public String type;
    public String share_id;
    public String share_qid;
    public String gift_id;
    public int num;

    public GiveGiftParam(String type, String share_id, String share_qid, String gift_id, int num) {
        this.type = type;
        this.share_id = share_id;
        this.share_qid = share_qid;
        this.gift_id = gift_id;
        this.num = num;
    }
}
