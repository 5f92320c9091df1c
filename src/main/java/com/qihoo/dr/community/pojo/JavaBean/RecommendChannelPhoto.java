/*
 * Photo in a recommended channel with its image, thumbnail, title, message, type and tags.
 */
package com.qihoo.dr.community.pojo.JavaBean;

import java.util.ArrayList;
import java.util.List;

public class RecommendChannelPhoto {
    public String id;//分享的唯一id
    public String photo;//图片url,大图
    public String thumb;//缩略图url
    public String title;
    public String message;
    public int type;
    public List<PhotoTag> tags;

    /**
     * Builds the names in tag order, each with a "#" prefix, and returns null when tags is null. A
     * tag with a null name yields "#null".
     */
    public ArrayList<String> getTagNames() {
        if (tags == null) return null;
        ArrayList<String> names = new ArrayList<String>(tags.size());
        for (PhotoTag t : tags) {
            names.add("#" + t.tag_name);
        }
        return names;
    }
}
