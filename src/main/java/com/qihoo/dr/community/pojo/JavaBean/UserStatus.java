/*
 * Status response whose data carries a ban warning text and an int is_ban value.
 */
package com.qihoo.dr.community.pojo.JavaBean;

import com.qihoo.dr.pojo.JavaBean.BaseResponse;

public class UserStatus extends BaseResponse {

    public Data data;

    public static class Data {
        public String ban_warning;
        public int is_ban;
    }

}
