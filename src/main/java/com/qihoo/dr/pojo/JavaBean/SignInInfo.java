/*
 * Sign-in state: counters, amount, i_amount, s_amount, begin/end strings, status, time and qid.
 */
package com.qihoo.dr.pojo.JavaBean;

/**
 * 签到基本信息
 */
public class SignInInfo {
    public int num;
    public int amount;
    public int due;
    public int next;
    public int i_amount;
    public int s_amount;
    public String begin;
    public String end;
    public int status;
    public String time;
    public String qid;
}
