/*
 * Full-screen dialog that asks for a camera password. onCreate stretches the window, inflates the
 * layout and wires the title bar, where back dismisses and the OK button labelled Connect submits,
 * along with the input field, its clear button and the help link. submit trims the text and
 * accepts 8 to 20 characters; shorter or longer input stores an error string through
 * DrApplication.saveCacheValue and returns. Valid input calls the listener with R.id.btnDone and
 * hides the keyboard without dismissing the dialog. setDialogTitle and setDeviceModel may run
 * before show, and onCreate applies their stored values once the views exist.
 */
package com.qihoo.drive;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.SoftKeyboardUtils;

public class PasswordInputDialog extends Dialog {

    private TextView titleView;
    private TextView titleButtonOk;
    /**
     * Both this field and passwordEdit are looked up by R.id.etPassword; each gets its own text
     * watcher.
     */
    private EditText passwordInput;
    /**
     * Kept so setDialogTitle can be called before onCreate; initViews applies it.
     */
    private String title;
    private DialogInterface.OnClickListener listener;
    private EditText passwordEdit;
    private TextView helpButton;
    private View cleanButton;
    private View problemButton;

    private View findPasswordLayout;
    /**
     * Stored so a model set before onCreate is applied once the help and find-password views
     * exist.
     */
    private String deviceModel;

    public PasswordInputDialog(Context context, DialogInterface.OnClickListener listener) {
        super(context, R.style.fullscreen_dialog);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window dialogWindow = getWindow();
        // Zero padding and MATCH_PARENT size make the dialog cover the whole screen.
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);

        CommonUtils.setStatusBarBgTransparent(dialogWindow, null, true);

        setContentView(R.layout.dialog_input_password);

        initViews();

        passwordEdit = (EditText) findViewById(R.id.etPassword);

        findPasswordLayout = this.findViewById(R.id.layout_find_password);

        helpButton = (TextView) findViewById(R.id.btn_help);
        helpButton.setText(Html.fromHtml(getContext().getString(R.string.dialog_input_password_how_get_pwd)));
        helpButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showHelp();
            }
        });

        problemButton = findViewById(R.id.btn_problem);
        if (problemButton != null) {
            problemButton.setVisibility(View.GONE);
        }

        cleanButton = findViewById(R.id.btn_clean);

        // Starts disabled; the initViews watcher enables it for non-empty text and the watcher
        // below hides it for empty text.
        cleanButton.setEnabled(false);

        cleanButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                passwordInput.setText("");
            }
        });

        // Re-applies a model given before onCreate, when helpButton and findPasswordLayout were
        // still null.
        setDeviceModel(deviceModel);

        passwordEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // On any exception the clear button is hidden, so the failure leaves no button
                // over empty text.
                try {
                    String password = passwordEdit.getText().toString();
                    if (password.length() <= 0) {
                        cleanButton.setVisibility(View.GONE);
                    } else {
                        cleanButton.setVisibility(View.VISIBLE);
                    }
                } catch (Throwable e) {
                    AppLog.warnWithTrace("InputPasswordDialog", "afterTextChanged", e);
                    cleanButton.setVisibility(View.GONE);
                }
            }
        });
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.textTitle);
        View titleBarBottomLine = findViewById(R.id.title_bar_bottom_line);
        titleBarBottomLine.setVisibility(View.GONE);
        // Applies a title stored before the view existed.
        setDialogTitle(title);
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PasswordInputDialog.this.dismiss();
            }
        });

        titleButtonOk = (TextView) findViewById(R.id.btnOK);
        titleButtonOk.setText(R.string.ID_Connect);
        titleButtonOk.setVisibility(View.VISIBLE);
        titleButtonOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submit();
            }
        });

        passwordInput = (EditText) findViewById(R.id.etPassword);

        // Focus is taken first, and the keyboard is shown 20 ms later through a post on the field.
        passwordInput.requestFocus();
        passwordInput.postDelayed(new Runnable() {

            @Override
            public void run() {
                SoftKeyboardUtils.showSoftKeyboard(passwordInput, getContext());
            }
        }, 20);

        passwordInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String password = passwordInput.getText().toString();
                if (TextUtils.isEmpty(password)) {
                    cleanButton.setEnabled(false);
                } else {
                    cleanButton.setEnabled(true);
                }
            }
        });

        // Any editor action, including key events, submits, and returning true consumes it.
        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                submit();
                return true;
            }
        });
    }

    public void setDialogTitle(String title) {
        if (titleView != null) {

            titleView.setText(title);
        }
        this.title = title;
    }

    /**
     * The model is stored even when empty. For J501, J501C or J501Ca (any case) help is hidden and
     * the find-password layout shown; for J701 both are hidden; any other model leaves them
     * unchanged.
     */
    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
        if (TextUtils.isEmpty(deviceModel)) {
            return;
        }

        if (deviceModel.compareToIgnoreCase("J501") == 0 || deviceModel.compareToIgnoreCase("J501C") == 0
                || deviceModel.compareToIgnoreCase("J501Ca") == 0
                || deviceModel.compareToIgnoreCase("J701") == 0) {

            if (helpButton != null) {
                helpButton.setVisibility(View.GONE);
            }
            if (deviceModel.compareToIgnoreCase("J501") == 0 || deviceModel.compareToIgnoreCase("J501C") == 0
                    || deviceModel.compareToIgnoreCase("J501Ca") == 0) {
                if (findPasswordLayout != null) {
                    findPasswordLayout.setVisibility(View.VISIBLE);
                }
            } else {
                if (findPasswordLayout != null) {
                    findPasswordLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    private void submit() {
        String password = getPassword();

        // Length is counted after trimming: "  abcd1234 " becomes 8 characters and passes, while 7
        // or 21 characters fail.
        if (TextUtils.isEmpty(password) || password.length() < 8 || password.length() > 20) {
            DrApplication.saveCacheValue(getContext().getString(R.string.input_camera_pwd_error));
            return;
        }

        if (listener != null) {
            // R.id.btnDone is passed as the which argument, so the listener can tell this submit
            // apart from other dialog buttons.
            listener.onClick(this, R.id.btnDone);
        }

        CommonUtils.hideSoftInput(passwordEdit.getContext(), passwordEdit);

    }

    /**
     * Trims surrounding spaces; it needs onCreate to have run, since passwordEdit is set there.
     */
    public String getPassword() {
        return passwordEdit.getText().toString().trim();
    }

    private void showHelp() {
        WifiHelpDialog dialog = new WifiHelpDialog(getContext());
        dialog.show();
    }
}
