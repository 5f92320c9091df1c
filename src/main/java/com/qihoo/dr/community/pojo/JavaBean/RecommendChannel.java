/*
 * Recommended channel tag with its name, icon, description and the photos listed in result.
 */
package com.qihoo.dr.community.pojo.JavaBean;

import java.util.List;

public class RecommendChannel {
    public String tag_id;
    public String tag_name;
    public String tag_icon;
    public String tag_desc;
    public List<RecommendChannelPhoto> result;
}
