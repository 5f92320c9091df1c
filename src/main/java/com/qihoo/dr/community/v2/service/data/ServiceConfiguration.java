/*
 * Gson model of the remote services JSON: a version number and a list for each panel section, plus
 * a loaded flag that CarBrandService sets on copies taken from memory or disk.
 */
package com.qihoo.dr.community.v2.service.data;

import com.google.gson.annotations.SerializedName;
import com.qihoo.dr.community.v2.service.webconfigpanels.carmaintenancepanel.CarMaintenancePanelEntry;
import com.qihoo.dr.community.v2.service.webconfigpanels.publishtipspanel.PublishTipsEntry;
import com.qihoo.dr.community.v2.service.webconfigpanels.shoppanel.ShopBannerEntry;
import com.qihoo.dr.community.v2.service.webconfigpanels.shoppanel.ShopGridEntry;
import com.qihoo.dr.community.v2.service.webconfigpanels.toolsentrypanel.ToolsEntryInfo;

import java.util.List;

public class ServiceConfiguration {
    /**
     * Compared with != in CarBrandService, so any change, up or down, triggers a new disk write.
     */
    @SerializedName("version")
    public int version;
    @SerializedName("service_section")
    public List<CarMaintenancePanelEntry> serviceSection;
    @SerializedName("banner_section")
    public List<ShopBannerEntry> bannerSection;
    @SerializedName("daily_section")
    public List<ToolsEntryInfo> dailySection;
    @SerializedName("goods_section")
    public List<ShopGridEntry> goodsSection;
    @SerializedName("tips_section")
    public List<PublishTipsEntry> tipsSection;

    /**
     * transient, so Gson neither writes nor reads it, and every freshly parsed copy starts false.
     */
    private transient boolean loaded;

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

}
