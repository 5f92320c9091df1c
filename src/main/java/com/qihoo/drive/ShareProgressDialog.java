/*
 * A progress dialog with an optional message and close button that, by default, lets touches pass
 * to the screen behind it. setMessage and setCloseVisible are read once in onCreate, so they take
 * effect only when called before the dialog is first shown.
 */
package com.qihoo.drive;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.qihoo.dr.utils.DialogUtils;

public class ShareProgressDialog extends Dialog {
	
	private View closeButton;
	private boolean closeVisible = true;
	private View.OnClickListener closeClickListener;
	private String message;
	
	public ShareProgressDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public static ShareProgressDialog create(Context context) {
		ShareProgressDialog dialog = new ShareProgressDialog(context, R.style.tab_fragment_dialog);
		// Together these flags let touches go to the window behind, so the screen underneath stays
		// usable while this shows. When the close button is visible, touches on the dialog reach it.
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		return dialog;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dialog_share_progress);
		
		float width = DialogUtils.getDensity(getContext());
		DialogUtils.applyWidth(this, width, 20, 20);
		
		setupViews();
	}
	
	private void setupViews() {
		TextView tvLoading = (TextView) findViewById(R.id.tv_loading);
		// An empty or unset message keeps the layout's own text.
		if (!TextUtils.isEmpty(message)) {
			tvLoading.setText(message);
		}
		
		closeButton =  findViewById(R.id.button_close);
		if (closeClickListener != null) {
			closeButton.setOnClickListener(closeClickListener);
		}
		
		// Clearing NOT_TOUCHABLE lets the dialog take touches so the button can be pressed.
		// NOT_TOUCH_MODAL stays, so touches outside the dialog still pass through.
		if (closeVisible) {
			closeButton.setVisibility(View.VISIBLE);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		} else {
			closeButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * False keeps the window untouchable, so the whole dialog lets touches pass through.
	 */
	public void setCloseVisible(boolean visible) {
		closeVisible = visible;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
}
