/*
 * Adapts a ToolsEntryInfo for display, reading title, icon URI and id from the wrapped entry and
 * adding a local icon resource id.
 */
package com.qihoo.dr.community.v2.service.webconfigpanels.toolsentrypanel;

import android.net.Uri;
import android.text.TextUtils;

public class ToolsEntryItem2 {

    private int iconRes;

    private ToolsEntryInfo entry;

    public ToolsEntryItem2(ToolsEntryInfo entry) {
        this.entry = entry;
    }

    public int getIconRes() {
        return iconRes;
    }

    public boolean isLocalIcon() {
        // True only when the entry has no icon URL and iconRes is nonzero; an empty URL with
        // iconRes 0 gives false.
        return TextUtils.isEmpty(entry.getIconUrl()) && iconRes != 0;
    }

    public Uri getIconUri() {
        return entry.getIconUri();
    }

    public String getTitle() {
        return entry.getTitle();
    }

    public String getUniqid() {
        return entry.uniqid;
    }

    public ToolsEntryInfo getEntry() {
        return entry;
    }

}
