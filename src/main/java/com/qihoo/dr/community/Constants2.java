/*
 * Holds process-wide static settings for the community code, all assigned from outside: server
 * hosts, the shared OkHttpClient, storage and the main-page listener. Also provides a helper that
 * picks a display name for the account.
 */
package com.qihoo.dr.community;

import com.qihoo.drive.DrAccount.AccountManager;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.AppProvider;
import com.squareup.okhttp.OkHttpClient;

public class Constants2 {

    public static MainPageListener mainPageListener;
    public static String serverUrl;
    /** Host of the car-service and violation APIs. */
    public static String sessionServerUrl;

    public static OkHttpClient httpClient;

    public static String[] hostList;

    public static AppProvider storage;

    public static String wapHost;
    public static String configHost;

    public static String iotHost;

    /**
     * Falls back from nickname to user name to account, skipping null or empty values; a null
     * manager gives an empty string, and the account value is returned as it is.
     */
    public static String getNickName(AccountManager accountManager) {

        if (accountManager == null) {
            AppLog.info("Constants","getNickName() drAccountMgr=null");
            return "";
        }






        String nickname = accountManager.getNickName();
        if (nickname == null || nickname.isEmpty()) {
            nickname = accountManager.getUserName();
        }
        if (nickname == null || nickname.isEmpty()) {
            nickname = accountManager.getAccount();
        }

        return nickname;
    }



}
