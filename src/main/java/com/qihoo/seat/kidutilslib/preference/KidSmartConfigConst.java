/*
 * Declares the constants the library shares: preference key strings with their typed default
 * values, WeChat share type names and text limits, statistics event ids with their parameter keys,
 * and on/off values for device settings. Nothing here runs; each constant is an interface field,
 * so it is implicitly public, static and final and can be read as KidSmartConfigConst.NAME or
 * through any class that implements the interface.
 */
package com.qihoo.seat.kidutilslib.preference;

/**
 * Each field is a compile-time constant, so its value is copied into every class that reads it,
 * and a changed value only takes effect in classes that are recompiled.
 */
public interface KidSmartConfigConst {
    String BASE_ENCYP_WIFI = "wifi";
    //微信分享支持的类型
    String WX_TRANSACTION_SHARE_TEXT = "text";
    String WX_TRANSACTION_SHARE_IMG = "img";
    String WX_TRANSACTION_SHARE_MUSIC = "music";
    String WX_TRANSACTION_SHARE_VIDEO = "video";
    String WX_TRANSACTION_SHARE_WEBPAGE = "webpage";

    //wx param
    String WX_APP_ID = "WX_APP_ID_PLACEHOLDER";
    //qq param
    String QQ_APP_ID = "QQ_APP_ID_PLACEHOLDER";
    /**
     * The title limit is half the description limit, 512 against 1024; both are plain ints, so any
     * trimming to them happens in the code that reads them.
     */
    int MAX_WX_SHARE_TITLE_LENGTH = 512;
    int MAX_WX_SHARE_DESCRIPTION_LENGTH = 1024;

    String KEY_QID = "qid";
    String VALUE_QID_DEFAULT = "";

    String KEY_TOKEN = "token";
    String VALUE_TOKEN = "";

    String KEY_MOBILE = "mobile";
    String VALUE_MOBILE_DEFAULT = "";

    String KEY_COOKIE_Q = "cr";
    String VALUE_COOKIE_Q_DEFAULT = "";

    String KEY_COOKIE_T = "cu";
    String VALUE_COOKIE_T_DEFAULT = "";

    String KEY_ENCRYOTION = "encryption_key";
    String VALUE_ENCRYOTION = "kidsmart";

    /*短信加密 sign*/
    String KEY_ACCESS_SIGN = "token";
    String VALUE_ACCESS_SIGN = "";

    /**
     * 用户昵称
     */
    String KEY_USER_NAME = "user_name";
    String VALUE_USER_NAME = "";


    /**
     * 用户头像
     */
    String KEY_USER_IMAGE = "user_image";
    String VALUE_USER_IMAGE = "";


    /**
     * 设备是否绑定
     */
    String KEY_DEVICE_BOUND = "device_bound_status";
    boolean VALUE_DEVICE_BOUND_STATUS_DEFAULT = false;


    /**
     * 设备sn
     */
    String KEY_CURRENT_DEVICE_SN = "current_device_sn";
    String VALUE_CURRENT_DEVICE_SN_DEFAULT = "";


    /**
     * 设备play状态
     */
    String KEY_CURRENT_DEVICE_PLAY_STATUS = "current_device_play_status";
    int VALUE_CURRENT_DEVICE_PLAY_STATUS = -1;//-1，未绑定设备，0，未设置权限，1，有查看回听权限,2,有所有权限


    /**
     * 用户声明是否同意
     */
    String KEY_USER_DECLARATION_STATUS = "user_declaration_status";
    boolean VALUE_AGREE_USER_DECLARATION_STATUS = false;//默认未同意


    /**
     * 用户当前登录状态
     */
    String KEY_CURRENT_LOGIN_STATUS = "current_login_status";
    boolean VALUE_CURRENT_LOGIN_STATUS = false;//默认 未登录


    /**
     * 服务器版本
     */
    String KEY_VERSION = "version_key";
    String VALUE_VERSION = "";


    /**
     * 检查更新时间戳
     */
    String KEY_CHECK_UPDATE_TIME_STAMP = "check_update_time_stamp";
    /**
     * The default is the long 0, so a timestamp that was never stored compares as older than any
     * positive one.
     */
    long VALUE_CHECK_UPDATE_TIME_STAMP_DEFAULT = 0;


    /**
     * 声音 小声，大声 处理
     */
    String KEY_SOUND = "sound_key";
    String VALUE_SOUND = "";


    /**
     * 手表配置相关 统计事件id
     */
    //童锁
    String EVENT_ID_CHILD_LOCK_STATUS = "event_id_lock";
    //小夜灯
    String EVENT_ID_NIGHT_LAMP_STATUS = "event_id_light";
    //关机时间
    String EVENT_ID_SHUT_DOWN_TIME = "event_id_timer_off";


    /**
     * EVENT_ID_PUSH_CHILD_SONG 推送儿歌事件id
     */
    String EVENT_ID_PUSH_CHILD_SONG = "push_child_song";


    /**
     * EVENT_ID_PUSH_CHILD_SONG 推送儿歌事件key
     */
    String KEY_PUSH_CHILD_SONG_AUDIO_NAME = "audio_name";
    String KEY_PUSH_CHILD_SONG_AUDIO_TYPE = "audio_type";
    String KEY_PUSH_CHILD_SONG_ALBUM_NAME = "album_name";


    /**
     * EVENT_ID_AUDITION_CHILD_SONG 试听儿歌事件id
     */
    String EVENT_ID_AUDITION_CHILD_SONG = "audition_child_song";


    /**
     * 统计上报间隔时间
     */
    int INTERVAL_REPORT_POLICY = 1;

    /**
     * 上报事件数 每种事件1次
     */
    int EVENT_COUNT_PUSH_CHILD_SONG = 1;

    /**
     * 统计 当前设备的童锁 小夜灯 关机时间设置状态
     */
    //童锁
    String KEY_CHILD_LOCK = "lockStatus";
    /**
     * Switch states are kept as the strings "true" and "false", not as booleans, so readers must
     * compare text.
     */
    String VALUE_OPEN_CHILD_LOCK = "true";
    String VALUE_CLOSE_CHILD_LOCK = "false";
    //小夜灯
    String KEY_NIGTH_LAMP = "lightStatus";
    String VALUE_OPEN_NIGHT_LAMP = "true";
    String VALUE_CLOSE_NIGTH_LAMP = "false";
    //关机时间
    String KEY_SHUT_DOWN_TIME = "shut_down_duration";


    /**
     * 是否同意向用户体验中心提交反馈：默认为同意
     */
    String KEY_JOIN_USER_EXPERIENCE_STATUS = "join_user_experience_status";
    /**
     * Unlike the other boolean VALUE_ defaults in this interface, which are all false, this one is
     * true.
     */
    boolean VALUE_DEFAULT_JOIN_USER_EXPERIENCE_STATUS = true;

    /**
     * DEVICE 是否为测试网
     */
    String KEY_TEST_NET_MODE = "device_test_net_mode";
    boolean VALUE_TEST_NET_MODE_DEFAULT = false;

    /**
     * 推送key
     */
    String KEY_PUSH_KEY = "push_key";
    String VALUE_PUSH_KEY = "";

    /**
     * 配置是否已初始化
     */
    String IS_ROBOT_CONFIG_INIT = "is_watch_config_init";
    /**
     * These two flags are the values written under the key above, whose stored text is
     * is_watch_config_init whatever the constant is called; done is true, undone is false.
     */
    boolean IS_WATCH_CONFIG_INIT_DONE = true;
    boolean IS_WATCH_CONFIG_INIT_UNDONE = false;
}
