/*
 * Base for the per-platform text builders. It keeps the context used to load string resources,
 * whether the shared item is the user's own, and the owner's name. Subclasses combine these with
 * the caller's text to build a title and a description.
 */
package com.qihoo.dr.community.share2;

import android.content.Context;

public abstract class ShareContent {
    public Context context;
    public boolean isSelf;

    public String userName;

    public ShareContent(Context context, boolean isSelf, String mName) {
        this.context = context;
        this.isSelf = isSelf;
        this.userName = mName;
    }

    public String getUserName() {
        return this.userName;
    }

 public abstract String buildTitle(String triggerTitle, String userTitle);
  public abstract String buildDescription(String title, String userDescription);
}
