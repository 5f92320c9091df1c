/*
 * Basic user data: qid, user name, nickname, image URL and a vip value.
 */
package com.qihoo.dr.community.pojo.JavaBean;

public class UserInfo {
    public String qid;
    public String userName;
    public String nickName;
    public String imageUrl;
    public int vip;
}
