/*
 * Adds a link and a need-login flag to a config entry, and resolves the link through ServiceUtils
 * before it is used.
 */
package com.qihoo.dr.appmodel.webconfiguration;

import com.google.gson.annotations.SerializedName;
import com.qihoo.dr.appmodel.ServiceUtils;

public class WebConfigH5Entry extends WebConfigEntry {

    @SerializedName("link")
    public String h5Url;

    @SerializedName("need_login")
    public int mNeedLogin;

    public WebConfigH5Entry(String title, String h5Url, String iconUrl) {
        super(title, iconUrl);
        this.h5Url = h5Url;
    }

    /**
     * Has a side effect: for an unsupported deal type such as "9", it switches link_open_type to
     * browser and returns the default page.
     */
    public String getH5Url() {
        if (ServiceUtils.isSupport(link_deal_type)) {
            return ServiceUtils.complementUrlParams(h5Url);
        } else {
            // 不支持时改为浏览器打开, 并返回默认页面
            link_open_type = ServiceUtils.H5_OPEN_TYPE_BROWSER;
            return ServiceUtils.DEFAULT_H5_URL;
        }
    }

    public void setH5Url(String h5Url) {
        this.h5Url = h5Url;
    }

    public boolean isNeedLogin() {
        return mNeedLogin == 1;
    }
}
