/*
 * Text builder that leaves the title null and returns the second argument it is given as the
 * description, ignoring the first.
 */
package com.qihoo.dr.community.share2;

import android.content.Context;

@SuppressWarnings("unused")
public class DescriptionOnlyShareContent extends ShareContent {
    public DescriptionOnlyShareContent (Context context, boolean isSelf, String userName) {
        super(context, isSelf, userName);
    }

    @Override
    public String buildTitle(String title, String description) {
        return null;
    }

    @Override
    public String buildDescription(String title, String description) {
        return description;
    }
}
