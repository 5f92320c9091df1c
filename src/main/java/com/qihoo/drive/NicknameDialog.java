/*
 * Full-screen dialog for editing the account nickname. It shows the current value and checks the
 * edited text on Save; on success it hands the text to the account manager, tells the listener and
 * closes. setNickname may be called before or after onCreate; onCreate applies a value stored
 * earlier and puts the cursor at the end. The soft keyboard is opened shortly after creation.
 */
package com.qihoo.drive;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.dr.env.CarBrandNames;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.NetworkUtils;

public class NicknameDialog extends Dialog implements View.OnClickListener {
    private EditText nicknameEdit;
    private String nickname;
    private DialogInterface.OnClickListener listener;

    public NicknameDialog(Context context, DialogInterface.OnClickListener doneListener) {
        super(context, R.style.fullscreen_dialog);
        listener = doneListener;
    }

    /**
     * Before onCreate the edit field is null, so the value is only stored and then applied in
     * onCreate. Afterwards it is pushed into the field with the cursor at the end. The stored
     * value is also what Save compares against to detect no change.
     */
    public void setNickname(String nickname) {
        this.nickname = nickname;
        if (nicknameEdit != null) {
            nicknameEdit.setText(this.nickname);
            setCursorPosition(nicknameEdit, nicknameEdit.length());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Zero decor padding plus MATCH_PARENT width and height make the dialog fill the screen
        // instead of using the default inset window.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        CommonUtils.setStatusBarBgTransparent(window, null, true);

        setContentView(R.layout.modifynickname);
        TextView titleTextView = (TextView) findViewById(R.id.textTitle);
        titleTextView.setText(R.string.nickname_setting);
        View btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        TextView btnDone = (TextView) findViewById(R.id.btnDone);
        btnDone.setVisibility(View.VISIBLE);
        btnDone.setText(R.string.ID_Save);
        btnDone.setOnClickListener(this);

        nicknameEdit = (EditText) findViewById(R.id.etNickName);
        if(nicknameEdit != null && nickname != null) {
            nicknameEdit.setText(nickname);
        }

        View btnDel = findViewById(R.id.btnDel);
        btnDel.setOnClickListener(this);
        setCursorPosition(nicknameEdit, nicknameEdit.length());

        // Deferred by 10 ms on a Handler so the keyboard request runs after onCreate has returned
        // rather than while the layout is being set up.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) nicknameEdit.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(nicknameEdit, 0);
            }
        }, 10);
    }

    private void submitNickname(String nickName) {
        // The listener gets BUTTON_POSITIVE after the account manager call, and only then does the
        // dialog close.
        DrApplication.getInstance().getAccountManager().setNickName(nickName);
        if (listener != null) {
            listener.onClick(this, DialogInterface.BUTTON_POSITIVE);
        }
        dismiss();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                dismiss();
                break;
            case R.id.btnDone:
                String nickname = nicknameEdit.getText().toString();

                // Checks run in order. The first failure reports its string through
                // DrApplication.saveCacheCode and leaves the dialog open. "   " passes the empty
                // check but fails the spaces check. " abc " with current nickname "abc" counts as
                // unchanged because the input is trimmed before comparing. The text finally
                // submitted is the untrimmed input.
                if (TextUtils.isEmpty(nickname)) {
                    AppLog.info("ModifyNickName", "昵称是空的");
                    DrApplication.saveCacheCode(R.string.error_nickname_empty);
                } else if (nickname.replace(" ", "").isEmpty()) {
                    DrApplication.saveCacheCode(R.string.error_nickname_has_space);
                } else if (TextUtils.equals(nickname.trim(), this.nickname)) {
                    DrApplication.saveCacheCode(R.string.error_nickname_not_changed);
                } else if (!NetworkUtils.isNetworkAvailable(getContext(), CarBrandNames.getNames())) {
                    DrApplication.saveCacheCode(R.string.network_error_message_no_network);
                } else {
                    submitNickname(nickname);
                }
                break;
            case R.id.btnDel:
                nicknameEdit.setText("");
                break;
        }
    }

    /**
     * Does nothing for a null field or text that is not Spannable. Otherwise collapses the
     * selection to the given position.
     */
    private void setCursorPosition(EditText editText, int position) {
        if (editText == null) {
            return;
        }
        Editable etable = editText.getText();

        if (etable instanceof Spannable) {
            Selection.setSelection((Spannable) etable, position);
        }
    }
}
