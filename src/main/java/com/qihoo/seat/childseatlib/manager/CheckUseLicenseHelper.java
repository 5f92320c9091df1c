/*
 * Checks whether a session may use the kid-seat feature and reports the answer through a Callback.
 * check stores the callback. An empty session id or a failed license request shows a confirm
 * dialog, while a successful request calls onAllow directly. The dialog's dismiss and cancel
 * listeners call onNotAllow, so a refusal reaches the caller only when the dialog closes.
 * onDestroy dismisses any dialog still held.
 */
package com.qihoo.seat.childseatlib.manager;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.qihoo.drive.DrAccount.AccountManager;
import com.qihoo.dr.kidtransplant.KidseatIotClient;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.DialogBuilder;
import com.qihoo.dr.utils.IotHttpClient;
import com.qihoo.seat.childseatlib.R;

public class CheckUseLicenseHelper {
    private static final String TAG = "CheckUseLicenseHelper";

    private Context mContext;
    private Dialog mNotAllowDlg;
    /**
     * Replaced on each check call. The request and dialog listeners read this field when they
     * fire, so they report to the latest callback, not to the one passed with their own call.
     */
    private Callback mCallback;

    public CheckUseLicenseHelper(Context context) {
        mContext = context;
    }

    public void check(String sessionId, Callback callback) {
        AppLog.warn(TAG, "");
        mCallback = callback;
        // An empty or null session id skips the request and goes straight to the refusal dialog.
        if (TextUtils.isEmpty(sessionId)) {
            showNotAllowDlg();
            return;
        }

        new KidseatIotClient().checkUseLicense(mContext, sessionId, new IotHttpClient.RequestCallback() {
            @Override
            public void onSuccess(Object... results) {
                if (mCallback != null) {
                    mCallback.onAllow();
                }
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                // Every failure is treated as not allowed, whatever errorCode is, and neither the
                // code nor the message is passed on.
                showNotAllowDlg();
            }
        });
    }

    private void showNotAllowDlg() {
        mNotAllowDlg = new DialogBuilder()
                .setLayoutId(R.layout.common_dialog_confirm)
                .setMessageId(R.string.kidseat_use_lisence_not_allow_tips)
                .setCancelTextId(R.string.ID_I_Know)
                .setOkTextId(R.string.kidseat_use_lisence_not_allow_dlg_btn_contact_dealer)
                .setCancelListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                })
                .setOkListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        gotoContactDealer();
                        dialog.dismiss();
                    }
                })
                .create(mContext);
        // Closing through either button, or through onDestroy, reaches onNotAllow here.
        mNotAllowDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mCallback != null) {
                    mCallback.onNotAllow();
                }
            }
        });
        mNotAllowDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mCallback != null) {
                    mCallback.onNotAllow();
                }
            }
        });
        mNotAllowDlg.show();
    }

    private void gotoContactDealer() {
        String url = "https://dealer.example/index.html";
        if (CommonUtils.isInternational(mContext)) {
            url = "https://dealer.example/index_en_US.html";
        }
        AccountManager.openWebPage(mContext, "", url);
    }

    /**
     * Dismissing a shown dialog fires its dismiss listener, so the callback can still get
     * onNotAllow during teardown.
     */
    public void onDestroy() {
        if (mNotAllowDlg != null) {
            mNotAllowDlg.dismiss();
        }
    }

    public interface Callback {
        void onAllow();

        void onNotAllow();
    }
}
