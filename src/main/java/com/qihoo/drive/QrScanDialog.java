/*
 * Full-screen dialog with a single OK button. The button reports to the caller's listener with
 * R.id.btnDone as the which value, and the dialog consumes back-key presses.
 */
package com.qihoo.drive;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.qihoo.dr.utils.CommonUtils;

public class QrScanDialog extends Dialog implements DialogInterface.OnKeyListener  {

    private OnClickListener clickListener;
    private TextView okButton;

    public QrScanDialog(Context context, OnClickListener clickListener) {
        super(context, R.style.fullscreen_dialog);
        this.clickListener = clickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The decor padding is cleared and the window stretched to match its parent, with a
        // transparent status bar, before the content layout is set.
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        CommonUtils.setStatusBarBgTransparent(window, null, false);

        setContentView(R.layout.dialog_qr_scan);

        okButton = (TextView) findViewById(R.id.btn_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOkClick();
            }
        });

        setOnKeyListener(this);
    }

    private void onOkClick() {
        if (clickListener != null) {
            // A null listener makes the button do nothing; the dialog does not dismiss itself
            // here.
            clickListener.onClick(this, R.id.btnDone);
        }
    }

    /**
     * Consumes back-key events whose repeat count is 0; other keys and repeated back events return
     * false and go to the dialog's default handling.
     */
    @Override
    public boolean onKey(DialogInterface dialogOrExt, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            return true;
        }

        return false;
    }
}
