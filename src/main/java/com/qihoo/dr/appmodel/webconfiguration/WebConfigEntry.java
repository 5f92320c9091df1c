/*
 * Describes one configured entry read from JSON: a title, an icon, a type, link open and deal
 * types, and a unique id. The constructors preset type 1 and the WebView open type for entries
 * built in code. getIconUri turns the icon string into a Uri, giving null when the string is empty
 * or parsing throws.
 */
package com.qihoo.dr.appmodel.webconfiguration;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.qihoo.dr.appcommon.log.Logger2;
import com.qihoo.dr.appmodel.ServiceUtils;

public class WebConfigEntry {

    public static final int TYPE_NORMAL_WITH_H5 = 1;
    public static final int TYPE_SIGN_TODAY = 2;
    public static final int TYPE_QR_SCAN = 3;


    @SerializedName("title")
    public String title;
    @SerializedName("icon")
    public String iconUrl;

    @SerializedName("type")
    public int type;


    @SerializedName("link_open_type")
    public String link_open_type;

    @SerializedName("link_deal_type")
    public String link_deal_type;

    @SerializedName("uniqid")
    public String uniqid;


    public WebConfigEntry(String title, String iconUrl) {
        type = TYPE_NORMAL_WITH_H5;
        link_open_type = ServiceUtils.H5_OPEN_TYPE_WEBVIEW;
        this.title = title;
        this.iconUrl = iconUrl;
    }

    /**
     * Leaves iconUrl null, so getIconUri returns null for entries made this way.
     */
    public WebConfigEntry(String title) {
        type = TYPE_NORMAL_WITH_H5;
        link_open_type = ServiceUtils.H5_OPEN_TYPE_WEBVIEW;
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * Any Throwable from parsing is logged and swallowed, so callers must handle a null Uri.
     */
    public Uri getIconUri() {
        Uri uri = null;
        try {
            if (!TextUtils.isEmpty(iconUrl)) {
                uri = Uri.parse(iconUrl);
            }
        } catch (Throwable e) {
            Logger2.logError("getIconUri fail.", e);
        }
        return uri;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public int getType() {
        return type;
    }

    public String getUniqueId() {
        return uniqid;
    }
}
