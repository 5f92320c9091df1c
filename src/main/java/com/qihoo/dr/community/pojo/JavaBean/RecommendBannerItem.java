/*
 * Banner entry with a title, an image, a link and three parameters; Gson's SerializedName reads
 * the image field from the photo_big key. The constructor sets link_open_type to "1" by default.
 * getH5Url either completes the URL through ServiceUtils, or it returns a default page and changes
 * link_open_type to "2".
 */
package com.qihoo.dr.community.pojo.JavaBean;

import com.google.gson.annotations.SerializedName;
import com.qihoo.dr.appmodel.ServiceUtils;

public class RecommendBannerItem {
    public String id;
    public String title;
    @SerializedName("photo_big")
    public String photo;
    public String url;
    public String type;

    @SerializedName("link_open_type")
    //link_open_type 打开方式 1-应用内webview 2-拉起外部浏览器
    public String link_open_type;
    @SerializedName("link_deal_type")
    //link_deal_type 处理类型
    public String link_deal_type;
    public String param1;
    public String param2;
    public String param3;
    private int is_need_login;//大于0：需要登陆，其他，不需要登陆
    private int is_wifi_recommend;//wifi下是否预加载

    public RecommendBannerItem() {
        link_open_type = "1"; //默认应用内打开
    }

    /**
     * This method has a side effect: for an unsupported link_deal_type it rewrites link_open_type
     * to "2". Read link_open_type only after calling it.
     */
    public String getH5Url() {
        if (ServiceUtils.isSupport(link_deal_type)) {
            return ServiceUtils.complementUrlParams(url);
        } else {
            link_open_type = "2";
            return ServiceUtils.DEFAULT_H5_URL;
        }
    }

    public boolean isNeedLogin() {
        return is_need_login > 0;
    }

    public boolean isWifiRecommend() {
        return is_wifi_recommend > 0;
    }
}
