/*
 * Reward record response whose data holds a start id, a total and a list of Item entries. Each
 * Item has a note, amount, avatar, id, nickname, time and qid.
 */
package com.qihoo.dr.community.pojo.JavaBean;

import com.qihoo.dr.pojo.JavaBean.BaseResponse;

import java.util.List;

public class RewardRecord extends BaseResponse {

    public Data data;

    public class Data {
        public String startid;
        public int total;
        public List<Item> lists;
    }

    public class Item {

        public String note;
        // 备注

        public String amount;
        //    赞赏金额
        public String avatar_url;
        public String id;
        public String nickName;
        public String create_time;
        public String qid;
    }
}
