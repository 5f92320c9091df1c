/*
 * Service entry with type, rank, names, URLs, icons, a note, three parameters, a title and an id.
 * The login and WiFi preload flags are ints that the two is methods turn into booleans.
 */
package com.qihoo.dr.community.pojo.JavaBean;

public class ServiceData {
    public String type;

    /**
     * rank is held as a string, so ordering by it compares text unless it is parsed.
     */
    public String rank;
    public String name;
    public String s_name;
    public String url;
    public String icon;
    public String s_icon;
    public String note;
    public String param1;
    public String param2;
    public String param3;
    public String title;
    public String id;
    private int is_need_login;//大于0：需要登陆，其他，不需要登陆
    private int is_wifi_recommend;//wifi下是否预加载

    public boolean isNeedLogin() {
        return is_need_login > 0;
    }

    public boolean isWifiRecommend() {
        return is_wifi_recommend > 0;
    }
}
