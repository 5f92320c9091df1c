/*
 * Base for IoT-server tasks: it attaches a full IoT cookie built from the account cookie and lets
 * IotHttpClient add the common request parameters, while subclasses keep the inherited
 * encrypted-parameter flow.
 */
package com.qihoo.dr.community.task;

import android.content.Context;

import com.qihoo.drive.DrAccount.AccountManager;
import com.qihoo.dr.utils.IotHttpClient;

import java.util.TreeMap;

public abstract class IotRequestTask extends RsaParamsTask {

    public IotRequestTask(Context context) {
        super(context);
        AccountManager account = AccountManager.getInstance();
        if (account != null) {
            setCookie(IotHttpClient.getFullCookie(context, account.getCookie()));
        }
    }

    @Override
    protected void addCommonParams(String url, TreeMap<String, String> bundle) {
        // The url argument is not used, so every request gets the same common parameters.
        IotHttpClient.addCommonParams(context, bundle);
    }

    @Override
    public Object buildBizparams(String... args) {
        return null;
    }

}
