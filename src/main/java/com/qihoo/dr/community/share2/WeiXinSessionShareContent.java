/*
 * Text builder for WeChat chat shares. A non-empty user description becomes the title; otherwise
 * the title is a string resource for the user's own item, or one formatted with the owner's name.
 * The description is always one fixed string resource.
 */
package com.qihoo.dr.community.share2;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.dr.community.AppResources;

public class WeiXinSessionShareContent extends ShareContent {
    public WeiXinSessionShareContent(Context context, boolean isSelf, String userName) {
        super(context, isSelf, userName);
    }

    @Override
    public String buildTitle(String title, String description) {
        if (!TextUtils.isEmpty(description)) {
            return description;
        }
        // A missing owner name is handled like the user's own item, so the "other" resource is
        // never formatted with an empty name.
        if (this.isSelf || TextUtils.isEmpty(getUserName())) {
            return this.context.getString(AppResources.CommunityStringRes.weixin_session_share_title_myself);
        }
        return this.context.getString(AppResources.CommunityStringRes.weixin_session_share_title_other, new Object[]{getUserName()});
    }

    @Override
    public String buildDescription(String title, String description) {
        return this.context.getString(AppResources.CommunityStringRes.weixin_session_share_description);
    }
}
