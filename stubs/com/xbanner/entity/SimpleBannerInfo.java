package com.xbanner.entity;

/**
 * Stand-in for the XBanner library's banner item (an XBanner clone served by no registry): what a
 * page shows.
 */
public abstract class SimpleBannerInfo {
    public abstract Object getXBannerUrl();
}
