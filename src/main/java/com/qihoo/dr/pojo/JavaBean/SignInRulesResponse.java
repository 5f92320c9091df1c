/*
 * Wraps SignInRules with errcode and message. It does not extend BaseResponse, so errcode defaults
 * to 0.
 */
package com.qihoo.dr.pojo.JavaBean;

/**
 * 签到规则数据对象
 */
public class SignInRulesResponse {
    public SignInRules data;
    public int errcode;
    public String message;
}
