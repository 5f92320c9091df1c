/*
 * Collects dialog settings through chained setters and turns them into a SafeDialog whose content
 * view is inflated from the chosen layout. createDialog looks up a title, a message, an OK view
 * and a Cancel view by fixed ids, and fills or wires each one only if the layout contains it, so
 * one builder works with layouts that lack some of them. The fields are read once while building
 * and never reset, so setters must run before create or createDialog, and one builder can produce
 * several dialogs. Finally applyWidth narrows the window by sideMargin on each side.
 */
package com.qihoo.dr.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.qihoo.dr.utils.AppResources.StyleRes;
import com.qihoo.dr.utils.AppResources.ViewIds;
import com.qihoo.dr.utils.ui.SafeDialog;

public class DialogBuilder {

    /**
     * layoutId is inflated as given, so it must name a real layout. The other id fields count as
     * unset while they hold 0, because createDialog uses them only when they are greater than 0.
     */
    private int layoutId;
    private int messageId;
    /**
     * A non-empty message string takes precedence over messageId when both are set.
     */
    private String message;
    private int titleId;

    private OnClickListener okListener;
    private OnClickListener cancelListener;

    private int okTextId;
    private int cancelTextId;

    /**
     * Margin per side in density-independent units, turned into pixels by multiplying with the
     * screen density in applyWidth. It is public, so callers can change it before building.
     */
    public int sideMargin = 34;

    public DialogBuilder setLayoutId(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public DialogBuilder setTitleId(int titleId) {
        this.titleId = titleId;
        return this;
    }

    public DialogBuilder setMessageId(int messageId) {
        this.messageId = messageId;
        return this;
    }

    public DialogBuilder setMessage(String msg) {
        this.message = msg;
        return this;
    }

    public DialogBuilder setOkListener(OnClickListener okListener) {
        this.okListener = okListener;
        return this;
    }

    public DialogBuilder setCancelListener(OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
        return this;
    }

    public DialogBuilder setOkTextId(int okTextId) {
        this.okTextId = okTextId;
        return this;
    }

    public DialogBuilder setCancelTextId(int cancelTextId) {
        this.cancelTextId = cancelTextId;
        return this;
    }

    public Dialog create(Context context) {
        return this.createDialog(context, StyleRes.dialog);
    }

    public Dialog createDialog(Context context, int themeResId) {
        final Dialog dialog = new SafeDialog(context, themeResId);
        View accountView = LayoutInflater.from(context).inflate(layoutId, null);

        TextView vTitle = (TextView) accountView.findViewById(ViewIds.common_dialogTitle);
        if (vTitle != null) {
            // The title is shown only for a positive id. Otherwise it is set to GONE so it takes
            // no layout space.
            if (this.titleId > 0) {
                vTitle.setText(this.titleId);
                vTitle.setVisibility(View.VISIBLE);
            } else {
                vTitle.setVisibility(View.GONE);
            }
        }

        TextView vMessage = (TextView) accountView.findViewById(ViewIds.textMessage);
        if (vMessage != null) {
            if (!TextUtils.isEmpty(message)) {
                vMessage.setText(message);
            } else if (messageId > 0) {
                vMessage.setText(messageId);
            }
        }

        View vOk = accountView.findViewById(ViewIds.btnOK);
        if (vOk != null) {
            // Clicking OK does not dismiss the dialog; that is up to the listener. The listener
            // receives ViewIds.btnOK as its which argument rather than a DialogInterface button
            // constant.
            vOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (okListener != null) {
                        okListener.onClick(dialog, ViewIds.btnOK);
                    }
                }
            });
            if (vOk instanceof TextView && okTextId > 0) {
                ((TextView) vOk).setText(okTextId);
            }
        }

        View vCancel = accountView.findViewById(ViewIds.btnCancel);
        if (vCancel != null) {
            vCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (cancelListener != null) {
                        cancelListener.onClick(dialog, ViewIds.btnCancel);
                    }
                    // Dismiss runs after the listener, whether or not one was set, so a Cancel
                    // click closes the dialog in every case.
                    dialog.dismiss();
                }
            });
            if (vCancel instanceof TextView && cancelTextId > 0) {
                ((TextView) vCancel).setText(cancelTextId);
            }
        }
        dialog.setContentView(accountView);
        // Closing by an outside touch does not reach cancelListener, which is wired only to the
        // Cancel button.
        dialog.setCanceledOnTouchOutside(true);

        float density = getDensity(context);

        applyWidth(dialog, density, sideMargin, sideMargin);

        return dialog;
    }

    public Dialog applyWidth(Dialog dialog, float density, int left, int right) {
        if (dialog != null) {
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            // Width is the window context's screen width in pixels minus both margins, each scaled
            // by density and truncated on its own. For example, 1080 px at density 3 with margins
            // of 34 gives 1080 - 102 - 102 = 876 px.
            lp.width = (dialog.getWindow().getContext().getResources().getDisplayMetrics().widthPixels - (int) (left * density) - (int) (right * density));
            dialog.getWindow().setAttributes(lp);
        }

        return dialog;
    }

    public float getDensity(Context context) {
        // Scale factor from density-independent units to pixels, used by createDialog to convert
        // sideMargin.
        return context.getResources().getDisplayMetrics().density;
    }

}
