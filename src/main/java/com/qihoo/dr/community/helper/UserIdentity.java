/*
 * Returns an MD5 hash of the account user id when a user is logged in with a non-empty id, and
 * otherwise falls back to the unhashed device id.
 */
package com.qihoo.dr.community.helper;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.drive.DrAccount.AccountManager;
import com.qihoo.dr.utils.Md5Utils;
import com.qihoo.dr.utils.DeviceUtils2;

public class UserIdentity {

    public static String resolveUserId(Context context) {
        if (AccountManager.getInstance() != null && AccountManager.getInstance().isLogin()
                && !TextUtils.isEmpty(AccountManager.getInstance().getUserId())) {
            return Md5Utils.stringMd5(AccountManager.getInstance().getUserId());
        }

        return DeviceUtils2.getDeviceId(context);
    }
}
