/*
 * Full-screen dialog with two password fields that checks them on Save. When they pass, it calls
 * the listener with R.id.btnDone as the second argument. A focus listener warns early about the
 * first field's length, and two text watchers show each clear button only while its field has
 * text. The keyboard opens on the first field shortly after creation. The listener is not given
 * the entered text, and the dialog does not dismiss itself on success; only Back dismisses it.
 */
package com.qihoo.drive;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.dr.utils.CommonUtils;

public class PasswordDialog extends Dialog implements View.OnClickListener {
    private DialogInterface.OnClickListener listener;
    private EditText passwordEdit;
    private EditText passwordAgainEdit;

    private ImageView clearPasswordButton;
    private ImageView clearPasswordAgainButton;

    public PasswordDialog(Context context, DialogInterface.OnClickListener doneListener) {
        super(context, R.style.fullscreen_dialog);
        listener = doneListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        CommonUtils.setStatusBarBgTransparent(window, null, true);

        setContentView(R.layout.modifypassword);
        TextView titleTextView = (TextView) findViewById(R.id.textTitle);
        titleTextView.setText(R.string.setting_unieyedrive_password);
        View btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        TextView btnDone = (TextView) findViewById(R.id.btnDone);
        btnDone.setVisibility(View.VISIBLE);
        btnDone.setText(R.string.ID_Save);
        btnDone.setOnClickListener(this);

        passwordEdit = (EditText) findViewById(R.id.etPassword);
        passwordAgainEdit = (EditText) findViewById(R.id.etPasswordAgain);

        clearPasswordButton = (ImageView) findViewById(R.id.btnDelPassword);
        clearPasswordButton.setOnClickListener(this);

        clearPasswordAgainButton = (ImageView) findViewById(R.id.btnDelPasswordAgain);
        clearPasswordAgainButton.setOnClickListener(this);


        // Runs only when the confirm field gains focus and at least one field has text. It checks
        // just the first field's length against 8 to 20 and reports the error without blocking
        // input.
        passwordAgainEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (passwordAgainEdit == v) {
                        String pwd = passwordEdit.getText().toString();
                        String ag_pwd = passwordAgainEdit.getText().toString();
                        if (!pwd.equals("") || !ag_pwd.equals("")) {
                            if (pwd.length() < 8 || pwd.length() > 20) {
                                DrApplication.saveCacheCode(R.string.setting_unieyedrive_pwd_error);
                            }
                        }
                    }
                }
            }
        });


        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is GONE while the field is empty and shown as soon as it holds
                // a character.
                boolean isEmpty = passwordEdit.getText().toString().isEmpty();
                clearPasswordButton.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
            }
        });

        passwordAgainEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean isEmpty = passwordAgainEdit.getText().toString().isEmpty();
                clearPasswordAgainButton.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
            }
        });

        // Deferred 10 ms so the keyboard request for the first field runs after onCreate has
        // returned.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) passwordEdit.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(passwordEdit, 0);
            }
        }, 10);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                dismiss();
                break;
            case R.id.btnDone:
                String pwd = passwordEdit.getText().toString();
                String ag_pwd = passwordAgainEdit.getText().toString();
                if (pwd == null) {
                    pwd = "";
                }

                if (ag_pwd == null) {
                    ag_pwd = "";
                }

                // When both fields have text, the first must be 8 to 20 characters and then match
                // the second. "abcdefgh" twice succeeds, "abc" twice fails on length, and
                // "abcdefgh" with "abcdefgi" reports pwd_not_same. The second field is never
                // length-checked on its own; the equality check covers it.
                if (!pwd.equals("") && !ag_pwd.equals("")) {
                    if (pwd.length() < 8 || pwd.length() > 20) {
                        DrApplication.saveCacheCode(R.string.setting_unieyedrive_pwd_error);
                        break;
                    }
                    if (pwd.equals(ag_pwd)) {
                        if (listener != null) {
                            // The second argument is a view id rather than a DialogInterface
                            // button constant, so the listener must compare against R.id.btnDone.
                            listener.onClick(PasswordDialog.this, R.id.btnDone);
                        }

                        break;
                    } else {
                        DrApplication.saveCacheCode(R.string.setting_unieyedrive_pwd_not_same);
                        break;
                    }

                }

                // Reached only when at least one field is empty. Both empty counts as equal and
                // calls the listener, while one empty and one filled, such as "abc" and "",
                // reports pwd_error.
                if (pwd.equals(ag_pwd)) {
                    if (listener != null) {
                        listener.onClick(PasswordDialog.this, R.id.btnDone);
                    }
                } else {
                    DrApplication.saveCacheCode(R.string.setting_unieyedrive_pwd_error);
                }
                break;
            case R.id.btnDelPassword:
                passwordEdit.setText("");
                break;
            case R.id.btnDelPasswordAgain:
                passwordAgainEdit.setText("");
                break;
        }
    }
}
