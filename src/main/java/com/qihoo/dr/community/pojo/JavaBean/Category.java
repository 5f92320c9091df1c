/*
 * One category tag with its name, icon, description, rank and type, plus an optional Tags.SubItem,
 * a parent code and a plain showTitle flag.
 */
package com.qihoo.dr.community.pojo.JavaBean;

public class Category {
    public String tag_id;
    public String tag_name;
    public String tag_icon;
    public String tag_desc;
    public int selected_rank;
    public String type;
    public String page_id_qdas;
    public String fragment;
    public String s_tag_name;
    public Tags.SubItem subItem;
    public String tagParentCode;
    public boolean showTitle;
}
