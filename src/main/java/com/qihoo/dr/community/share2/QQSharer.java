/*
 * Sharer with platform code "13" whose doShare sends nothing. Its handleResult calls reportShare
 * only when the transaction string given at construction is exactly "TRANSACTION_COMMUNITY".
 */
package com.qihoo.dr.community.share2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.qihoo.dr.utils.AppLog;

@SuppressWarnings("unused")
public class QQSharer extends BaseSharer {
    public QQSharer(ShareContent context, String shareId, String transaction) {
        super(context, shareId, transaction);
        this.sharePlatform = "13";
    }

    @Override
    public int initWithActivity(Activity act) {
        this.activity = act;
        return 0;
    }

    @Override
    public void doShare(String title, String description, Bitmap bmp, String imgPath, String thumbUrl, String contentUrl) {
    }

    @Override
    public  void handleResult(Object info){
        AppLog.warn("QQSharer", "5577 QQShare onResult transaction = " + openId);
        // A null or empty transaction means there is no reward report to make.
        if (TextUtils.isEmpty(openId)) {
            return;
        }

        // Exact match here, unlike WeiXinSharer.onResp, which matches a prefix because its ids get
        // a type and timestamp appended.
        if (openId.equals("TRANSACTION_COMMUNITY")) {
            reportShare();
        }
    }

    public static void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
    }
}
