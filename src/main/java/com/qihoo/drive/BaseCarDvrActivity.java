/*
 * Base for the app's activities built on PluginService. While an activity is resumed, it listens
 * for a broadcast whose "ARG_DATA" extra holds a cookie string; when one arrives, it shows a
 * confirm dialog whose bind button opens a web page activity with the qid, q, t and usid values
 * taken from that cookie. It also wraps a fine-location permission request, code 8, around a
 * pending Runnable. Activity results go first to interceptActivityResult, then to AccountManager
 * and to the fragment returned by getCameraFragment.
 */
package com.qihoo.drive;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.drive.DrAccount.AccountManager;
import com.qihoo.dr.plugin.PluginService;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.BroadcastUtils;
import com.qihoo.dr.utils.DialogUtils;
import com.qihoo.dr.utils.IotHttpClient;
import com.qihoo.dr.utils.PermissionHelper;

public abstract class BaseCarDvrActivity extends PluginService {
    protected PermissionHelper permissionHelper;
    /**
     * The last Runnable given to runAfterPermission. It runs from the PermissionHelper callback or
     * after the permission result, and a newer call replaces one that is still waiting.
     */
    private Runnable pendingAction;
    /**
     * Guards against registering or unregistering twice, since both onPause and onDestroy call
     * unregisterDataReceiver.
     */
    private boolean receiverRegistered;
    private BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            String needRegTelNumCookie = intent.getStringExtra("ARG_DATA");
            // Empty payloads are ignored, and so is any payload that arrives while the activity is
            // finishing.
            if (!TextUtils.isEmpty(needRegTelNumCookie) && !isFinishing()) {
                showNeedRegTelNumDialog(BaseCarDvrActivity.this, needRegTelNumCookie);
            }
        }
    };

    private static void showNeedRegTelNumDialog(final Context context, final String cookie) {
        final Dialog dialog = DialogUtils.buttonTextDialog(context,
                R.layout.common_dialog_confirm,
                R.string.has_new_lianwangmokuai_tips,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface usageTipDialog, int which) {
                        usageTipDialog.dismiss();
                        openRegTelNumPage(context, cookie);
                    }
                },
                null,
                R.string.dilaog_btn_bind);
        // If showing the dialog throws, the page is opened directly instead of being lost.
        try {
            AppLog.warn("ActivityBaseCarDvr", "showNeedRegTelNumDlg");
            dialog.show();
        } catch (Throwable t) {
            AppLog.warnWithTrace("ActivityBaseCarDvr", "showNeedRegTelNumDlg", t);
            openRegTelNumPage(context, cookie);
        }
    }

    /**
     * Returns the text after "name=" in the first entry that starts with it, or null if none does
     * or on any exception. For example, ["qid=12","q=ab"] with "q" gives "ab"; "qid=12" does not
     * match "q" because the prefix includes the "=".
     */
    private static String getCookieValue(String[] cookies, String name) {
        try {
            AppLog.warn("ActivityBaseCarDvr", "getCookieValue cookie = " + cookies + " name = " + name);
            for (String c : cookies) {
                if (c.startsWith(name + "=")) {
                    String ret = c.substring(name.length() + 1);
                    AppLog.warn("ActivityBaseCarDvr", "getCookieValue found name = " + name);
                    return ret;
                }
            }
        } catch (Throwable t) {
            AppLog.warnWithTrace("ActivityBaseCarDvr", "getCookieValue", t);
        }
        return null;
    }

    private static void openRegTelNumPage(final Context context, final String cookie) {
        AppLog.warn("ActivityBaseCarDvr", "openRegTelNumPage cookie empty = " + TextUtils.isEmpty(cookie));
        if (TextUtils.isEmpty(cookie)) {
            return;
        }

        // Spaces are removed before splitting on ';', so "q=a; t=b" becomes ["q=a","t=b"] and
        // every entry starts directly with its name.
        String[] cookies = cookie.replace(" ", "").split(";");
        if (cookies == null || cookies.length <= 0) {
            return;
        }

        String qiD = getCookieValue(cookies, "qid");
        String Q = getCookieValue(cookies, "q");
        String T = getCookieValue(cookies, "t");
        String usID = getCookieValue(cookies, "usid");
        // A cookie entry that is not found is passed on as a null extra.
        Intent intent = new Intent("com.qihoo.dr.intent.action.ActivityLianWangMokuaiWebView");
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the given context is not an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("url", IotHttpClient.changeIphoneUrl);
        intent.putExtra("AUTO_CLOSE_OPEN_OTHER_BROWSER", true);
        intent.putExtra("usid", usID);
        intent.putExtra("Q", Q);
        intent.putExtra("T", T);
        intent.putExtra("qid", qiD);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        permissionHelper = new PermissionHelper(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registered in onResume and removed in onPause, so the dialog is shown only while this
        // activity is in the foreground.
        registerDataReceiver();
    }

    @Override
    protected void onPause() {
        unregisterDataReceiver();

        super.onPause();
    }

    protected void registerDataReceiver() {
        if (receiverRegistered) {
            return;
        }
        BroadcastUtils.registerNeedRegTelNumReceiver(this, dataReceiver);
        receiverRegistered = true;
    }

    protected void unregisterDataReceiver() {
        if (!receiverRegistered) {
            return;
        }
        BroadcastUtils.unregisterReceiver(this, dataReceiver);
        receiverRegistered = false;
    }

    public void runAfterPermission(Runnable runnable) {
        // Before onCreate has made the helper, the call does nothing and the Runnable is never
        // stored.
        if (permissionHelper == null) {
            return;
        }
        pendingAction = runnable;
        permissionHelper.requestFineLocation(new Runnable() {
            @Override
            public void run() {
                if (pendingAction != null) {
                    pendingAction.run();
                }
            }
        }, 8);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 8, the same code runAfterPermission passes to requestFineLocation, is handed
        // to the helper.
        if (requestCode == 8
                && permissionHelper != null) {
            permissionHelper.onPermissionResult(requestCode, permissions, grantResults, new Runnable() {
                @Override
                public void run() {
                    if (pendingAction != null) {
                        pendingAction.run();
                    }
                }
            }, null);
        }
    }

    protected boolean interceptActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A subclass that returns true takes the result entirely: super, AccountManager and the
        // camera fragment are all skipped.
        if (interceptActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
        AccountManager accountService = AccountManager.getInstance();
        if (accountService != null) {
            accountService.onActivityResult(requestCode, resultCode, data);
        }
        FragmentCamera cameraFragment = getCameraFragment();
        if (cameraFragment != null) {
            cameraFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Also called here in case onPause did not run; the flag makes a second call a no-op.
        unregisterDataReceiver();
    }

    public abstract FragmentCamera getCameraFragment();
}
