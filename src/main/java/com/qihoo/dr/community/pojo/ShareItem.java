/*
 * Models one shared post with its location, author, media addresses, counters and comments, and
 * can be passed between components as a Parcelable. The Parcel constructor and writeToParcel must
 * handle the same fields in the same order, while setData copies fields from another item by
 * assignment. Comment and reward counters are changed in place through small helpers, and
 * getPhotoUrlFinal picks the image address to load. As a VisibleItem it reports how much of its
 * video player view is on screen; setActive and deactivate are empty here and overridden by
 * ShareVideoItem.
 */
package com.qihoo.dr.community.pojo;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;

import com.qihoo.dr.community.AppResources;
import com.qihoo.dr.community.ShareVideoPlayerView;
import com.qihoo.dr.community.pojo.JavaBean.Comments;
import com.qihoo.dr.community.pojo.JavaBean.IllegalReportInfo;
import com.qihoo.dr.community.pojo.JavaBean.PhotoTag;
import com.qihoo.dr.community.share.UserAgentUtils;
import com.qihoo.dr.pojo.JavaBean.FansResult;
import com.qihoo.dr.pojo.JavaBean.FindChannel;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.visibility.item.VisibleItem;

import java.util.List;

public class ShareItem implements Parcelable, VisibleItem {
    private static final String TAG = "ShareItem";

    public ShareItem() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so adding, removing or
     * reordering a field on one side only shifts every later value. comments, tags,
     * illegal_report, the at_ lists, positionListView, tag_id and tag_name are not in the parcel
     * and come back null or 0.
     */
    protected ShareItem(Parcel in) {
        relate_id = in.readString();
        id = in.readString();
        qid = in.readString();
        lat = in.readString();
        lng = in.readString();
        city = in.readString();
        cityCode = in.readString();
        addr = in.readString();
        poi = in.readString();
        video_url = in.readString();
        length = in.readInt();
        photo = in.readString();
        thumb = in.readString();
        photoPath = in.readString();
        photoThumbPath = in.readString();
        pv = in.readString();
        userName = in.readString();
        nickName = in.readString();
        imageUrl = in.readString();
        distance = in.readString();
        create_time = in.readString();
        system_time = in.readString();
        like_count = in.readInt();
        message = in.readString();
        hasLiked = in.readInt();
        citycode = in.readString();
        reward_count = in.readInt();
        reward_value = in.readInt();
        r_status = in.readInt();

        hot = in.readInt();
        type = in.readInt();
        sub_type = in.readInt();

        message_op = in.readString();
        addr_custom = in.readString();
        vip = in.readInt();

        source = in.readString();
    }

    /**
     * Copies by plain assignment, so tags, comments, illegal_report and the at_ lists are shared
     * with copyData rather than duplicated. photoPath, hasLiked, r_status, positionListView,
     * tag_id and tag_name are not assigned and keep this item's current values.
     */
    public void setData(ShareItem copyData) {
        relate_id = copyData.relate_id;
        id = copyData.id;
        qid = copyData.qid;
        lat = copyData.lat;
        lng = copyData.lng;
        city = copyData.city;
        cityCode = copyData.cityCode;
        addr = copyData.addr;
        poi = copyData.poi;
        video_url = copyData.video_url;
        length = copyData.length;
        photo = copyData.photo;
        thumb = copyData.thumb;
        photoThumbPath = copyData.photoThumbPath;
        pv = copyData.pv;
        userName = copyData.userName;
        nickName = copyData.nickName;
        imageUrl = copyData.imageUrl;
        distance = copyData.distance;
        create_time = copyData.create_time;
        system_time = copyData.system_time;
        message = copyData.message;
        tags = copyData.tags;
        comments = copyData.comments;
        like_count = copyData.like_count;
        illegal_report = copyData.illegal_report;
        hot = copyData.hot;
        type = copyData.type;
        sub_type = copyData.sub_type;
        vip = copyData.vip;
        setCitycode(copyData.getCitycode());
        // The int is turned into a string only to reuse the parsing setter; String.valueOf of an
        // int always parses, so the failure branch is not reached from here.
        setReward_count(String.valueOf(copyData.getReward_count()));
        setReward_value(copyData.getReward_value());

        message_op = copyData.message_op;
        at_topics_info = copyData.at_topics_info;
        at_friends_info = copyData.at_friends_info;
        addr_custom = copyData.addr_custom;

        source = copyData.source;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(relate_id);
        dest.writeString(id);
        dest.writeString(qid);
        dest.writeString(lat);
        dest.writeString(lng);
        dest.writeString(city);
        dest.writeString(cityCode);
        dest.writeString(addr);
        dest.writeString(poi);
        dest.writeString(video_url);
        dest.writeInt(length);
        dest.writeString(photo);
        dest.writeString(thumb);
        dest.writeString(photoPath);
        dest.writeString(photoThumbPath);
        dest.writeString(pv);
        dest.writeString(userName);
        dest.writeString(nickName);
        dest.writeString(imageUrl);
        dest.writeString(distance);
        dest.writeString(create_time);
        dest.writeString(system_time);
        dest.writeInt(like_count);
        dest.writeString(message);
        dest.writeInt(hasLiked);
        dest.writeString(citycode);
        dest.writeInt(reward_count);
        dest.writeInt(reward_value);
        dest.writeInt(r_status);

        dest.writeInt(hot);
        dest.writeInt(type);
        dest.writeInt(sub_type);

        dest.writeString(message_op);
        dest.writeString(addr_custom);

        dest.writeInt(vip);

        dest.writeString(source);
    }

