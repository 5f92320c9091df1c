/*
 * Photo tag with id, name, description and icon.
 */
package com.qihoo.dr.community.pojo.JavaBean;

public class PhotoTag {
    public String tag_id;
    public String tag_name;
    public String tag_desc;
    public String tag_icon;

    /**
     * Prefixes the name with "#", so "road" gives "#road"; returns null when there is no name.
     */
    public String getVisibileTag() {
        if (tag_name == null) return null;
        return "#" + tag_name;
    }
}
