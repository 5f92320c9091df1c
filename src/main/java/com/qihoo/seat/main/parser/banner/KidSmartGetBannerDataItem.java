/*
 * Holds the array of banner entries carried by the data object of a banner response.
 */
package com.qihoo.seat.main.parser.banner;

public class KidSmartGetBannerDataItem {
    private KidSmartGetBannerListItem[] banner;

    public KidSmartGetBannerListItem[] getBanner() {
        return banner;
    }

    public void setBanner(KidSmartGetBannerListItem[] banner) {
        this.banner = banner;
    }
}
