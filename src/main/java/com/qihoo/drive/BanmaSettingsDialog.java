/*
 * Full-screen form for the essid, password and code settings read through a BanmaClient. onCreate
 * builds the form, prefills the name from the last saved value, opens the keyboard and starts a
 * background read of the current settings. Non-empty fields from that read overwrite the form on
 * the main thread. Connect checks that all three fields are filled, asks for confirmation, saves
 * the name and then hands control to the caller's listener, which reads the values through the
 * getters.
 */
package com.qihoo.drive;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.dr.pojo.BanmaSettings;
import com.qihoo.dr.pojo.BaseResponse;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.DialogUtils;
import com.qihoo.dr.utils.PathUtils;
import com.qihoo.dr.utils.SettingCommon;
import com.qihoo.dr.utils.ToastUtil;

public class BanmaSettingsDialog extends Dialog implements
        android.view.View.OnClickListener {
    BanmaClient banmaClient;
    private EditText essidInput;
    private EditText passwordInput;
    private EditText codeInput;
    private ImageView clearEssidButton;
    private ImageView clearPasswordButton;
    private ImageView clearCodeButton;
    /**
     * Called with this dialog and R.id.btnDone as which, once the user confirms; it gets the form
     * values only through the getters.
     */
    private DialogInterface.OnClickListener confirmListener;

    public BanmaSettingsDialog(Context context, BanmaClient banmaClient,
            DialogInterface.OnClickListener clickListener) {
        super(context, R.style.fullscreen_dialog);
        confirmListener = clickListener;
        this.banmaClient = banmaClient;
    }

    /**
     * The last name is stored encoded under LAST_BANMA_JICHE_NAME. An empty value or any decoding
     * error gives an empty string.
     */
    private String loadLastJicheName() {
        try {
            String enc = SettingCommon.getConfigString(getContext(),
                    "LAST_BANMA_JICHE_NAME", "");
            if (TextUtils.isEmpty(enc)) {
                return "";
            }

            return PathUtils.decode(enc);

        } catch (Throwable e) {
            AppLog.warnWithTrace("BanmaSettings", "getLastBanmaJicheName", e);
        }

        return "";
    }

    /**
     * A null name is stored as an empty string; failures are logged and otherwise ignored.
     */
    private void saveLastJicheName(String name) {
        try {
            if (name == null) {
                name = "";
            }

            SettingCommon.setConfigString(getContext(), "LAST_BANMA_JICHE_NAME",
                    PathUtils.encode(name));

        } catch (Throwable e) {
            AppLog.warnWithTrace("BanmaSettings", "setLastBanmaJicheName", e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // Zero decor padding plus a MATCH_PARENT width and height make the dialog fill the screen.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        CommonUtils.setStatusBarBgTransparent(window, null, true);

        setContentView(R.layout.banma_settings);

        // The shared title bar is reused: its title is set, and its done button is shown and
        // relabelled as connect.
        TextView title = (TextView) findViewById(R.id.textTitle);
        title.setText(R.string.setting_unieyedrive_banma);

        findViewById(R.id.btnBack).setOnClickListener(this);

        TextView done = (TextView) findViewById(R.id.btnDone);
        done.setVisibility(View.VISIBLE);
        done.setText(R.string.ID_Connect);
        done.setOnClickListener(this);

        essidInput = (EditText) findViewById(R.id.essid);

        clearEssidButton = (ImageView) findViewById(R.id.btnDelEssid);
        clearEssidButton.setOnClickListener(this);

        // Each field shows its clear button only while it has text.
        essidInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                boolean empty = essidInput.getText().toString().isEmpty();
                clearEssidButton.setVisibility(empty ? View.GONE : View.VISIBLE);
            } // 输入之持续监听

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // The prefill runs before the background fetch, so a non-empty value from the server
        // replaces the saved name.
        String name = loadLastJicheName();
        if (!TextUtils.isEmpty(name)) {
            essidInput.setText(name);
        }

        passwordInput = (EditText) findViewById(R.id.etPassword);

        clearPasswordButton = (ImageView) findViewById(R.id.btnDelPassword);
        clearPasswordButton.setOnClickListener(this);

        passwordInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                boolean empty = passwordInput.getText().toString().isEmpty();
                clearPasswordButton.setVisibility(empty ? View.GONE : View.VISIBLE);
            } // 输入之持续监听

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        codeInput = (EditText) findViewById(R.id.etCode);
        clearCodeButton = (ImageView) findViewById(R.id.btnDelCode);
        clearCodeButton.setOnClickListener(this);

        codeInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                boolean empty = codeInput.getText().toString().isEmpty();
                clearCodeButton.setVisibility(empty ? View.GONE : View.VISIBLE);
            } // 输入之持续监听

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // Asks for the keyboard on the name field 10 ms later, through a Handler on the thread
        // running onCreate.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                InputMethodManager imm = (InputMethodManager) essidInput.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(essidInput, 0);
            }

        }, 10);

        // Fetch the current settings in the background
        loadSettingsAsync();
    }

    /**
     * Empty or null fields from the server leave whatever the form already holds.
     */
    private void fillSettings(BanmaSettings settings) {
        if (null == settings) {
            return;
        }

        if (!TextUtils.isEmpty(settings.essid)) {
            essidInput.setText(settings.essid);
        }

        if (!TextUtils.isEmpty(settings.passwd)) {
            passwordInput.setText(settings.passwd);
        }

        if (!TextUtils.isEmpty(settings.code)) {
            codeInput.setText(settings.code);
        }
    }

    /**
     * The client call runs on a new thread. A null result or a status other than Result_OK leaves
     * the form untouched, and exceptions are only logged.
     */
    public void loadSettingsAsync() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    final BanmaSettings settings = banmaClient.getBanmaSettings();

                    final boolean success = null != settings
                            && settings.getResultStatus() == BaseResponse.Result.Result_OK;

                    // Posting through a main-looper Handler keeps fillSettings, and so all view
                    // access, on the UI thread.
                    Handler h = new Handler(Looper.getMainLooper());
                    h.post(new Runnable() {
                        public void run() {
                            if (success) {
                                fillSettings(settings);
                            }
                        }
                    });
                } catch (Exception e) {
                    AppLog.warnWithTrace("BanmaSettings", "getBanma", e);
                }
            }
        }).start();
    }

    /**
     * All three fields must be non-empty; otherwise a toast is shown and nothing is submitted.
     */
    private void validateAndConnect() {
        if (TextUtils.isEmpty(essidInput.getText().toString())
                || TextUtils.isEmpty(passwordInput.getText().toString())
                || TextUtils.isEmpty(codeInput.getText().toString())) {
            ToastUtil.showToastById(getContext(), R.string.setting_unieyedrive_incomplete);
            return;
        }

        showConfirmDialog();
    }

    /**
     * The name is saved before the listener is called, so the next time the form opens it is
     * prefilled.
     */
    private void submitSettings() {
        saveLastJicheName(essidInput.getText().toString());

        if (null != confirmListener) {
            confirmListener.onClick(BanmaSettingsDialog.this, R.id.btnDone);
        }
    }

    /**
     * The positive button dismisses the confirmation and submits. There is no negative listener,
     * and back cancels the confirmation.
     */
    private void showConfirmDialog() {
        Dialog dlg = DialogUtils.layoutDialogWithButtonText(getContext(),
                R.layout.common_dialog_confirm,
                R.string.dlg_connect_banma_jiche_confirm_title,
                R.string.dlg_connect_banma_jiche_confirm_msg,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        submitSettings();
                    }
                }, null, R.string.ID_Connect);
        dlg.setCancelable(true);
        dlg.show();
    }

    /**
     * Routes the title bar's back and connect buttons and the three clear buttons. Clearing a
     * field also hides its clear button through that field's text watcher.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                dismiss();
                break;

            case R.id.btnDone:
                validateAndConnect();
                break;

            case R.id.btnDelEssid:
                essidInput.setText("");
                break;

            case R.id.btnDelPassword:
                passwordInput.setText("");
                break;

            case R.id.btnDelCode:
                codeInput.setText("");
                break;

        }
    }

    /**
     * Current text of the name field; valid only after onCreate has found the views.
     */
    public String getEssid() {
        return essidInput.getText().toString();
    }

    public String getPassword() {
        return passwordInput.getText().toString();
    }

    public String getCode() {
        return codeInput.getText().toString();
    }
}
