/*
 * Text builder for WeChat timeline shares. A non-empty user description becomes the title, cut to
 * 30 characters; otherwise the title is a string resource for the user's own item, or one
 * formatted with the owner's name. The description is always an empty string.
 */
package com.qihoo.dr.community.share2;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.dr.community.AppResources;

public class WeiXinTimelineShareContent extends ShareContent {
    public WeiXinTimelineShareContent(Context context, boolean isSelf, String userName) {
        super(context, isSelf, userName);
    }

    @Override
    public String buildTitle(String title, String description) {
        if (!TextUtils.isEmpty(description)) {
            return truncateTitle(description);
        }
        // A missing owner name is handled like the user's own item, so the "other" resource always
        // receives a name.
        if (this.isSelf || TextUtils.isEmpty(getUserName())) {
            return this.context.getString(AppResources.CommunityStringRes.weixin_timeline_share_title_myself);
        }
        return this.context.getString(AppResources.CommunityStringRes.weixin_timeline_share_title_other, new Object[]{getUserName()});
    }

    private String truncateTitle(String description) {
        // Length counts UTF-16 units. A 45-character description keeps its first 30 and gains
        // "...", giving 33 characters, while exactly 30 is returned as is.
        if (description.length() > 30) {
            return description.substring(0, 30) + "...";
        }
        return description;
    }

    @Override
    public String buildDescription(String title, String description) {
      return "";
    }
}
