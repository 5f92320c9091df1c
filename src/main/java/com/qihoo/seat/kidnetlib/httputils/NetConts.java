/*
 * Collects the path segments, query and body field names, header names and fixed values that the
 * request builders and signers combine into URLs, form parameters and signature strings. The
 * signers join pairs as key=value with & between them, and the map-based signature uses ':'
 * between its sections. Changing KEY_AND, KEY_EQUALS or KEY_COLON therefore changes every
 * signature. The paths are appended to a base address from NetConfig.
 */
package com.qihoo.seat.kidnetlib.httputils;

public class NetConts {

    /**
     * 后台接口地址
     */
    public static final String URL_LINK = "https://staging.service.example";
    public static final String URL_LINK_ONLINE = "https://service.example";

    /**
     * 登录
     */
    public static final String LOGIN = "/smart/v1/sessions";

    /**
     * 车机软件版本号
     */
    public static final String CAR_UPDATE_VERSION = "/smart/v1/versions";

    /**
     * 校对时间
     */
    public static final String TIME = "/time";

    /**
     * 获取歌单id
     */
    public static final String GET_SEAT_MUSIC_LIST = "/seat/v1/config";

    /**
     * Banner图
     */
    public static final String BANNER = "/story/banner";

    /**
     * 绑定
     */
    public static final String BIND = "/smart/v1/bind";

    /**
     * Each of these prefixes starts with '?', so only one can begin a query and any later pair
     * needs KEY_AND.
     */
    public static final String KEY_HEADER_SN ="?sn=";

    public static final String KEY_HEADER_VERSION ="?version=";

    public static final String KEY_QUERY ="?";

    public static final String KEY_AND ="&";

    public static final String KEY_COLON =":";

    public static final String KEY_EQUALS ="=";

    /**
     * The key with its '=' already attached, for writing version=... inside a query.
     */
    public static final String KEY_VERSION_AND ="version=";

    public static final String KEY_CONFIG_KEY_AND ="config_key=";

    public static final String KEY_CONFIG_KEY ="config_key";

    public static final String KEY_VERSION ="version";

    public static final String KEY_QUERY_ID ="id";

    public static final String KEY_QUERY_VERSION ="ver";

    public static final String KEY_QUERY_FILTER ="filter";

    public static final String KEY_TOKEN ="token";

    /**
     * The lower-case "sn" is the name used inside signature strings, while KEY_BODY_SN serves the
     * form body, with the same text.
     */
    public static final String KEY_HEADER_SN_ACCESS ="sn";

    /**
     * 登录请求中的cookie名
     */
    public static final String KEY_COOKIE_Q = "Q";

    /**
     * login attaches the Q and T cookies alongside its Access-* headers.
     */
    public static final String KEY_COOKIE_T = "T";

    /** 绑定和解绑请求体中的字段信息*/

    public static final String KEY_BODY_PRODUCT = "product";

    public static final String VALUE_BODY_ACCESS_PRODUCT_SEAT = "kidseat";

    public static final String KEY_BODY_SN = "sn";

    public static final String KEY_BODY_NAME = "name";

    public static final String KEY_BODY_ERASE = "erase";

    public static final String KEY_BODY_BLE_MAC = "mac";

    public static final String KEY_BODY_TYPE = "type";

    public static final String KEY_BODY_PN = "pn";

    public static final String KEY_BODY_DEVICE_KEY = "device_key";

    /**
     * 获取设备列表成功
     */
    public static final int GET_DEVICE_LIST_SUCCESS = 0;

    /**
     * Banner图type
     */
    public static final int VALUE_BODY_TYPE_KIDSMART = 4;

    /**
     * 获取座椅歌单
     */
    public static final String VALUE_MUSIC = "music";

    public static final String VALUE_MUSIC_14 = "music14";

    /** 请求头字段*/

    public static final String KEY_HEADER_ACCESS_PRODUCT = "Access-Product";

    /**
     * initHeaderTreeMap also seeds this pair into every header map, so it is part of every
     * map-based signature.
     */
    public static final String VALUE_HEADER_ACCESS_PRODUCT = "kidsmart";

    public static final String KEY_HEADER_ACCESS_UUID = "Access-UUID";

    public static final String KEY_HEADER_ACCESS_TIME = "Access-Time";

    public static final String KEY_HEADER_ACCESS_SIGN = "Access-Sign";

    /**
     * 设备类型
     */
    public static final String KEY_HEADER_DEVICE_TYPE = "Access-DeviceType";

    /**
     * user Agent
     */
    public static final String  KEY_HEADER_USER_AGENT = "User-Agent";

    /**
     * User-Agent is built as this prefix, then the product version, then
     * VALUE_HEADER_USER_AGENT_PRODUCT; for example, version 2.1 gives "Android-2.1-kidsmart".
     */
    public static final String  VALUE_HEADER_USER_AGENT = "Android-";

    public static final String  VALUE_HEADER_USER_AGENT_PRODUCT ="-kidsmart";

    /**
     * 意见反馈链接地址
     */
    public static final String FEED_BACK_URL = "https://feedback.example/submit";
    /**
     * 意见反馈上传参数
     */
    public static final String FEED_BACK_PROJECT = "project";
    /**
     * These are form field names for a feedback post; commitFeedBack sends whatever map the caller
     * builds with them.
     */
    public static final String FEED_BACK_TAG = "tag";
    public static final String FEED_BACK_CONTENT = "content";
    public static final String FEED_BACK_CONTACT = "contact";
    public static final String FEED_BACK_VERIFY = "verify";
    public static final String FEED_BACK_VER = "ver";

    /**
     * 意见反馈提交需要固定标签:
     */
    public static final String KID_SMART_FEED_BACK_PRODUCT = "YOUR_FEEDBACK_PRODUCT_ID";
    public static final String STORY_MACHINE_FEED_BACK_TAG= "smartstory";
    public static final String KIDSMART_FEEDBACK_VERIFY = "YOUR_FEEDBACK_VERIFY_KEY";
}
