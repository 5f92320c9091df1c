/*
 * A plain dialog that shows the Wi-Fi help layout and closes when its OK button is pressed.
 */
package com.qihoo.drive;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * Tells how to find the camera's Wi-Fi name and password.
 */
public class WifiHelpDialog extends Dialog {
    public WifiHelpDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_wifi_help);
        // The button lookup has to come after setContentView, because findViewById returns null
        // until the layout is inflated.
        findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
