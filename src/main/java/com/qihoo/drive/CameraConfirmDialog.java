package com.qihoo.drive;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Asks the user to confirm the camera found on the access point. The OK and close buttons are
 * handed to onClick, which the caller supplies; the camera name may be set before or after show.
 */
public abstract class CameraConfirmDialog extends Dialog implements View.OnClickListener {
    private String cameraName;

    public CameraConfirmDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_camera_confirm);
        View ok = findViewById(R.id.btnOK);
        if (ok != null) {
            ok.setOnClickListener(this);
        }
        View close = findViewById(R.id.btn_close);
        if (close != null) {
            close.setOnClickListener(this);
        }
        showCameraName();
    }

    public void setCameraName(String name) {
        cameraName = name;
        showCameraName();
    }

    private void showCameraName() {
        TextView nameView = (TextView) findViewById(R.id.text_camera_name);
        if (nameView != null) {
            nameView.setText(cameraName);
        }
    }
}
