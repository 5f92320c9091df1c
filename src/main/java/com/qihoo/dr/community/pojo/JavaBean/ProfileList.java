/*
 * User profile response whose data pairs a Profile with that user's ShareItem list and a total
 * count.
 */
package com.qihoo.dr.community.pojo.JavaBean;

import com.qihoo.dr.community.pojo.ShareItem;
import com.qihoo.dr.pojo.JavaBean.BaseResponse;

import java.util.List;

public class ProfileList extends BaseResponse {

    public Data data;

    public class Data {
        public Profile profile;
        public List<ShareItem> lists;
        /**
         * Starts at -1 and stays -1 when no value is assigned, which is distinct from a real count
         * of 0.
         */
        public int total = -1;
    }

    public class Profile {
        public String qid;
        public String nick_name;
        public String user_name;
        public String icon;
        /**
         * share_num also starts at -1, and r_status starts at 1, until values are assigned.
         */
        public int share_num = -1;
        public int r_status = 1;//关注状态
        public int vip;
        public int hot_share_num;
        public int share_like_num;
        public int followers_num;//粉丝数
        public int followings_num;//关注数
    }
}
