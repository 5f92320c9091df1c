package com.qihoo.seat.kidwidgetlib.banner.bean;

/**
 * One banner: a title, the image to show and the page it opens.
 */
public class BannerBean {
    private final String title;
    private final String imageUrl;
    private final String targetUrl;

    public BannerBean(String title, String imageUrl, String targetUrl) {
        this.title = title;
        this.imageUrl = imageUrl;
        this.targetUrl = targetUrl;
    }
}
