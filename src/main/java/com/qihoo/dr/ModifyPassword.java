/*
 * Full-screen dialog where the user types a new password twice. It checks the length (8 to 20
 * characters) and that both entries match, and only then calls the constructor's listener with the
 * dialog and R.id.btnDone. The dialog does not dismiss itself on success, and Back dismisses it
 * without calling the listener. The clear icons next to the fields show only while their field has
 * text, and the keyboard is opened for the first field after creation.
 */
package com.qihoo.dr;

import com.qihoo.drive.DrApplication;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

public class ModifyPassword extends Dialog implements View.OnClickListener{
	/**
	 * Called on a valid Save. When it is null, Save does nothing further after validation passes.
	 */
	private DialogInterface.OnClickListener mPositiveOnClick;
	private EditText etPassword;
	private EditText etPasswordAgain;
	private ImageView btnDelPassword;
	private ImageView btnDelPasswordAgain;
	
	public ModifyPassword(Context context, DialogInterface.OnClickListener positiveOnClick) {
		super(context, R.style.fullscreen_dialog);
		mPositiveOnClick = positiveOnClick;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Zero decor padding plus MATCH_PARENT width and height make the dialog fill the screen
		// instead of using the theme's window size.
		Window win = getWindow();
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        win.setAttributes(lp);
		
		setContentView(R.layout.modifypassword);
		
		((TextView)findViewById(R.id.textTitle)).setText(R.string.setting_unieyedrive_password);		
		findViewById(R.id.btnBack).setOnClickListener(this);
		Button btnDone = (Button)findViewById(R.id.btnDone);
		btnDone.setVisibility(View.VISIBLE);
		btnDone.setText(R.string.ID_Save);
		btnDone.setOnClickListener(this);
		
		etPassword = (EditText)findViewById(R.id.etPassword);
		etPasswordAgain = (EditText)findViewById(R.id.etPasswordAgain);
		btnDelPassword = (ImageView) findViewById(R.id.btnDelPassword);
		btnDelPassword.setOnClickListener(this);
		btnDelPasswordAgain = (ImageView) findViewById(R.id.btnDelPasswordAgain);
		btnDelPasswordAgain.setOnClickListener(this);
		// Warns when focus moves to the confirm field. If either field has text and the first is
		// shorter than 8 or longer than 20 characters, it shows the length toast; it only warns
		// and blocks nothing.
		etPasswordAgain.setOnFocusChangeListener(new View.OnFocusChangeListener() {								
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus && etPasswordAgain == view) {
					String password = etPassword.getText().toString();
					String passwordAgain = etPasswordAgain.getText().toString();
					if ((!password.equals("") || !passwordAgain.equals(""))
							&& (password.length() < 8 || password.length() > 20)) {						
						DrApplication.showToast(R.string.setting_unieyedrive_pwd_error);												
					}
				}                    
			}
		});
		etPassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
			@Override
			public void afterTextChanged(Editable arg0) {
				// The clear icon follows the text: GONE when the field is empty, VISIBLE
				// otherwise.
				boolean bEmpty = etPassword.getText().toString().isEmpty();
				btnDelPassword.setVisibility(bEmpty ? View.GONE : View.VISIBLE);
			}
		});
		etPasswordAgain.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
			@Override
			public void afterTextChanged(Editable arg0) {
				boolean bEmpty = etPasswordAgain.getText().toString().isEmpty();
				btnDelPasswordAgain.setVisibility(bEmpty ? View.GONE : View.VISIBLE);
			}
		});
		
		// Posted with a 10 ms delay on this thread's Handler, so the keyboard request runs after
		// onCreate has returned rather than while the views are still being set up.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) etPassword.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(etPassword, 0);				
			}			
		}, 10);		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {		
		case R.id.btnDelPassword:
			etPassword.setText("");
			break;
		case R.id.btnDelPasswordAgain:
			etPasswordAgain.setText("");
			break;
		case R.id.btnBack:
			dismiss();
			break;
		case R.id.btnDone:		
			{
				String password = etPassword.getText().toString();
				String passwordAgain = etPasswordAgain.getText().toString();
				// Both fields are filled here, so length is checked first, then equality. Example:
				// "abcdefgh" twice passes; "abc" twice shows the length error; "abcdefgh" and
				// "abcdefgx" show the mismatch toast.
				if (!password.equals("") && !passwordAgain.equals("")){
					if(password.length() < 8 || password.length() > 20) {				
						DrApplication.showToast(R.string.setting_unieyedrive_pwd_error);				
					} else if(password.equals(passwordAgain)) {
						if (mPositiveOnClick != null) {
							mPositiveOnClick.onClick(this, R.id.btnDone);
						}
					} else {
						DrApplication.showToast(R.string.setting_unieyedrive_pwd_not_same);
					}
				} else {
					// At least one field is empty here, so the two are equal only when both are
					// empty. That case is accepted and passed to the listener, while one empty and
					// one filled field shows the length error.
					if(password.equals(passwordAgain)) {
						if (mPositiveOnClick != null) {
							mPositiveOnClick.onClick(this, R.id.btnDone);
						}
					} else {
						DrApplication.showToast(R.string.setting_unieyedrive_pwd_error);
					}
				}
				
			}
			break; 
		}
	}
};
