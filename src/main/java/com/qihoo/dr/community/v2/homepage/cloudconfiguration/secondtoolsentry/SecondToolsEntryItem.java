package com.qihoo.dr.community.v2.homepage.cloudconfiguration.secondtoolsentry;

import com.qihoo.dr.appmodel.webconfiguration.WebConfigEntry;

/**
 * An entry of the home page's second tool row.
 */
public class SecondToolsEntryItem extends WebConfigEntry {

    public SecondToolsEntryItem(String title) {
        super(title);
    }
}
