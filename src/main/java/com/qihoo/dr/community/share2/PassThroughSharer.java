/*
 * Sharer with platform code "12" that only records the activity. Its doShare sends nothing and its
 * handleResult ignores results, so reportShare runs only if a caller invokes it directly.
 */
package com.qihoo.dr.community.share2;

import android.app.Activity;
import android.graphics.Bitmap;

public class PassThroughSharer extends BaseSharer {
    public PassThroughSharer(ShareContent context, String shareId, String transaction) {
        super(context, shareId, transaction);
        this.sharePlatform = "12";
    }

    @Override
    public int initWithActivity(Activity act) {
        this.activity = act;
        // Returning 0 follows the WeiXinSharer convention, where 0 means no error string resource.
        return 0;
    }

    @Override
    public void doShare(String title, String description, Bitmap bmp, String imgPath, String thumbUrl, String contentUrl) {
    }

    @Override
    public void handleResult(Object info) {

    }
}
