/*
 * Wraps one PhotoDetail with a return code and an error message.
 */
package com.qihoo.dr.community.pojo.JavaBean;

public class PhotoDetailPage {
    public String errmsg;
    public int retcode;
    public PhotoDetail data;
}
