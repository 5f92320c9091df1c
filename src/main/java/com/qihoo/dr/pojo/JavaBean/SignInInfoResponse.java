/*
 * Wraps SignInInfo with errcode and message. It does not extend BaseResponse, so errcode defaults
 * to 0.
 */
package com.qihoo.dr.pojo.JavaBean;

/**
 * 签到基本信息返回对象
 */
public class SignInInfoResponse {
    public SignInInfo data;
    public int errcode;
    public String message;
}
