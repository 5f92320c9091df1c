/*
 * A Dialog whose show and dismiss catch and log any Throwable instead of throwing it, so a failed
 * show or dismiss never reaches the caller.
 */
package com.qihoo.dr.utils.ui;

import android.app.Dialog;
import android.content.Context;

import com.qihoo.dr.utils.AppLog;

public class SafeDialog extends Dialog {
    public SafeDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void show() {
        try {
            super.show();
        } catch (Throwable e) {
            AppLog.warnWithTrace("DialogWrapper", "show", e);
        }
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Throwable e) {
            AppLog.warnWithTrace("DialogWrapper", "dismiss", e);
        }
    }
}
