/*
 * Fetches one page of system push messages from the API host at /push/list_sys_message, sending
 * the signed-in user's id as the qid cookie.
 */
package com.qihoo.dr.request;

import android.content.Context;

import com.qihoo.drive.DrApplication;
import com.qihoo.drive.DrAccount.AccountManager;
import com.qihoo.dr.config.AppConfig;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.StatReporter;

import java.util.TreeMap;

public class SysMessageTask extends StatReporter {

    public SysMessageTask(Context context) {
        super(context);
        AccountManager am = DrApplication.getInstance().getAccountManager();
        if (am == null)
            return;
        setUserId(am.getUserId());
    }

    /** The signed-in user, sent as the "qid" cookie the servers read. */
    public void setUserId(String userId) {
        setCookie("qid=" + userId);
    }

    @Override
    protected String getUrl() {
        return CommonUtils.getHttpsUrl(AppConfig.apiHost, "/push/list_sys_message");
    }

    @Override
    protected TreeMap<String, String> buildParams(String... args) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("platform", "2");
        params.put("page", args[0]);
        // A call with one argument throws ArrayIndexOutOfBoundsException here, which is swallowed,
        // so limit is simply left out; a null limit is also left out. args[0] is required, since
        // page is read outside the try. The TreeMap keeps the keys sorted as limit, page,
        // platform.
        try {
            if (args[1] != null)
                params.put("limit", args[1]);
        } catch (Throwable t) {
        }
        return params;
    }
}
