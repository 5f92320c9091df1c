/*
 * Requests the signed-in user's profile from the server at /my/info. The constructor passes the
 * user id to buildBizparams, whose override returns null, and it skips that step when
 * AccountManager.getInstance() returns null.
 */
package com.qihoo.dr.request;

import android.content.Context;

import com.qihoo.drive.DrAccount.AccountManager;
import com.qihoo.dr.community.Constants2;
import com.qihoo.dr.community.task.RsaParamsTask;
import com.qihoo.dr.utils.CommonUtils;

public class UserInfoTask extends RsaParamsTask {

    public UserInfoTask(Context context) {
        super(context);
        AccountManager am = AccountManager.getInstance();
        if (am == null)
            return;
        buildBizparams(am.getUserId());
    }

    @Override
    protected String getUrl() {
        return CommonUtils.getHttpsUrl(Constants2.serverUrl, "/my/info");
    }

    @Override
    public Object buildBizparams(String... args) {
        return null;
    }
}
