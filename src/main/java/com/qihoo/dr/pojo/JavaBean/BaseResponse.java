/*
 * Shared error-code and message fields, extended by several response classes.
 */
package com.qihoo.dr.pojo.JavaBean;

public class BaseResponse {
    /**
     * Starts at -1, so an errcode that is never set reads as -1 rather than 0.
     */
    public int errcode = -1;
    public String message;
}
