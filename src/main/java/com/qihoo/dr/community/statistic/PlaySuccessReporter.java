/*
 * Reports a video play to the server as a form POST carrying the share id and whether the data
 * came from cache. The request goes asynchronously through the shared OkHttp client with the
 * common headers and, when logged in, the account cookie. When the response parses as JSON with
 * errcode 0, a ShareItem holding only the id is broadcast; other outcomes produce only log lines
 * or nothing.
 */
package com.qihoo.dr.community.statistic;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.drive.DrAccount.AccountManager;
import com.qihoo.dr.community.Constants2;
import com.qihoo.dr.community.helper.RequestHeaders;
import com.qihoo.dr.community.pojo.ShareItem;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.BroadcastUtils;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.HttpUtil;
import com.qihoo.dr.utils.common.ResponseJson;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONObject;

public class PlaySuccessReporter {
    /**
     * 发送服务器统计
     *
     * @param shareId     分享id
     * @param isFromCache 数据来自缓存还是实时
     */
    public static void reportPlaySuccess(final Context context, final String shareId, boolean isFromCache) {
        // A null context ends the call silently, and an empty share id is logged with a stack
        // trace and also sends nothing.
        if(context == null) {
            return;
        }
        AppLog.warn("Statistic", "sendPlaySuccess share_id = " + shareId + " isFromCache = " + isFromCache);
        if (TextUtils.isEmpty(shareId)) {
            AppLog.warnWithTrace("Statistic", "sendPlaySuccess ", new RuntimeException("share_id EMPTY"));
            return;
        }
        String url = HttpUtil.buildUrl(context, CommonUtils.getHttpsUrl(Constants2.serverUrl, "/share_publics/video_clicks"));

        RequestBody requestBody;
        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder.add("share_id", shareId);
        // stype is "c" for cached data and "d" for live data.
        if (isFromCache) {
            builder.add("stype", "c");
        } else {
            builder.add("stype", "d");
        }
        requestBody = builder.build();

        Request.Builder okrequestBuilder = RequestHeaders.buildHeaders(context);
        // Only a non-empty cookie of a logged-in account is attached.
        if (AccountManager.getInstance().isLoggedIn()) {
            String cookie = AccountManager.getInstance().getCookie();
            if (!TextUtils.isEmpty(cookie)) {
                okrequestBuilder.addHeader("Cookie", cookie);
            }
        }

        Request request = okrequestBuilder.url(url).post(requestBody).build();
        // enqueue sends the request in the background and returns at once; a network failure leads
        // to no action.
        Constants2.httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    String result = response.body().string();
                    AppLog.warn("Statistic", result);
                    JSONObject json = ResponseJson.parseJsonObject(result);
                    // A body that does not parse as a JSON object yields no broadcast.
                    if (null == json) {
                        return;
                    }
                    // optInt gives 0 for a missing errcode, so a JSON object without it also
                    // counts as success.
                    int errcode = json.optInt("errcode");
                    if (errcode == 0) {
                        ShareItem item = new ShareItem();
                        item.id = shareId;
                        BroadcastUtils.sendShareItemBroadcast(context, item);
                    }
                } catch (Throwable t) {
                    AppLog.warnWithTrace("Statistic", "onResponse", t);
                }
            }
        });
    }

}
