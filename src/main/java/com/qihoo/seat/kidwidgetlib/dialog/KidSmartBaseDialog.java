/*
 * Builds a centered dialog from the dialog_base layout with a title, content text and two text
 * buttons, sized to three quarters of the screen width. Both constructors inflate the layout and
 * set it as content before init, because initView finds its child views with findViewById and
 * addListeners then needs those views. Clicking the left button cancels the dialog. Clicking the
 * right button runs the responseConfirm hook, which subclasses override, and then dismisses the
 * dialog.
 */
package com.qihoo.seat.kidwidgetlib.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.qihoo.seat.kidwidgetlib.R;

/**
 * Dialog 
 */
public class KidSmartBaseDialog extends Dialog implements View.OnClickListener{
	/**
	 * Must be an Activity: initView casts it to reach the window manager, so any other Context
	 * throws ClassCastException during construction.
	 */
	protected Context mContext;
	protected TextView leftButton, rightButton, dialogContent, dialogTitle;
	protected View mVeiw,middleLine;
	private KidSmartBaseDialog kidSmartBaseDialog;

	public KidSmartBaseDialog(Context context) {
		super(context);

		this.mContext = context;
		// 这里又去布局文件了
		mVeiw = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_base, null);
		this.setContentView(mVeiw);
		init();
	}

	public KidSmartBaseDialog(Context context, int theme) {
		super(context, theme);

		this.mContext = context;
		// 这里又去布局文件了
		mVeiw = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_base, null);
		this.setContentView(mVeiw);
		init();
	}

	public void init() {
		initView();
		addListeners();
	}


	private void addListeners(){
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
	}

	private void initView() {

		dialogTitle = (TextView) this.findViewById(R.id.dialog_title);
		dialogContent = (TextView) this.findViewById(R.id.dialog_content);
		
		leftButton = (TextView) this.findViewById(R.id.left_confirm);
		rightButton = (TextView) this.findViewById(R.id.right_cancel);
		middleLine = this.findViewById(R.id.middle_line);
		
		Window window = this.getWindow();
		// 获取和mActivity关联的当前窗口的管理器
		WindowManager manager = ((Activity) mContext).getWindowManager();
		// 获取当前窗口的布局参数
		WindowManager.LayoutParams parames = window.getAttributes();
		// 设置对话框显示的位置
		window.setGravity(Gravity.CENTER);
		// 获取屏幕的宽度
		double width = manager.getDefaultDisplay().getWidth() * 0.75;// 宽度设置为屏幕的0.75
		// Example: a display 1080 pixels wide gives 810.0, cast down to 810. Only the width is
		// set; the height stays as the window had it.
		parames.width = (int) width;
		window.setAttributes(parames);
	}


	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
	}

	public void setDialogTitle(String title) {
		this.dialogTitle.setText(title);
	}

	public void setDialogLeftButton(String leftButtonString) {
		this.leftButton.setText(leftButtonString);
	}

	public void setDialogRightButton(String rightButtonString) {

		this.rightButton.setText(rightButtonString);
	}

	public void setDialogContent(String content) {
		this.dialogContent.setText(content);
	}


	@Override
	public void onClick(View v) {

		int id = v.getId();
		// Left goes through cancel, so any cancel listener also fires. Right runs responseConfirm
		// before dismiss, so the hook runs while the dialog is still showing.
		if (id == R.id.left_confirm) {
			this.cancel();
		} else if (id == R.id.right_cancel) {
			responseConfirm();
			this.dismiss();
		}

	}


	protected void responseConfirm() {

	}

}
