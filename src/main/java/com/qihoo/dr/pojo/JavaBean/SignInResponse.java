/*
 * Wraps SignIn with errcode and message. It does not extend BaseResponse, so errcode defaults to
 * 0.
 */
package com.qihoo.dr.pojo.JavaBean;

public class SignInResponse {
    public SignIn data;
    public int errcode;
    public String message;
}
