/*
 * Base activity for the screens in this package, which ties shared set-up and tear-down to the
 * activity lifecycle. onCreate registers the activity in ActivityStack, starts listening for the
 * close broadcast, and calls initResources to create the loading dialog and the two Rx containers.
 * onDestroy undoes each of these, with releaseResources as the matching hook. The token-expired
 * receiver is registered only between onResume and onPause, so only the activity in the foreground
 * reacts to that broadcast. Subclasses that override either hook must call super, or the
 * containers are never created or released.
 */
package com.qihoo.dr.community.v2.base;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.qihoo.dr.community.AppResources;
import com.qihoo.drive.DrAccount.AccountManager;
import com.qihoo.dr.community.v2.util.ActivityStack;
import com.qihoo.dr.community.v2.util.AppContext;
import com.qihoo.dr.utils.BroadcastUtils;
import com.qihoo.dr.utils.DialogUtils;
import com.qihoo.dr.utils.ui.TextLoadingDialog;

import rx.subscriptions.CompositeSubscription;

public class BaseActivity2 extends FragmentActivity {

    /**
     * Created in initResources with the common loading text; this class never shows it, subclasses
     * do.
     */
    protected TextLoadingDialog loadingDialog;

    /**
     * RxJava 1 container. releaseResources clears it, which unsubscribes its entries but leaves
     * the container usable.
     */
    protected CompositeSubscription subscriptions;
    /**
     * RxJava 2 container. releaseResources disposes it, after which anything added to it is
     * disposed at once.
     */
    protected io.reactivex.disposables.CompositeDisposable loader;
    /**
     * The token-expired dialog, kept so repeated broadcasts do not stack dialogs and so onDestroy
     * can dismiss it.
     */
    private Dialog notifyDialog;

    private BroadcastReceiver tokenExpiredReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A second broadcast while the dialog is still up is ignored; once the dialog has been
            // closed, a new one is built.
            if(notifyDialog==null||!notifyDialog.isShowing()) {
                showTokenExpiredDialog();
            }
        }
    };

    private void showTokenExpiredDialog() {
        notifyDialog = DialogUtils.buttonTextDialog(this,
                AppResources.layout.dialog_notify, AppResources.string.common_usertoken_expired,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming finishes every activity in ActivityStack first, then logs
                        // out, then broadcasts the logout through the application context, which
                        // still exists after the activities are gone.
                        ActivityStack.finishAll();
                        AccountManager.getInstance().logout();
                        BroadcastUtils.notifyLoggedOut(AppContext.getContext());
                    }
                },
                null, AppResources.string.ID_I_Know);
        notifyDialog.show();
    }

    /**
     * Registered for the whole lifetime, from onCreate to onDestroy, so a close broadcast finishes
     * this activity even when it is in the background.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.push(this);
        registerFinishReceiver();
        initResources();
    }

    @Override
    protected void onDestroy() {
        // The activity leaves ActivityStack before teardown, so ActivityStack.finishAll no longer
        // reaches an activity that is being destroyed.
        ActivityStack.remove(this);
        super.onDestroy();
        unregisterFinishReceiver();
        releaseResources();
        // Dismissing here keeps the dialog window from outliving the activity.
        if(notifyDialog!=null) {
            notifyDialog.dismiss();
            notifyDialog = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on the base context, and onPause unregisters on the same context.
        BroadcastUtils.registerTokenExpiredReceiver(getBaseContext(), tokenExpiredReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BroadcastUtils.unregisterReceiver(getBaseContext(), tokenExpiredReceiver);
    }

    private void registerFinishReceiver() {
        BroadcastUtils.registerCloseReceiver(this, finishReceiver);
    }

    private void unregisterFinishReceiver() {
        BroadcastUtils.unregisterReceiver(this, finishReceiver);
    }

    /**
     * The View parameter lets layouts name this method in an android:onClick attribute.
     */
    public void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * Called when onCreate
     */
    protected void initResources() {
        subscriptions = new CompositeSubscription();
        loader = new io.reactivex.disposables.CompositeDisposable();

        loadingDialog = TextLoadingDialog.createWithResId(this, AppResources.string.common_loading);
    }

    /**
     * called when onDestroy
     */
    protected void releaseResources() {
        if (subscriptions != null) {
            subscriptions.clear();
        }

        if(loader != null) {
            loader.dispose();
        }
    }
}
