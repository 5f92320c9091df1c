/*
 * Response carrying an error number, a message and a single URL inside Data.
 */
package com.qihoo.dr.community.pojo.JavaBean;

public class QuickVideoUrl {

    public int errno;
    public String errmsg;
    public Data data;

    public class Data {
        public String url;
    }
}
