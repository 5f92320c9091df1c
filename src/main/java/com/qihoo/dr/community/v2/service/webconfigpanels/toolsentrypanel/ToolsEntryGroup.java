/*
 * Wraps ToolsEntryInfo records as ToolsEntryItem2 display items and holds one such list as a
 * group, storing the list as given.
 */
package com.qihoo.dr.community.v2.service.webconfigpanels.toolsentrypanel;

import java.util.ArrayList;
import java.util.List;

public class ToolsEntryGroup {

    private List<ToolsEntryItem2> items;

    public ToolsEntryGroup(List<ToolsEntryItem2> items) {
        this.items = items;
    }

    public List<ToolsEntryItem2> getItems() {
        return items;
    }

    /**
     * Returns a new list in source order with one item per entry; a null source throws
     * NullPointerException.
     */
    public static List<ToolsEntryItem2> wrapEntries(List<ToolsEntryInfo> source) {
        List<ToolsEntryItem2> result = new ArrayList<>();
        for (ToolsEntryInfo entry : source) {
            result.add(new ToolsEntryItem2(entry));
        }
        return result;
    }
}
