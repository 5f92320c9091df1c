/*
 * Local video screen that reports analytics under its own page name.
 */
package com.qihoo.dr.ShareVideo;

public class ActivityLocalVideoCherry extends ActivityLocalVideo {
    @Override
    protected String getPageName() {
        return "page_cherry_video_view";
    }

}
