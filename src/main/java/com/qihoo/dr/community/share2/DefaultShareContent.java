/*
 * Text builder that passes input through unchanged: both title and description are the first
 * argument each builder receives, with no owner name set.
 */
package com.qihoo.dr.community.share2;

import android.content.Context;

public class DefaultShareContent extends ShareContent {
    public DefaultShareContent(Context context) {
        super(context, false, null);
    }

    @Override
    public String buildDescription(String title, String url) {
        return  title;
    }

    @Override
    public String buildTitle(String title, String description) {
        return title;
    }
}
