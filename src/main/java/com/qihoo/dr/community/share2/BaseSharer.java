/*
 * Base for the platform sharers. A ShareContent turns the trigger title and user description into
 * the platform's title and description, and prepareAndShare hands them to the subclass's doShare.
 * A subclass's handleResult can then call reportShare, which sends the share id, type and platform
 * codes to ShareOptionPopup.shareAndReward. Calls go constructor, then initWithActivity, then
 * prepareAndShare; reportShare reads the activity set by initWithActivity.
 */
package com.qihoo.dr.community.share2;

import android.app.Activity;
import android.graphics.Bitmap;

import com.qihoo.dr.community.ShareOptionPopup;
import com.qihoo.dr.utils.AppLog;

public abstract class BaseSharer {
    protected Activity activity;
    protected ShareContent contentProvider;
    protected String shareId;
    /**
     * The constructor fixes this to "6" for every sharer; sharePlatform stays null until a
     * subclass constructor assigns its own code.
     */
    protected String shareType;
    protected String sharePlatform;
    public String openId;// 微信用openId，其他用transaction

    public BaseSharer(ShareContent contentProvider, String shareId, String transaction) {
        this.contentProvider = contentProvider;
        this.shareId = shareId;
        this.shareType = "6";
        this.openId = transaction;
    }

    public void prepareAndShare(String triggerTitle, String userDescription, Bitmap imgBmp, String thumbLocalPath, String thumbUrl, String contentUrl) {
        // The content builder chooses which argument feeds each field, so the same caller input
        // yields different text per platform.
        String titleStr = this.contentProvider.buildTitle(triggerTitle, userDescription);
        String descStr = this.contentProvider.buildDescription(userDescription, contentUrl);
        AppLog.warn("AbsSharer", "preShare bmp = " + imgBmp + " imageLocalUrl = " + thumbLocalPath + " imageNetUrl = " + thumbUrl);
        doShare(titleStr, descStr, imgBmp, thumbLocalPath, thumbUrl, contentUrl);
    }

    public void reportShare() {
        AppLog.warn("AbsSharer", "reqCherry mShareId = " + this.shareId + " mShareType = " + this.shareType + " mSharePlatform = " + this.sharePlatform + " mActivity = " + this.activity);
        try {
            // Any exception from the reward call is discarded, so reporting does not interrupt the
            // caller's result handling.
            ShareOptionPopup.shareAndReward(this.activity, this.shareId, this.shareType, this.sharePlatform);
        } catch (Exception e) {
        }
    }

    public abstract void handleResult(Object info);
    public abstract int initWithActivity(Activity activity);
    public abstract void doShare(String title, String description, Bitmap imgPath, String thumbPath, String thumbUrl, String contentUrl);
}
