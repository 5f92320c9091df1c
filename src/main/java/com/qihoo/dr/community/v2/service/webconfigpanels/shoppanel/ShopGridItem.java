/*
 * Wraps a grid entry for one shop grid cell, reading title, description, icon and link fields from
 * the entry on every call, and adds a right-border flag that the grid builder sets.
 */
package com.qihoo.dr.community.v2.service.webconfigpanels.shoppanel;

import android.net.Uri;
import android.text.TextUtils;

import com.qihoo.dr.appcommon.log.Logger2;

public class ShopGridItem {
    private ShopGridEntry entry;
    /**
     * True by default; ShopPanelData.toGridItems clears it for cells that end a row.
     */
    private boolean rightBorderVisible = true;

    public ShopGridItem(ShopGridEntry entry) {
        this.entry = entry;
    }

    public String getTitle() {
        return entry.getTitle();
    }

    public String getDescription() {
        return entry.getDescription();
    }

    /**
     * An empty URL gives null, and a parse failure is logged and also gives null; the result goes
     * straight into the cell's image request.
     */
    public Uri getIconUri() {
        Uri iconUri = null;
        try {
            iconUri = !TextUtils.isEmpty(entry.getIconUrl()) ? Uri.parse(entry.getIconUrl()) : null;
        }catch (Throwable e) {
            Logger2.logError("getIconUri fail.", e);
        }
        return iconUri;
    }

    public String getH5Url() {
        return entry.getH5Url();
    }

    public String getLinkOpenType() {
        return entry.link_open_type;
    }

    public String getLinkDealType() {
        return entry.link_deal_type;
    }

    public void setRightBorderVisible(boolean rightBorderVisible) {
        this.rightBorderVisible = rightBorderVisible;
    }

    public boolean isRightBorderVisible() {
        return rightBorderVisible;
    }

    public boolean isNeedLogin() {
        return entry.isNeedLogin();
    }
}
