/*
 * Account detail response grouped into sections: data.total plus a list of named sections, each
 * holding its own list of detail items.
 */
package com.qihoo.dr.pojo.JavaBean;

import java.util.List;

public class CherryAccountDetailResult {

    public int errcode;
    public String message;

    public CherryAccountData data;

    public static class CherryAccountData {
        public int total;
        public List<CherryAccountList> list;
    }

    public static class CherryAccountList {
        public String section_name;

        public List<CherryAccountDetailItem> section_list;
    }

    /**
     * Each item repeats its section's id and name next to its own amount, type, time, note, qid
     * and relation id.
     */
    public static class CherryAccountDetailItem {
        public long section_id;
        public String section_name;

        public int id;
        public String avatar_url;
        public String nickName;
        public String amount;
        public int type;
        public String create_time;
        public String note;
        public String qid;
        public String relation_id;
    }
}
