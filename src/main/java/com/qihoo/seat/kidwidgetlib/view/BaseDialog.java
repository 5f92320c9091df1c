/*
 * A Dialog subclass whose three constructors pass their arguments straight to Dialog's matching
 * constructors and add no behaviour.
 */
package com.qihoo.seat.kidwidgetlib.view;

import android.app.Dialog;
import android.content.Context;

/**
 * Base of the seat's dialogs.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
    }

    public BaseDialog(Context context, int theme) {
        super(context, theme);
    }

    public BaseDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
}
