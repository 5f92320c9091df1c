/*
 * Hands each activity result to the AccountManager singleton, if one exists, after the base class
 * has handled it.
 */
package com.qihoo.dr.community;

import android.content.Intent;

import com.qihoo.drive.DrAccount.AccountManager;
import com.qihoo.dr.plugin.PluginApplication;

public class ResultForwardActivity  extends PluginApplication {

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AccountManager mgr = AccountManager.getInstance();
        if(mgr!=null)
            mgr.onActivityResult(requestCode,resultCode,data);
    }
}
