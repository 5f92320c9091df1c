/*
 * One comment as shown in a summary list: plain and HTML message text, share id and thumbnail, and
 * the commenter's qid, avatar, vip level, nickname and creation time.
 */
package com.qihoo.dr.pojo.JavaBean;

public class CommentSummary {
    public int id;
    public String message;
    public String html_message;
    public String share_id;
    public String thumb_url;
    public String qid;
    public String avatar_url;
    public int vip;
    public String nickname;
    public String create_time;
}
