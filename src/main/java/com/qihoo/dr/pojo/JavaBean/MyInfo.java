/*
 * Extends BaseResponse's error fields with a data block of counters: followings, followers,
 * friends, shares, comments, gifts, new followers and mentions. It also holds a vip level and an
 * amount stored as a string.
 */
package com.qihoo.dr.pojo.JavaBean;

/**
 * 个人中心数据
 */
public class MyInfo extends BaseResponse {
    public Data data;

    public class Data {
        public int followings_num;
        public int followers_num;
        public int friends_num;
        public int share_num;
        public int vip;
        public String amount;
        public int comments_num;
        public int gifts_num;
        public int new_followers_num;
        public int at_me_num;
    }
}
