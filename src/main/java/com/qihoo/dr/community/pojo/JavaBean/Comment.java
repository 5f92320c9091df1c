/*
 * Holds one comment on a shared post, with its floor numbering, reply target, author, like state
 * and timestamps, and gives accessor pairs for the stored values. Flag fields such as is_like and
 * is_reply arrive as strings, and isLike and isReply turn them into booleans, treating null or
 * empty as false. getHtml_message falls back to the plain message. getIdGlobal joins the comment
 * id and share id into one key that isSame compares, and onLikeSuccess updates the count and the
 * flag together. Because the class is Serializable, its field set is part of its serialized form.
 */
package com.qihoo.dr.community.pojo.JavaBean;

import android.text.TextUtils;

import com.qihoo.dr.community.pojo.ShareItem;

import java.io.Serializable;

public class Comment implements Serializable {

    private String id;
    private String share_id;
    private String share_qid;
    private String floor_num;
    private String floor_path;
    private String reply_qid;
    private String reply_floor_num;
    private String reply_nickname;
    private String reply_avatar_url;
    private String message;
    private String html_message;
    private String qid;
    private String nickname;
    private String avatar_id;
    /**
     * like_num is an int so onLikeSuccess can increment it, while dislike_num is kept as a string.
     */
    private int like_num;
    private String dislike_num;
    private String is_like;//1-赞过，0-未赞
    private String is_reply;// 1 - 盖楼 ，0-非盖楼
    private String is_read;
    private String is_audit;
    private String is_delete;
    private String ip;
    private String os;
    private long create_time;
    /**
     * 服务器时间
     */
    private long system_time;

    private String avatar_url;
    public int positionListView;
    public int vip;

    public ShareItem shareItem;
    private String type;
    private String product_id;

    public String getIs_like() {
        return is_like;
    }

    public void setIs_like(String is_like) {
        this.is_like = is_like;
    }

    /**
     * Returns true only for the exact string "1"; null, empty, "0" or " 1" all count as not liked,
     * and the isEmpty guard keeps equals from being called on null.
     */
    public boolean isLike() {
        return !TextUtils.isEmpty(is_like) && is_like.equals("1");
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setShare_id(String share_id) {
        this.share_id = share_id;
    }

    public void setShare_qid(String share_qid) {
        this.share_qid = share_qid;
    }

    public void setFloor_num(String floor_num) {
        this.floor_num = floor_num;
    }

    public void setFloor_path(String floor_path) {
        this.floor_path = floor_path;
    }

    public void setReply_qid(String reply_qid) {
        this.reply_qid = reply_qid;
    }

    public void setReply_floor_num(String reply_floor_num) {
        this.reply_floor_num = reply_floor_num;
    }

    public void setReply_nickname(String reply_nickname) {
        this.reply_nickname = reply_nickname;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setQid(String qid) {
        this.qid = qid;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setReply_avatar_url(String reply_avatar_url) {
        this.reply_avatar_url = reply_avatar_url;
    }

    public void setAvatar_id(String avatar_id) {
        this.avatar_id = avatar_id;
    }

    public void setLike_num(int like_num) {
        this.like_num = like_num;
    }

    public void setDislike_num(String dislike_num) {
        this.dislike_num = dislike_num;
    }

    public void setIs_reply(String is_reply) {
        this.is_reply = is_reply;
    }

    public void setIs_read(String is_read) {
        this.is_read = is_read;
    }

    public void setIs_audit(String is_audit) {
        this.is_audit = is_audit;
    }

    public void setIs_delete(String is_delete) {
        this.is_delete = is_delete;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public void setSystem_time(long system_time) {
        this.system_time = system_time;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public String getId() {
        return id;
    }

    public String getShare_id() {
        return share_id;
    }

    public String getShare_qid() {
        return share_qid;
    }

    public String getFloor_num() {
        return floor_num;
    }

    public String getFloor_path() {
        return floor_path;
    }

    public String getReply_qid() {
        return reply_qid;
    }

    public String getReply_floor_num() {
        return reply_floor_num;
    }

    public String getReply_nickname() {
        return reply_nickname;
    }

    public String getReply_avatar_url() {
        return reply_avatar_url;
    }

    public String getMessage() {
        return message;
    }

    public String getQid() {
        return qid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar_id() {
        return avatar_id;
    }

    public int getLike_num() {
        return like_num;
    }

    public String getDislike_num() {
        return dislike_num;
    }

    public String getIs_reply() {
        return is_reply;
    }

    /**
     * A comment counts as a reply only when reply_qid and reply_nickname are both non-empty and
     * is_reply is "1". For example, is_reply "1" with an empty reply_nickname returns false.
     */
    public boolean isReply() {
        if (TextUtils.isEmpty(reply_qid)) {
            return false;
        }
        if (TextUtils.isEmpty(reply_nickname)) {
            return false;
        }

        return is_reply != null && !is_reply.isEmpty() && is_reply.compareToIgnoreCase("1") == 0;
    }

    public String getIs_read() {
        return is_read;
    }

    public String getIs_audit() {
        return is_audit;
    }

    public String getIs_delete() {
        return is_delete;
    }

    public String getIp() {
        return ip;
    }

    public String getOs() {
        return os;
    }

    public long getCreate_time() {
        return create_time;
    }

    public long getSystem_time() {
        return system_time;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getType() {
        return type;
    }

    public String getProduct_id() {
        return product_id;
    }

    /**
     * Returns true only when type is exactly the string "60"; a null or empty type returns false
     * before any comparison.
     */
    public boolean isGiftType() {
        if (TextUtils.isEmpty(type)) {
            return false;
        }
        return type.equals("60");
    }

    public void setHtml_message(String html_message) {
        this.html_message = html_message;
    }

    /**
     * Returns html_message when it is non-empty, otherwise the plain message, which may itself be
     * null.
     */
    public String getHtml_message() {
        if (TextUtils.isEmpty(html_message)) {
            return message;
        } else {
            return html_message;
        }
    }

    /**
     * Joins id and share_id with an underscore, so id "12" and share_id "34" give "12_34". A null
     * part becomes the text "null", so two comments that both lack ids produce the same key.
     */
    public String getIdGlobal() {
        return id + "_" + share_id;
    }

    /**
     * Compares the combined keys, so comments with the same id under different shares stay
     * distinct; passing a null comment throws a NullPointerException.
     */
    public boolean isSame(Comment comment) {
        return getIdGlobal().equals(comment.getIdGlobal());
    }

    /**
     * Increments like_num and sets is_like to "1" in one step, so the count and isLike stay in
     * step. Nothing checks the current state, so two calls add two likes.
     */
    public void onLikeSuccess() {
        like_num++;
        setIs_like("1");
    }
}
