/*
 * Sends an unfollow request to the /sns/unfollow endpoint with the target id as the plain fid
 * parameter and, when an account exists, its cookie attached.
 */
package com.qihoo.dr.community.task;

import android.content.Context;

import com.qihoo.drive.DrAccount.AccountManager;
import com.qihoo.dr.community.Constants2;
import com.qihoo.dr.utils.CommonUtils;

import java.util.TreeMap;

/**
 * @description 取消关注
 */
public class UnfollowTask extends RsaParamsTask {

    public UnfollowTask(Context context) {
        super(context);
        // The cookie is set only when an account instance exists; otherwise the request goes out
        // without one.
        AccountManager account = AccountManager.getInstance();
        if (account != null) {
            setCookie(account.getCookie());
        }
    }

    @Override
    protected String getUrl() {
        return CommonUtils.getHttpsUrl(Constants2.serverUrl, "/sns/unfollow");
    }

    @Override
    public Object buildBizparams(String... args) {
        return null;
    }

    @Override
    protected TreeMap<String, String> buildParams(String... paramsArray) {
        // Replaces the parent's encrypted bizparams path, so no bizparams field is sent; args must
        // hold at least one element or index 0 throws.
        TreeMap<String, String> params = new TreeMap<>();
        params.put("fid", paramsArray[0]);
        return params;
    }
}
