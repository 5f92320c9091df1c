/*
 * Common error code and message fields shared by the response classes extending it.
 */
package com.qihoo.dr.utils.pojo.JavaBean;

public class BaseResponseIot {

    public int errorCode;
    public String errorMsg;
}
