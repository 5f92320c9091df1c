/*
 * Grid cell entry that adds a description, read by Gson from the JSON key "description", to the
 * fields of its web configuration parent.
 */
package com.qihoo.dr.community.v2.service.webconfigpanels.shoppanel;

import com.google.gson.annotations.SerializedName;
import com.qihoo.dr.appmodel.webconfiguration.WebConfigH5Entry;

public class ShopGridEntry extends WebConfigH5Entry {
    @SerializedName("description")
    protected String description;

    public String getDescription() {
        return description;
    }

    protected ShopGridEntry() {
        super(null, null, null);
    }
}
