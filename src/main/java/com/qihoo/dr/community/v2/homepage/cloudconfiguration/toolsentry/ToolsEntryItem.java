package com.qihoo.dr.community.v2.homepage.cloudconfiguration.toolsentry;

import com.qihoo.dr.appmodel.webconfiguration.WebConfigH5Entry;

/**
 * One cell of the home page's tool grid.
 */
public class ToolsEntryItem extends WebConfigH5Entry {

    public ToolsEntryItem(String h5Url, String iconUrl, String title) {
        super(title, h5Url, iconUrl);
    }
}
