/*
 * Full detail of one shared photo or video: text, type, location, media URLs, tags, author info,
 * mentioned topics and friends, comments and an optional illegal-report record. Most values are
 * public fields. The reward totals and the delete, ban and audit flags are private and reached
 * through accessors. setReward_count takes a string and parses it, and it keeps the previous count
 * when parsing fails.
 */
package com.qihoo.dr.community.pojo.JavaBean;

import com.qihoo.dr.pojo.JavaBean.FansResult;
import com.qihoo.dr.pojo.JavaBean.FindChannel;
import com.qihoo.dr.utils.AppLog;

import java.util.List;

public class PhotoDetail {
    public String message;
    public String message_op;
    public int type;
    public int sub_type;
    public int like_count;
    public String id;
    public String qid;
    /**
     * create_time and system_time are kept as strings here, unlike the long timestamp fields in
     * Comment.
     */
    public String create_time;
    public String system_time;
    public String city;
    public String photo;
    public String video_url;
    public String photo_url;
    public String thumb_url;
    public String addr;
    public String poi;
    public int length;
    public String lat;
    public String lng;
    public String source;
    public String addr_custom;
    public List<PhotoTag> tags;
    public UserInfo user_info;
    public List<FindChannel.Item> at_topics_info;
    public List<FansResult.Fans> at_friends_info;
    public Comments comments;
    /**
     * reward_count is an int set from a string by setReward_count, while reward_value is set
     * directly as an int.
     */
    private int reward_count;
    private int reward_value;
    private String is_delete;
    private String is_ban;
    private String is_audit;
    public IllegalReportInfo illegal_report;//违章信息（电子眼）

    private static final String TAG = "PhotoDetail";

    /**
     * A null or non-integer value such as "12a" is logged and leaves reward_count at its former
     * value, which is 0 if it was never set.
     */
    public void setReward_count(String reward_count) {
        try {
            this.reward_count = Integer.parseInt(reward_count);
        } catch (Exception e) {
            AppLog.warnWithTrace(TAG, "setReward_count", e);
        }
    }

    public void setReward_value(int reward_value) {
        this.reward_value = reward_value;
    }

    public void setIs_delete(String is_delete) {
        this.is_delete = is_delete;
    }

    public void setIs_ban(String is_ban) {
        this.is_ban = is_ban;
    }

    public void setIs_audit(String is_audit) {
        this.is_audit = is_audit;
    }

    public int getReward_count() {
        return reward_count;
    }

    public int getReward_value() {
        return reward_value;
    }

    public String getIs_delete() {
        return is_delete;
    }

    public String getIs_ban() {
        return is_ban;
    }

    public String getIs_audit() {
        return is_audit;
    }

}
