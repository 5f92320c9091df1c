/*
 * Requests the signed-in user's balance from the API host at /user/my_balance. The constructor
 * passes the user id to buildBizparams, whose override returns null for any arguments, and it
 * skips that step when there is no account manager.
 */
package com.qihoo.dr.request;

import android.content.Context;

import com.qihoo.drive.DrApplication;
import com.qihoo.drive.DrAccount.AccountManager;
import com.qihoo.dr.community.task.RsaParamsTask;
import com.qihoo.dr.config.AppConfig;
import com.qihoo.dr.utils.CommonUtils;

public class BalanceTask extends RsaParamsTask {

    public BalanceTask(Context context) {
        super(context);
        AccountManager am = DrApplication.getInstance().getAccountManager();
        if (am == null)
            return;
        buildBizparams(am.getUserId());
    }

    @Override
    protected String getUrl() {
        return CommonUtils.getHttpsUrl(AppConfig.apiHost, "/user/my_balance");
    }

    @Override
    public Object buildBizparams(String... args) {
        return null;
    }
}