    /**
     * Rebuilds items through the Parcel constructor, which is why that constructor must mirror
     * writeToParcel.
     */
    public static final Creator<ShareItem> CREATOR = new Creator<ShareItem>() {
        @Override
        public ShareItem createFromParcel(Parcel in) {
            return new ShareItem(in);
        }

        @Override
        public ShareItem[] newArray(int size) {
            return new ShareItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String relate_id;
    public String id;
    public String qid;
    public String lat;
    public String lng;
    public String city;
    public String cityCode;
    public String addr;
    public String poi;
    public String video_url;
    public int length;
    public String photo;
    public String thumb;
    public String photoPath;
    public String photoThumbPath;

    public String pv;
    public String userName;
    public String nickName;
    public String imageUrl;
    public String distance;
    public String create_time;
    public String system_time;
    public int like_count;
    public String message;
    public Comments comments;
    /**
     * Starts at -1, not 0, until data or a parcel assigns it.
     */
    public int hasLiked = -1;
    /**
     * Kept apart from the public cityCode field; setData and the parcel each handle both
     * separately.
     */
    private String citycode;
    public int r_status = 1;


    /**
     * Reachable only through the accessors below; setReward_count takes a string and parses it.
     */
    private int reward_count;
    private int reward_value;

    public int hot;
    public int type;
    public int sub_type;
    public IllegalReportInfo illegal_report;

    public List<PhotoTag> tags;

    public int vip;

    public int positionListView;

    public String message_op;
    public List<FansResult.Fans> at_friends_info;
    public List<FindChannel.Item> at_topics_info;
    public String addr_custom;
    public String tag_id;
    public String tag_name;

    public String source; //视频源

    /**
     * Counts only the comments currently held in the list, whereas getCommentsTotalCount returns
     * the total stored in comments; a null comments object or a null list gives 0.
     */
    public long getCommentsCount(){
        if(null==comments){
            return 0;
        }
        if(comments.getLists()==null){return 0;}
        return comments.getLists().size();
    }

    /**
     * 获取评论总数量
     *
     * @return 所有评论总数量
     */
    public long getCommentsTotalCount() {
        if (null == comments) {
            return 0;
        }
        return comments.getTotal();
    }

    /**
     * 增加评论数量
     *
     * @param incrementCount 本次增加的数量
     */
    public void addCommentsCount(int incrementCount) {
        // Changes only the total stored in comments, with no bound; while comments is null the
        // call has no effect.
        if (comments != null) {
            long oldCount = comments.getTotal();
            comments.setTotal(oldCount + incrementCount);
        }
    }

    /**
     * 减少评论数量
     *
     * @param decrementCount 本次减少的数量
     */
    public void subCommentsCount(int decrementCount) {
        if (comments != null) {
            long oldCount = comments.getTotal();
            oldCount = oldCount - decrementCount;
            // Clamps at zero: a total of 3 reduced by 5 is stored as 0, not -2.
            if (oldCount < 0) {
                oldCount = 0;
            }
            comments.setTotal(oldCount);
        }
    }

    public Comments getComments() {
        return comments;
    }

    public void setComments(Comments comments) {
        this.comments = comments;
    }

    /**
     * Returns an empty string for both a null and an empty imageUrl, so callers never get null.
     */
    public String getImageUrl() {
        if (imageUrl != null) {
            if (!imageUrl.isEmpty()) {
                return imageUrl;
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

    public String getNickName() {
        // Prefers nickName and falls back to userName when nickName is null or empty; example: an
        // empty nickName with a null userName gives an empty string.
        String name = TextUtils.isEmpty(nickName) ? userName : nickName;
        if (name != null) {
            return name;
        } else {
            return "";
        }
    }

    public String getMessage() {
        return message;
    }

    public void setCitycode(String citycode) {
        this.citycode = citycode;
    }

    public void setReward_count(String reward_count) {
        try {
            // Integer.parseInt throws on a null or non-numeric string; the error is logged and
            // reward_count keeps its previous value.
            this.reward_count = Integer.parseInt(reward_count);
        } catch (Exception e) {
            AppLog.warnWithTrace(TAG, "setReward_count", e);
        }
    }

    public void addReward_count() {
        this.reward_count = this.reward_count + 1;
    }

    public void setReward_value(int reward_value) {
        this.reward_value = reward_value;
    }

    public void addReward_value(int tickets) {
        this.reward_value = this.reward_value + tickets;
    }

    public String getCitycode() {
        return citycode;
    }

    public int getReward_count() {
        return reward_count;
    }

    public int getReward_value() {
        return reward_value;
    }

    /**
     * True for any non-empty video_url; a quick-video item without a video_url returns false here.
     */
    public boolean isVideoItem() {
        return !TextUtils.isEmpty(video_url);
    }

    /**
     * Reused by every visibility call; it holds the player's last visible area in the player's own
     * coordinates.
     */
    private final Rect mCurrentViewRect = new Rect();

    @Override
    public int getVisibilityPercents(View currentView) {
        int percents = 0;
        if (null == currentView) {
            return 0;
        }
        // The item view must contain the player view with this id; without it height stays 0 and
        // the method returns 0.
        ShareVideoPlayerView videoView = (ShareVideoPlayerView) currentView.findViewById(AppResources.ViewIds.share_video_player_view);
        // video height
        int height = 0;
        if (videoView != null) {
            // getLocalVisibleRect fills the rect with the visible part of the view in its own
            // coordinates, so a top above 0 means the top is cut off and a bottom below the height
            // means the bottom is cut off.
            videoView.getLocalVisibleRect(mCurrentViewRect);
            height = videoView.getHeight();
        }

        AppLog.info(TAG, "getVisibilityPercents mCurrentViewRect top " + mCurrentViewRect.top +
                ", left " + mCurrentViewRect.left + ", bottom " + mCurrentViewRect.bottom
                + ", right " + mCurrentViewRect.right);

        AppLog.info(TAG, "getVisibilityPercents height " + height);

        // Guards the divisions below; a missing or zero-height player reports 0 percent.
        if (height == 0) {
            return 0;
        }

        // Example with height 200: top 50 gives (200 - 50) * 100 / 200 = 75; with the top uncut,
        // bottom 120 gives 120 * 100 / 200 = 60. Integer division rounds down.
        if (viewIsPartiallyHiddenTop(height)) {
            // view is partially hidden behind the top edge
            percents = (height - mCurrentViewRect.top) * 100 / height;
        } else if (viewIsPartiallyHiddenBottom(height)) {
            percents = mCurrentViewRect.bottom * 100 / height;
        } else if (mCurrentViewRect.bottom >= 0 && mCurrentViewRect.top < height) {
            percents = 100;
        }

        AppLog.info(TAG, "<< getVisibilityPercents, percents " + percents);
        return percents;
    }

    /**
     * Activation does nothing for a plain item; ShareVideoItem overrides this and deactivate to
     * start and stop playback.
     */
    @Override
    public void setActive(View currentView, int position) {
    }

    @Override
    public void deactivate(View currentView, int position) {
    }

    private boolean viewIsPartiallyHiddenBottom(int height) {
        return mCurrentViewRect.bottom > 0 && mCurrentViewRect.bottom < height;
    }

    private boolean viewIsPartiallyHiddenTop(int height) {
        return mCurrentViewRect.top > 0 && mCurrentViewRect.top < height;
    }

    public boolean isTrafficVideo() {
        return type == 2 && (sub_type == 1 || sub_type == 2);
    }

    public boolean isQuickVideo() {
        // Compares source with the exact literal, case-sensitive; a null or empty source returns
        // false.
        return !TextUtils.isEmpty(source) && source.equals("kuaishipin");
    }

    /**
     * Picks the image address in this order: for a quick-video item, photo as is, even if empty;
     * otherwise an absolute photo, a relative photo expanded through UserAgentUtils, or thumb when
     * photo is empty. A photo beginning with HTTPS is used unchanged, because the prefix check
     * lowercases it first and https also begins with http.
     */
    public String getPhotoUrlFinal() {
        String url;
        if (isQuickVideo()) { //快视频用photo
            url = photo;
        } else {
            if (!TextUtils.isEmpty(photo)) {
                if (photo.toLowerCase().startsWith("http")) { //绝对路径
                    url = photo;
                } else { //相对路径
                    url = UserAgentUtils.getPhotoUrl(photo, false);
                }
            } else {
                url = thumb;
            }
        }

        AppLog.warn(TAG, "getPhotoUrlFinal url = " + url + " item = " + toString());
        return url;
    }
}
