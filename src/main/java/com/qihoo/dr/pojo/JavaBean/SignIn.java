/*
 * Sign-in call result: counters, begin and end strings, status, time, qid, and amounts with notes
 * for interval and special rewards.
 */
package com.qihoo.dr.pojo.JavaBean;

public class SignIn {
    public int num;
    public int due;
    public int next;
    public String begin;
    public String end;
    public int status;
    public String time;
    public String qid;
    public int interval_amount;
    public String interval_note;
    public int special_amount;
    public String special_note;
    public int amount;
}
