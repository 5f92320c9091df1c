/*
 * Recommendation page holding a return code, the top banners and the channel list.
 */
package com.qihoo.dr.community.pojo.JavaBean;

import java.util.List;

public class RecommendPage {
    public int retcode;
    public List<RecommendBannerItem> banner_top;
    public List<RecommendChannel> channel;
}
