/*
 * Gathers the R.id, R.layout, R.string and R.drawable values used by the community screens into
 * four nested holders, one per resource kind. Each field copies the R field of the same name when
 * its holder class is initialised.
 */
package com.qihoo.dr.community;

/**
 * The resources the community screens read, by kind. Each field is the resource of the same
 * name.
 */
public final class CommunityRes {
    /**
     * View ids; each value is the R.id field of the same name, so renaming an id in a layout
     * requires renaming it here too.
     */
    public static final class CommunityIdRes {
        public static final int btn_share = R.id.btn_share;
        public static final int comment_sort_textview = R.id.comment_sort_textview;
        public static final int image_user_avatar = R.id.image_user_avatar;
        public static final int img_gift_medal = R.id.img_gift_medal;
        public static final int img_share = R.id.img_share;
        public static final int ir_info_layout = R.id.ir_info_layout;
        public static final int layout_item_bottom = R.id.layout_item_bottom;
        public static final int layout_location = R.id.layout_location;
        public static final int layout_no_comment = R.id.layout_no_comment;
        public static final int location = R.id.location;
        public static final int map = R.id.map;
        public static final int nickname = R.id.nickname;
        public static final int texttime = R.id.texttime;
        public static final int textview_comment_count = R.id.textview_comment_count;
        public static final int textview_gift_count = R.id.textview_gift_count;
        public static final int traffic_location = R.id.traffic_location;
        public static final int traffic_location_arrow = R.id.traffic_location_arrow;
        public static final int traffic_location_layout = R.id.traffic_location_layout;
        public static final int traffic_location_line = R.id.traffic_location_line;
        public static final int tv_like_count = R.id.tv_like_count;
        public static final int tv_message = R.id.tv_message;
        public static final int tv_message_op = R.id.tv_message_op;
        public static final int vip_icon = R.id.vip_icon;
    }

    /**
     * Layout resources that the community screens inflate, named as their layout files.
     */
    public static final class CommunityLayoutRes {
        public static final int avatar_header_other = R.layout.avatar_header_other;
        public static final int fragment_other_share_photo = R.layout.fragment_other_share_photo;
        public static final int photo_item_comment = R.layout.photo_item_comment;
    }

    /**
     * String resources; each value is the R.string field of the same name.
     */
    public static final class CommunityStringRes {
        public static final int app_name = R.string.app_name;
        public static final int gift_count = R.string.gift_count;
        public static final int have_liked = R.string.have_liked;
        public static final int like_count = R.string.like_count;
        public static final int like_error_tips = R.string.like_error_tips;
        public static final int photo_detail_all_comment_count = R.string.photo_detail_all_comment_count;
        public static final int photo_detail_comment_sort_hot = R.string.photo_detail_comment_sort_hot;
        public static final int photo_detail_comment_sort_time = R.string.photo_detail_comment_sort_time;
    }

    /**
     * Drawable resources. The holder is named Drawable2, so it does not clash with
     * android.graphics.drawable.Drawable in files that import both.
     */
    public static final class Drawable2 {
        public static final int btn_like_liked = R.drawable.btn_like_liked;
        public static final int btn_like_unlike = R.drawable.btn_like_unlike;
        public static final int comment_sort_arrow_down = R.drawable.comment_sort_arrow_down;
        public static final int comment_sort_arrow_up = R.drawable.comment_sort_arrow_up;
        public static final int traffic_arrow_down = R.drawable.traffic_arrow_down;
        public static final int traffic_arrow_up = R.drawable.traffic_arrow_up;
    }
}
