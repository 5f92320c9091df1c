package com.qihoo.dr.community.v2.homepage.cloudconfiguration.toolsentry;

/**
 * A built-in tool entry with its local icon.
 */
public class ToolsEntryHolder {
    private final ToolsEntryItem item;
    private int iconRes;

    public ToolsEntryHolder(ToolsEntryItem item) {
        this.item = item;
    }

    /** The drawable shown as the entry's icon. */
    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }
}
