/*
 * Shows a full-screen dialog asking the user to allow location permission, with the back button
 * and title divider hidden. Tapping the allow button dismisses the dialog and then calls the
 * listener set through setListener, if there is one. The listener is read at tap time, so it can
 * be set before or after show.
 */
package com.qihoo.drive;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.ui.SafeDialog;

public class LocationPermissionDialog extends SafeDialog {

    /**
     * Stays null until setListener is called; while it is null, an allow tap only dismisses the
     * dialog.
     */
    private OnPermissionAllowListener listener;

    public void setListener(OnPermissionAllowListener listener) {
        this.listener = listener;
    }

    public LocationPermissionDialog(Context context) {
        super(context, R.style.fullscreen_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Zero decor padding together with MATCH_PARENT window attributes makes the dialog fill
        // the screen.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        CommonUtils.setStatusBarBgTransparent(window, null, true);
        setContentView(R.layout.dialog_connect_device_need_location_permission);
        CommonUtils.adjustPagePaddingBottom(findViewById(R.id.rootView));

        ((TextView) findViewById(R.id.textTitle)).setText(R.string.dlg_title_need_location_permission_v2);

        // With the back button hidden, the ways out are the allow button and a system cancel.
        findViewById(R.id.btnBack).setVisibility(View.GONE);
        findViewById(R.id.title_bar_bottom_line).setVisibility(View.GONE);
        findViewById(R.id.btn_allow_location_permisson).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss is called before onAllow, so the callback runs while the dialog is
                // already closing.
                dismiss();
                if (listener != null) {
                    listener.onAllow();
                }
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
    }

    /**
     * The caller implements this to react to the allow tap; it is not invoked on cancel or on any
     * other dismiss.
     */
    public interface OnPermissionAllowListener {
        void onAllow();
    }
}
