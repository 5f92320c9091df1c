/*
 * Text builder for Weibo: all the text goes into the description, and the title is always an empty
 * string.
 */
package com.qihoo.dr.community.share2;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.dr.community.AppResources;

public class WeiboShareContent extends ShareContent {
    public WeiboShareContent(Context context, boolean isSelf, String userName) {
        super(context, isSelf, userName);
    }

    @Override
    public String buildDescription(String title, String userDescription) {
        // A non-empty first argument fills the org resource with both arguments. Otherwise the
        // second argument is formatted into the own-item resource, or into the "other" resource
        // with the owner's name when the item isn't the user's and a name exists. prepareAndShare
        // passes the user description first and the content URL second.
        if (!TextUtils.isEmpty(title)) {
            return this.context.getString(AppResources.CommunityStringRes.weibo_share_description_org, new Object[]{title, userDescription});
        }
        if (this.isSelf || TextUtils.isEmpty(getUserName())) {
            return this.context.getString(AppResources.CommunityStringRes.weibo_share_description_myself, new Object[]{userDescription});
        }
        return this.context.getString(AppResources.CommunityStringRes.weibo_share_description_other, new Object[]{getUserName(), userDescription});
    }

    @Override
    public String buildTitle(String triggerTitle, String userDescription) {
        return "";
    }
}
