/*
 * Models the ETC page configuration: banner entries, one top introduction entry, a list of
 * introductions and guide advertisements. Every entry type extends webBase, so each can turn its
 * own link into a page URL through getH5Url. getH5Url asks ServiceUtils whether link_deal_type is
 * supported and falls back to ServiceUtils.DEFAULT_H5_URL otherwise.
 */
package com.qihoo.dr.pojo.etc;

import com.qihoo.dr.appmodel.ServiceUtils;

import java.util.List;

public class ETCConfig {

    /**
     * Uses the same ETCBanner type as etc_guide_advertisement_list, so both lists share the link
     * handling inherited from webBase.
     */
    public List<ETCBanner> etc_banner_section;
    public ETCIntroduceTop etc_introduce_top;
    public List<ETCIntroduce> etc_introduce_list;
    public List<ETCBanner> etc_guide_advertisement_list;

    @Override
    public String toString() {
        return "ETCConfig{" +
                "etc_banner_section=" + etc_banner_section +
                ", etc_introduce_top=" + etc_introduce_top +
                ", etc_introduce_list=" + etc_introduce_list +
                ", etc_guide_advertisement_list=" + etc_guide_advertisement_list +
                '}';
    }

    /**
     * Shared link fields for every config entry; link_deal_type alone decides whether link is used
     * at all.
     */
    public static class webBase {
        public String link;
        public String link_deal_type;

        /**
         * 支持的链接类型返回补全参数后的链接，否则返回默认H5链接
         */
        public String getH5Url(){
            // The link is used only when its deal type is supported; link itself is not checked
            // for null or emptiness here.
            if(ServiceUtils.isSupport(link_deal_type)){
                return ServiceUtils.complementUrlParams(link);
            }
            return ServiceUtils.DEFAULT_H5_URL;
        }
    }

    /**
     * Non-static inner class, so each instance is tied to an enclosing ETCConfig; ETCIntroduceTop
     * is the same, while ETCIntroduce is static.
     */
    public class ETCBanner extends webBase {

        public String title;
        public String icon;
        public String uniqid;
        public String modify_time;

        @Override
        public String toString() {
            return "ETCBanner{" +
                    "title='" + title + '\'' +
                    ", icon='" + icon + '\'' +
                    ", link='" + link + '\'' +
                    ", link_deal_type='" + link_deal_type + '\'' +
                    ", uniqid='" + uniqid + '\'' +
                    ", modify_time='" + modify_time + '\'' +
                    '}';
        }
    }

    /**
     * Single top entry; unlike ETCBanner and ETCIntroduce, it has no title.
     */
    public class ETCIntroduceTop extends webBase {

        public String icon;
        public String uniqid;
        public String modify_time;

        @Override
        public String toString() {
            return "ETCIntroduceTop{" +
                    "icon='" + icon + '\'' +
                    ", link='" + link + '\'' +
                    ", link_deal_type='" + link_deal_type + '\'' +
                    ", uniqid='" + uniqid + '\'' +
                    ", modify_time='" + modify_time + '\'' +
                    '}';
        }
    }

    public static class ETCIntroduce extends webBase {

        public String title;
        public String uniqid;
        public String modify_time;

        @Override
        public String toString() {
            return "ETCIntroduce{" +
                    "title='" + title + '\'' +
                    ", link='" + link + '\'' +
                    ", link_deal_type='" + link_deal_type + '\'' +
                    ", uniqid='" + uniqid + '\'' +
                    ", modify_time='" + modify_time + '\'' +
                    '}';
        }
    }

}
