/*
 * Shared constants for the app: string keys and tag values, integer codes for push types, share
 * platforms and update states, and web link strings. Most fields are static final, but IS_LOGIN
 * and the three VALID_*_ADDRESS_HEADER strings are plain statics that any code in the process can
 * reassign. The KIDSMART_* links are built once, when the class is first loaded, from
 * NetConfig.getNetAddress().
 */
package com.qihoo.seat.main.utils;

import com.qihoo.seat.kidnetlib.httputils.NetConfig;

public class Consts {
    public static final String BUNDLE_KEY_DEVICE_LIST = "device_list";
    /**
     * Key name; the OPEN_FROM_VIEW_* strings below are the tag values that go with it, each one
     * distinct.
     */
    public static final String VIEW_FROM = "from_view";
    //access
    public static final String OPEN_FROM_VIEW_LAUNCH = "from_launch";
    public static final String OPEN_FROM_VIEW_LOOK_AROUND = "from_look_around";
    public static final String OPEN_FROM_VIEW_TAB_HOME = "from_tab_home";
    public static final String OPEN_FROM_VIEW_TAB_ACTIVITY = "from_tab_activity";
    public static final String OPEN_FROM_VIEW_TAB_MINE = "from_tab_mine";
    public static final String OPEN_FROM_VIEW_LOGIN = "from_login";
    public static final String OPEN_FROM_VIEW_BIND_DEVICE = "from_bind_device";
    public static final String OPEN_FROM_VIEW_USER_DECLARATION = "from_user_declaration";

    public static final String LOGOUT_TYPE = "logout_type";

    // TYPE
    public static final String LOGOUT_TYPE_BY_MOTIFY_PWD = "from_motify_pwd";
    /**
     * Logout reason strings; each is unique, so a string comparison tells them apart.
     */
    public static final String LOGOUT_TYPE_BY_SETTING_VIEW = "logout_from_setting_view";
    public static final String LOGOUT_TYPE_BY_SAME_ACCOUNT_LOGIN_OTHER_DEVICE = "same_account_login_other_device";
    public static final String LOGOUT_TYPE_BY_SAME_ACCOUNT_LOGIN_OTHER_DEVICE_IN_BACKGROUND = "same_account_login_other_device_in_background";
    public static final String LOGOUT_TYPE_BY_SIGNATURE_VERIFICATION_FAILED = "signature_verification_failed";
    public static final String LOGOUT_TYPE_BY_CANCELLATION_ACCOUNT = "from_cancellation_account";
    /**
     * Generic result string, not tied to the logout reasons above.
     */
    public static final String SUCCESS = "success";

    //push message
    public static final String KEY_PUSH_MESSAGE_CONTENT = "payload";
    /**
     * Key for the push message id; KEY_PUSH_MESSAGE_CONTENT above is the key for the message body.
     */
    public static final String KEY_PUSH_MESSAGE_ID = "messageId";
    //Here are all types of push
    public static final int PUSH_TYPE_1_FORCED_TO_LOGOFF = 1;
    /**
     * Push type codes run 1 through 7 with no gaps, so each int maps to one constant.
     */
    public static final int PUSH_TYPE_2_BINDING_SUCCESS = 2;
    public static final int PUSH_TYPE_3_REMOVE_BINDING_SUCCESS = 3;
    public static final int PUSH_TYPE_4_DEVICE_HAS_BEEN_BOUND = 4;
    public static final int PUSH_TYPE_5_DEVICE_BINDING_FAILED = 5;
    public static final int PUSH_TYPE_6_PASSTHROUTH_BETWEEN_APP_AND_TERMINAL = 6;
    /**
     * Holds 7, so it does not clash with the value 6 constant before it.
     */
    public static final int PUSH_TYPE_6_INVITE_FAMILY_MEMBERS = 7;
    //Device Info
    public static final String DEVICE_TITLE = "title";
    /**
     * Device info key; the DEVICE_* strings below are device type names.
     */
    public static final String SN = "sn";
    public static final String DEVICE_KID_SEAT = "kidseat";
    public static final String DEVICE_KID_CAR = "kidscar";
    public static final String DEVICE_KID_STORY = "kidstory";
    public static final String DEVICE_STORY_S702 = "S702";
    /**
     * Lower-case form of DEVICE_STORY_S702, so a case-sensitive compare can check both spellings.
     */
    public static final String DEVICE_STORY_S702_LOW = "s702";
    public static final String DEVICE_STORY = "story";
    //Local Storys
    public static final String STORY_MACHINE_TITLE = "story_title";
    //LOGIC STATUS
    public static boolean IS_LOGIN = true;

