/*
 * An alert dialog that shows the normal-standby explanation string and offers one positive button
 * to acknowledge it.
 */
package com.qihoo.drive;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Explains the J701's normal standby mode.
 */
public class NormalStandbyDialog extends AlertDialog {
    public NormalStandbyDialog(Context context) {
        super(context);
        setMessage(context.getString(R.string.j701_standby_mode_normal));
        // With no listener, pressing the button only closes the dialog.
        setButton(BUTTON_POSITIVE, context.getString(R.string.ID_I_Know), (DialogInterface.OnClickListener) null);
    }
}
