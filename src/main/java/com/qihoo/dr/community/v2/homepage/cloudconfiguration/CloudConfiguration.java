/*
 * Gson model of the home configuration, holding tool entries and tips plus a flag that marks
 * cached copies.
 */
package com.qihoo.dr.community.v2.homepage.cloudconfiguration;

import com.google.gson.annotations.SerializedName;
import com.qihoo.dr.community.v2.homepage.cloudconfiguration.tips.TipItem;
import com.qihoo.dr.community.v2.homepage.cloudconfiguration.toolsentry.ToolsEntryItem;

import java.util.List;

public class CloudConfiguration {

    @SerializedName("syzywl_section")
    public List<ToolsEntryItem> toolsEntries;

    @SerializedName("tips_section")
    public List<TipItem> tips;

    /**
     * Gson skips this transient flag, so it is never in stored JSON. The repository sets it on
     * copies read from cache.
     */
    private transient boolean fromCache;

    public boolean getFromCache() {
        return fromCache;
    }

    public void setFromCache(boolean fromCache) {
        this.fromCache = fromCache;
    }
}
