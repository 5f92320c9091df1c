/*
 * Extends the shared response base with a data object that holds the banner list, so one response
 * carries both the base fields and the banners.
 */
package com.qihoo.seat.main.parser.banner;

import com.qihoo.seat.kidnetlib.httputils.parser.base.KidSmartResBaseItem;

public class KidSmartGetBannerItem extends KidSmartResBaseItem{
    private KidSmartGetBannerDataItem data;

    public KidSmartGetBannerDataItem getData() {
        return data;
    }

    public void setData(KidSmartGetBannerDataItem data) {
        this.data = data;
    }
}
