/*
 * WeChat sharer with platform code "10" that sends to a chat; because isTimelineShare returns
 * false, initWithActivity picks the session scene and skips the timeline check.
 */
package com.qihoo.dr.community.share2;

public class WeiXinSessionSharer extends WeiXinSharer {

    public WeiXinSessionSharer(ShareContent context, String shareId, String transaction, int defaultThumbResId) {
        super(context, shareId, transaction, defaultThumbResId);
        this.sharePlatform = "10";
    }

    @Override
    public boolean isTimelineShare() {
        return false;
    }
}
