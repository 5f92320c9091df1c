/*
 * WeChat sharer with platform code "11" that posts to the timeline; because isTimelineShare
 * returns true, initWithActivity checks that the installed app supports timeline posts.
 */
package com.qihoo.dr.community.share2;

public class WeiXinTimelineSharer extends WeiXinSharer {
    public WeiXinTimelineSharer(ShareContent context, String shareId, String transaction, int defaultThumbResId) {
        super(context, shareId, transaction, defaultThumbResId);
        this.sharePlatform = "11";
    }

    @Override
    public boolean isTimelineShare() {
        return true;
    }
}
