/*
 * Base response holding a numeric return code and an error message, extended by DeleteShareResult.
 */
package com.qihoo.dr.community.pojo.JavaBean;

/**
 * 新接口返回实体类
 */
public class BaseResponseNew {
    public int retcode;
    public String errmsg;
}
