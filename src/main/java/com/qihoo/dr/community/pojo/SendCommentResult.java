package com.qihoo.dr.community.pojo;

public class SendCommentResult {

    /**
     * A non-static inner class, so each Data needs an enclosing SendCommentResult instance and
     * cannot be created on its own.
     */
    public class Data{
        public String id;//评论id
        public String qid;//用户qid
        public String nickname;//昵称
        public String avatar_id;//头像id
        public String avatar_url;//头像地址
        public int create_time;//评论创建时的时间戳
        public int system_time;//系统时间戳

        public String message;//评论内容
        public int vip;//是否是V用户

        public String reply_qid;//回复人的qid
        public String reply_nickname;//回复人的昵称
        public String reply_avatar_url;//回复人的头像

        public String is_owner;

    }

    public int retcode;
    public String errmsg;
    public Data data;

    /**
     * Sits outside data, on the result itself.
     */
    public boolean isReply;//是否是回复评论
}
