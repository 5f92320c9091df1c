/*
 * Adapts a banner entry for the banner carousel page: icon URL and title are copied from the entry
 * when constructed, while the URL, link type, login and id getters read the entry on each call.
 */
package com.qihoo.dr.community.v2.service.webconfigpanels.shoppanel;

import android.net.Uri;
import android.text.TextUtils;

import com.qihoo.dr.appcommon.log.Logger2;

public class ShopBannerItem {
    private String iconUrl;
    private String title;
    private ShopBannerEntry entry;

    public ShopBannerItem() {}

    public ShopBannerItem(ShopBannerEntry entry) {
        this.entry = entry;
        this.iconUrl = this.entry.iconUrl;
        this.title = this.entry.title;
    }

    public String getTitle() {
        return title;
    }

    /**
     * An empty URL gives null, and a parse that throws is logged and also gives null, so callers
     * test for null before loading.
     */
    public Uri getIconUri() {
        Uri iconUri = null;
        try {
            iconUri = !TextUtils.isEmpty(iconUrl) ? Uri.parse(iconUrl) : null;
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

    public boolean isNeedLogin() {
        return entry.isNeedLogin();
    }

    public String getUniqueId() {
        return entry.uniqid;
    }
}
