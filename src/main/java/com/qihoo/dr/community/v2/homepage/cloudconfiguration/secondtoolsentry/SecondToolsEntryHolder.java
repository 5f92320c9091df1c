package com.qihoo.dr.community.v2.homepage.cloudconfiguration.secondtoolsentry;

/**
 * Holds an entry of the home page's second tool row.
 */
public class SecondToolsEntryHolder {
    private final SecondToolsEntryItem item;

    public SecondToolsEntryHolder(SecondToolsEntryItem item) {
        this.item = item;
    }
}
