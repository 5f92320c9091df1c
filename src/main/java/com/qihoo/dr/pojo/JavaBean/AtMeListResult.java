/*
 * Response for a list of entries that mention the current user. Error code and message come from
 * BaseResponse, and data.list holds AtMe records. Each record can also carry FindChannel.Item tags
 * and FansResult.Fans users in at_topics_info and at_friends_info.
 */
package com.qihoo.dr.pojo.JavaBean;

import java.util.List;

public class AtMeListResult extends BaseResponse {
    public Data data;

    public static class Data {
        public List<AtMe> list;
    }

    public static class AtMe {
        public int at_id;
        public String share_id;
        public String message;
        public String rich_message;
        public String thumb_url;
        public int vip;
        public String icon;
        public String time;
        public String nick_name;
        public String user_name;
        public String qid;
        public String message_op;
        public String at_status;
        public List<FindChannel.Item> at_topics_info;
        public List<FansResult.Fans> at_friends_info;
    }
}
