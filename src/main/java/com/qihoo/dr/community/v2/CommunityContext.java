/*
 * Process-wide holder for an Android Context, created lazily through InstanceHolder; both network
 * interceptors read it on every request, so setContext should run before the first request is
 * sent.
 */
package com.qihoo.dr.community.v2;

import android.content.Context;

import rx.subscriptions.CompositeSubscription;

public class CommunityContext {
    private Context context;
    private CompositeSubscription subscriptions = new CompositeSubscription();

    private CommunityContext() {
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public static final class InstanceHolder {
        public static final CommunityContext INSTANCE = new CommunityContext();
    }


}
