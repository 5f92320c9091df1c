/*
 * Holds one web-configured panel entry read from JSON through Gson field names, adding a
 * description, a new flag (1 means new) and a modify time to the base H5 entry. The protected
 * no-argument constructor gives Gson a way to create instances, with the base fields starting as
 * null until filled.
 */
package com.qihoo.dr.community.v2.service.webconfigpanels.carmaintenancepanel;

import com.google.gson.annotations.SerializedName;
import com.qihoo.dr.appmodel.webconfiguration.WebConfigH5Entry;

public class CarMaintenancePanelEntry extends WebConfigH5Entry {

    @SerializedName("description")
    public String description;

    @SerializedName("is_new")
    public int isNew;

    @SerializedName("modify_time")
    public String modifyTime;

    public String getDescription() {
        return description;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    protected CarMaintenancePanelEntry() {
        super(null, null, null);
    }
}
