/*
 * Wraps a Dialog that shows a loading layout with an optional message line. The constructor builds
 * the dialog and looks up the message view once, and the setters configure the wrapped dialog and
 * return this for chaining. show and dismiss check the showing state first and log failures
 * instead of throwing. showAutoDismiss adds a delayed dismiss posted on the main thread.
 */
package com.qihoo.dr.utils.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.AppResources;

public class TextLoadingDialog {
    private Context context;
    private Dialog dialog;
    private TextView messageView;
    /**
     * Bound to the main looper, so a delayed dismiss runs on the UI thread whichever thread called
     * showAutoDismiss.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public TextLoadingDialog(Context context) {
        this.context = context;
        dialog = new Dialog(context, AppResources.StyleRes.TextLoading);
        // getLayoutId is called from the constructor, so an override must not depend on a
        // subclass's fields, which are not yet initialized at this point.
        dialog.setContentView(getLayoutId());
        // By default the back key cancels the dialog and touches outside it do not.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        messageView = (TextView) findViewById(AppResources.IdRes.id_text_loading_text);
    }

   protected int getLayoutId() {
        return AppResources.LayoutRes.view_text_loading_dialog;
    }
    public View findViewById(int id) {
        return dialog.findViewById(id);
    }
    public TextLoadingDialog setMessage(CharSequence message) {
        messageView.setText(message);
        // Null or empty text hides the message line entirely.
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        return this;
    }

    public boolean isShowing() {
        if (null != dialog) {
            return dialog.isShowing();
        } else {
            return false;
        }
    }
    public void show() {
        try {
            // Skips the call when the dialog is already showing; exceptions from show are logged,
            // not thrown.
            if (!dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception ex) {
            AppLog.warnWithTrace("TextLoading", "show", ex);
        }
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception ex) {
                AppLog.warnWithTrace("TextLoading", "hide()", ex);
            }
        }
    }
    /**
     * Same as dismiss.
     */
    public void hide2() {
        dismiss();
    }

    public static TextLoadingDialog create(Context context,  CharSequence message) {
        TextLoadingDialog dialog = new TextLoadingDialog(context);
        // With null, the message view keeps whatever visibility the layout gives it.
        if (null != message) {
            dialog.setMessage(message);
        }
        return dialog;
    }
    public static TextLoadingDialog createWithResId(Context context,  int resId) {
        return create(context, context.getText(resId));
    }

    public TextLoadingDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public TextLoadingDialog setOnCancelListener(DialogInterface.OnCancelListener cancelListener) {
        dialog.setOnCancelListener(cancelListener);
        return this;
    }

    public TextLoadingDialog setOnDismissListener(DialogInterface.OnDismissListener diDismiss) {
        dialog.setOnDismissListener(diDismiss);
        return this;
    }

    public TextLoadingDialog setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
        dialog.setOnKeyListener(onKeyListener);
        return this;
    }

    public void showAutoDismiss(long dismissOffset) {
        show();
        // A dismissOffset of 0 or less means no auto dismiss. The posted dismiss is never removed,
        // so if the dialog is dismissed and shown again before it fires, the new showing is closed
        // when it does.
        if (dismissOffset > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, dismissOffset);

        }
    }
}
