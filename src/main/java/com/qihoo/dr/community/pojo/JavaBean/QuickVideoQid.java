/*
 * Response carrying an error number, a message and the quick video qid inside Data.
 */
package com.qihoo.dr.community.pojo.JavaBean;

public class QuickVideoQid {

    public int errno;
    public String errmsg;
    public Data data;

    public class Data {
        public String qid;//快速视频的qid
    }
}
