/*
 * Sends shares to WeChat through its open SDK and reports completed community shares.
 * initWithActivity must run first: it creates and registers the IWXAPI once and fixes the scene
 * from the subclass's isTimelineShare. It returns a string resource id as an error when the
 * installed app cannot post to the timeline. doShare sends a webpage message when a content URL is
 * given and an image message otherwise, each with a PNG thumbnail at most 150 pixels on its longer
 * side. The host passes WeChat's callback Intent to handleResult; the SDK then calls onResp, which
 * reports successful community shares.
 */
package com.qihoo.dr.community.share2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.qihoo.dr.community.AppResources;
import com.qihoo.dr.utils.ImageUtil;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.ShareAppConfig;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

public abstract class WeiXinSharer extends BaseSharer implements IWXAPIEventHandler {
    private int defaultThumbResId;
    private IWXAPI api;
    /**
     * Copied from isTimelineShare in initWithActivity and read by both send methods to choose the
     * timeline or session scene.
     */
    public boolean timelineScene;

    public void setDefaultThumbResId(int defaultThumbResId) {
        this.defaultThumbResId = defaultThumbResId;
    }

    public WeiXinSharer(ShareContent context, String shareId, String transaction, int defaultThumbResId) {
        super(context, shareId, transaction);
        setDefaultThumbResId(defaultThumbResId);
    }

    public boolean isWeiXinInstalled() {     // 如果api为null, 则无法检测, 默认返回true
        return this.api != null ? this.api.isWXAppInstalled() : true;
    }

    @Override
    public int initWithActivity(Activity act) {
        // A second call returns 0 at once, keeping the activity and scene from the first call and
        // skipping the timeline check.
        if (this.api != null) {
            return 0;
        }

        this.activity = act;
        this.timelineScene = isTimelineShare();

        api = WXAPIFactory.createWXAPI(activity, ShareAppConfig.wxAppId, true);
        api.registerApp(ShareAppConfig.wxAppId);
        // 0 means no error; otherwise the caller gets a string resource id it can show to the
        // user.
        int errorId = 0;
        if (timelineScene && !isTimelineSupported()) {
            errorId = AppResources.CommunityStringRes.share_to_weixin_error_no_support_timeline;
        }
        return errorId;
    }

    private boolean isTimelineSupported() {
        // Compares the API level reported by the installed WeChat app against a fixed minimum that
        // gates timeline sharing.
        return api.getWXAppSupportAPI() >= 0x21020001;
    }

    @Override
    public  void handleResult(Object info){
        // Only an Intent is acted on. The SDK parses it and calls onReq or onResp on this object,
        // and anything thrown while doing so is discarded.
        if(info == null){
            return;
        }

        try{
            if (info instanceof Intent) {
                api.handleIntent((Intent) info, this);
            }
        }catch (Throwable e){
        }
    }

    @Override
    public void doShare(String title, String description, Bitmap bmp, String imgPath, String thumbUrl, String contentUrl) {
        // Without a caller bitmap, the default thumbnail resource is loaded, so both message kinds
        // can carry a picture.
        if (bmp == null) {
            bmp = ImageUtil.getBitmapFromResId(activity, this.defaultThumbResId);
        }

        // A non-empty content URL selects a link card; otherwise the bitmap itself is shared as an
        // image.
        if(!TextUtils.isEmpty(contentUrl)){
            sendWebpage(contentUrl,title, description, bmp);

        }else{
            sendImage(title, description, bmp);
        }
    }

    private void sendImage(String title, String description, Bitmap bmp) {
        // An image share has nothing to send without a usable bitmap, so the method returns
        // without calling WeChat.
        if (bmp == null || bmp.isRecycled()) {
            return;
        }

        WXImageObject imgObj = new WXImageObject(bmp);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        msg.title = title;
        msg.description = description;

        int[] sizes = ThumbnailSizer.computeThumbnailSize(bmp, 150);
        // The full bitmap goes into the image object, while a scaled copy becomes the thumbnail
        // bytes and is recycled by bitmapToPngBytes after encoding.
        Bitmap thumb = Bitmap.createScaledBitmap(bmp, sizes[0], sizes[1], true);
        msg.thumbData = bitmapToPngBytes(thumb, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransactionId("img");
        req.message = msg;
        // Only image requests carry the openId; webpage requests leave it unset.
        if(!TextUtils.isEmpty(openId)){
            req.openId = openId;
        }
        req.scene = timelineScene ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    private void sendWebpage(String webpageUrl,String title, String description, Bitmap thumbBmp) {
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = webpageUrl;

        final WXMediaMessage msg = new WXMediaMessage(webpageObject);
        msg.title = title;
        msg.description = description;

        // Unlike sendImage, a missing or recycled bitmap still sends the webpage, just without
        // thumbData.
        if (thumbBmp != null && !thumbBmp.isRecycled()) {
            int[] sizes = ThumbnailSizer.computeThumbnailSize(thumbBmp, 150);
            Bitmap thumb = Bitmap.createScaledBitmap(thumbBmp, sizes[0], sizes[1], true);
            msg.thumbData = bitmapToPngBytes(thumb, true);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransactionId("webpage");
        req.message = msg;
        req.scene = timelineScene ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                final String transaction = resp.transaction;
                AppLog.warn("AbsWeiXinSharer", "5577onResp resp.transaction= " + transaction);
                // WeChat returns the request's transaction, built by buildTransactionId. A sharer
                // created with "TRANSACTION_COMMUNITY" therefore sees ids such as
                // "TRANSACTION_COMMUNITY_img12345" and matches them by prefix.
                if (!TextUtils.isEmpty(transaction) && transaction.startsWith("TRANSACTION_COMMUNITY")) {
                    reportShare();
                }
                final int success_id = AppResources.CommunityStringRes.errcode_success;
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                final int cancel_id = AppResources.CommunityStringRes.errcode_cancel;
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                final int deny_id = AppResources.CommunityStringRes.errcode_deny;
                break;
            default:
                final int unknown_id = AppResources.CommunityStringRes.errcode_unknown;
                break;
        }
    }

    private String buildTransactionId(String type) {
        // The current time in milliseconds is appended to the type, so "img" at 12345 gives
        // "img12345". A non-empty openId is then prefixed with an underscore, giving
        // "abc_img12345" for openId "abc".
        String r = type == null ? String.valueOf(System.currentTimeMillis()) : (type + System.currentTimeMillis());
        if (!TextUtils.isEmpty(openId)) {
            r = openId + "_" + r;// 拼上openId
        }
        return r;
    }

    /**
     * PNG is lossless, so the quality value of 100 has no effect. Recycling after compress is fine
     * because the encoded bytes are already in the stream.
     */
    public static byte[] bitmapToPngBytes(Bitmap bmp, boolean isRecycle) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
        if (isRecycle) {
            bmp.recycle();
        }
        byte[] result = baos.toByteArray();
        try {
            // Closing a ByteArrayOutputStream has no effect, so this only follows the stream's
            // close contract.
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Subclasses say whether this sharer posts to the timeline; initWithActivity reads the answer
     * once.
     */
    public abstract boolean isTimelineShare();
}
