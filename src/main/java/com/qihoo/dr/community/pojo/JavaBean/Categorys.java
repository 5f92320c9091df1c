/*
 * Holds the category tag list with its default tag id, top banners and tool entries, along with
 * two local indexes. The selected index starts at 0 and the hot index starts at -1; neither setter
 * checks the value against the size of tags.
 */
package com.qihoo.dr.community.pojo.JavaBean;

import com.qihoo.dr.community.v2.homepage.cloudconfiguration.toolsentry.ToolsEntryItem;

import java.util.List;

public class Categorys {
    public String default_tag_id;
    public List<Category> tags;
    public List<RecommendBannerItem> banner_top;
    public List<ToolsEntryItem> toolsEntryItems;//工具栏json

    private int mSelectedIndex = 0;
    /**
     * Starts at -1, which is outside any list position, until setHotIndex is called.
     */
    private int mHotIndex = -1;

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        mSelectedIndex = selectedIndex;
    }

    public int getHotIndex() {
        return mHotIndex;
    }

    public void setHotIndex(int hotIndex) {
        mHotIndex = hotIndex;
    }
}