    //KIDSMART JUMP ADDRESS
    public static final String KIDSMART_ACTIVITY_LINK = NetConfig.getNetAddress() + "/activity/refresh";
    /**
     * Static final fields are set when the class is initialized, so these links keep the address
     * NetConfig gave at that moment and do not follow later changes.
     */
    public static final String KIDSMART_MY_ACTIVITY_REGISTERED_ACTIVITIES = NetConfig.getNetAddress() + "/shop/orderlist";
    public static final String KIDSMART_MY_ACTIVITY_COLLECTED_ACTIVITIES = NetConfig.getNetAddress() + "/shop/favorlist";
    public static final String KIDSMART_MY_ACTIVITY_MY_REPLAY_ACTIVITIES = NetConfig.getNetAddress() + "/shop/myReply";

    /**
     * Not final, so any code can replace this prefix at runtime, and the change is seen by every
     * reader in the process.
     */
    public static String VALID_SHOP_ADDRESS_HEADER = "https://baby.example/shop";
    public static String VALID_OUT_LINK_ADDRESS_HEADER = "https://kids.example/redirect";
    public static String VALID_TALK_ADDRESS_HEADER = "https://baby.example/talk";

    /**
     * Single dot string, kept as a named separator.
     */
    public static final String POINT = ".";

    //View's KEY
    //1. audio's AlbumCover
    public static final String AUDIO_ALBUM_COVER = "audio_cover";

    //3 kid Activity's url
    public static final String KID_ACTIVITY_KEY_URL = "kid_url";

    //4. kid Activity ElapsedTime CD
    public static final long ELAPSED_TIME = 25200000;

    //SPECIAL ADMIN
    public static final String ADMIN = "admin";

    // Diff Platform
    public static final int PLATFORM_WECHAT_TIMELINE = 0;
    /**
     * Share platform codes run 0 to 3, each one distinct.
     */
    public static final int PLATFORM_WECHAT_FRIEND = 1;
    public static final int PLATFORM_QQ = 2;
    public static final int PLATFORM_QZONE = 3;

    // Check Update version Info
    public static final int NON_UPDATE_OPERATION = -1;
    /**
     * Update state codes: -1 means no update work, and 0 and 1 match the steps named below.
     */
    public static final int UPDATE_CHECKING_OPERATION = 0;
    public static final int UPDATE_DOWNLOADING_OPERATION = 1;

    /**
     * Same string as KID_SMART_FORCE_UPDATE, so a bare "1" only makes sense in the context that
     * reads it.
     */
    public static final String ERROR_CHECK_UPDATE = "1";

    //CK INSTALL
    public static final String CLICK_UPDATE_NOTIFICATION = "update_notification_click";

    /**
     * These ints match UPDATE_CHECKING_OPERATION and UPDATE_DOWNLOADING_OPERATION, so they only
     * have meaning within their own group.
     */
    public static final int UPDATE_NOTICE = 0;
    public static final int INSTALL_NOTICE = 1;

    /**
     * Permission and product strings sent with update requests.
     */
    public static final String V5_UPDATE_REQ_PERMISSION = "kidsmart.app.update.com.qihoo.kidsmart";
    public static final String V5_UPDATE_REQ_PRODUCT = "360kids";

    //Force Update
    public static final String KEY_KID_SMART_UPDATE_ITEM = "key_kid_smart_update_item";
    /**
     * Force-update flag as a string: "1" forces the update, "0" does not.
     */
    public static final String KID_SMART_FORCE_UPDATE = "1";
    public static final String KID_SMART_NON_FORCE_UPDATE = "0";
}
