/*
 * Extends the library QR capture screen for joining a camera's Wi-Fi and reads an SSID and a mode
 * from the launching intent. Mode 1, the default, keeps the help button and the password-entry
 * options. Mode 0 retitles the screen, hides those controls, and passes the mode to the
 * viewfinder. Either password-entry control sends a bundle through the inherited mResultReceiver
 * asking the caller to switch to manual password entry, then finishes.
 */
package com.qihoo.drive;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.zxing.client.android.CaptureActivity;
import com.qihoo.dr.utils.DensityUtils;

public class WiFiCaptureActivity extends CaptureActivity {

    private View passwordLayout;

    private View passwordInput;

    private View helpButton;

    private String wifiSsid;

    /**
     * Defaults to 1 when the intent is null or has no MODEKey extra; only 0 changes the layout.
     */
    private int mode = 1;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = this.getIntent();
        if (data != null) {
            this.wifiSsid = data.getStringExtra("SSID");
            this.mode = data.getIntExtra("MODEKey",1);
        }
        setupViews();
    }

    /**
     * Ignores the layout id it is given and always inflates activity_wifi_capture, so any call,
     * including one made by the superclass, gets this layout.
     */
    @Override
    public void setContentView(int layout) {
        super.setContentView(R.layout.activity_wifi_capture);
    }

    private void setupViews() {
        this.findViewById(R.id.preview_view);
        this.findViewById(R.id.viewfinder_view);
        this.findViewById(R.id.textview_no_network);
        this.findViewById(R.id.openCameraLayout);
        // setupHelpButton sets the default title and assigns helpButton, and applyModeVisibility
        // overrides both in mode 0, so it has to run first.
        setupHelpButton();
        setupViewfinder();

        this.passwordLayout = this.findViewById(R.id.input_password_layout);
        this.passwordInput = this.findViewById(R.id.input_password);
        this.passwordInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPasswordResult();
            }
        });
        this.findViewById(R.id.input_password2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPasswordResult();
            }
        });
        applyModeVisibility();
    }
    private void applyModeVisibility(){
        if (this.mode == 0){
            this.setTitle(getString(R.string.wifi_preconnect_btn_scan_qr));
            this.helpButton.setVisibility(View.GONE);
            this.passwordLayout.setVisibility(View.GONE);
            this.findViewById(R.id.input_password_layout2).setVisibility(View.GONE);
            this.getViewfinderView().setMode(this.mode);
        }
    }
    private void setupHelpButton() {
        this.setTitle(this.getString(R.string.wifi_capture_activity_title));
        this.helpButton = this.findViewById(R.id.btn_help);
        this.helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelpDialog();
            }
        });
    }

    private void setupViewfinder() {
        this.getViewfinderView().setTitleBarHeight(getResources().getDimensionPixelSize(R.dimen.titlebar_height));
        this.getViewfinderView().setMarginBottom((int) DensityUtils.dp2px(this, 60));
    }

    /**
     * Sends result code 0 with show_input_password set to true, and adds the SSID only when it is
     * non-empty. The activity finishes even when no receiver is set.
     */
    private void sendPasswordResult() {
        // 通知调用方改为手动输入密码
        if (this.mResultReceiver != null) {
            Bundle t_bundle = new Bundle();
            t_bundle.putBoolean("show_input_password", true);
            if (!TextUtils.isEmpty(this.wifiSsid)) {
                t_bundle.putString("SSID", this.wifiSsid);
            }
            this.mResultReceiver.send(0, t_bundle);
        }

        this.finish();
    }

    /**
     * Keeps the password-entry control visible only while the viewfinder is shown.
     */
    @Override
    protected void showViewfinderView(boolean isShow) {
        super.showViewfinderView(isShow);
        if (this.passwordInput != null) {
            this.passwordInput.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }

    }

    private void showHelpDialog() {
        WifiHelpDialog dialog = new WifiHelpDialog(this);
        dialog.show();
    }
}
