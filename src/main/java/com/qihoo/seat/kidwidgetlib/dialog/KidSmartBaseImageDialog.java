/*
 * Builds a centered two-button dialog from the dialog_base_with_image layout, with an image above
 * the title, sized to three quarters of the screen width. Construction inflates the layout, sets
 * it as content and runs init, which calls the initManager hook, finds the views and attaches the
 * click listeners, in that order. Each time the window gains or loses focus, the title image's
 * measured height pushes the dialog body and title down. Button clicks only call the responseLeft
 * and responseRight hooks, which are empty here, so subclasses decide whether the dialog closes.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.seat.kidwidgetlib.R;

/**
 * Dialog 
 */
public class KidSmartBaseImageDialog extends Dialog implements View.OnClickListener{
	
	/**
	 * Must be an Activity, since initView casts it to get the window manager.
	 */
	protected Context mContext;
	protected ImageView titleImage;
	protected RelativeLayout root;
	protected TextView leftButton, rightButton, dialogContent, dialogTitle;
	protected View mView;
	protected LinearLayout llDialog;
	protected LinearLayout rlTitle;
	protected RelativeLayout rlDialogTitle;
	

	public KidSmartBaseImageDialog(Context context) {
		super(context);

		this.mContext = context;
		// 这里又去布局文件了
		mView = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_base_with_image, null);
		this.setContentView(mView);
		init();
	}

	public KidSmartBaseImageDialog(Context context, int theme) {
		super(context, theme);

		this.mContext = context;
		// 这里又去布局文件了
		mView = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_base_with_image, null);
		this.setContentView(mView);
		init();
	}

	public void init() {
		// initManager runs before the views are found, so an override cannot use the view fields
		// yet.
		initManager();
		initView();
		addListeners();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	    super.onWindowFocusChanged(hasFocus);
	    updateTitleImageLocation();
	}
	
	/**
	 * Example: a 120-pixel image gives llDialog a 60-pixel top margin and the title block a
	 * 40-pixel one. The new params copy only width and height, because getLayoutParams is typed as
	 * ViewGroup.LayoutParams. Before layout both heights are zero, so both margins stay zero.
	 */
	private void updateTitleImageLocation(){
		int height = titleImage.getHeight();
		int height2 = root.getHeight();
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(llDialog.getLayoutParams());
		params.setMargins(0, height/2, 0, 0);
		llDialog.setLayoutParams(params);
		
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(rlDialogTitle.getLayoutParams());
		params2.setMargins(0, height/3, 0, 0);
		rlDialogTitle.setLayoutParams(params2);
	}
	
	protected void updateTitleImage(int imageId){
		titleImage.setImageResource(imageId);
	}

	private void addListeners(){
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
	}

	private void initView() {
		dialogTitle = (TextView) this.findViewById(R.id.dialog_title);
		dialogContent = (TextView) this.findViewById(R.id.dialog_content);
		
		leftButton = (TextView) this.findViewById(R.id.left);
		rightButton = (TextView) this.findViewById(R.id.right);
		titleImage = (ImageView) this.findViewById(R.id.iv_title);
		rlTitle = (LinearLayout)this.findViewById(R.id.rl_title);
		llDialog=(LinearLayout)this.findViewById(R.id.ll_dialog);
		root=(RelativeLayout)this.findViewById(R.id.rl_root);
		rlDialogTitle=(RelativeLayout)this.findViewById(R.id.rl_dialog_title);
		Window window = this.getWindow();
		// 获取和mActivity关联的当前窗口的管理器
		WindowManager manager = ((Activity) mContext).getWindowManager();
		// 获取当前窗口的布局参数
		WindowManager.LayoutParams parames = window.getAttributes();
		// 设置对话框显示的位置
		window.setGravity(Gravity.CENTER);
		// 获取屏幕的宽度
		double width = manager.getDefaultDisplay().getWidth() * 0.75;// 宽度设置为屏幕的0.75
		// The width is 75% of the display, e.g. 1080 pixels gives 810.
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
		
		// The right button is recolored each time its text is set; the left one keeps its layout
		// color.
		this.rightButton.setTextColor(mContext.getResources().getColor(R.color.btn_text_red));
	}

	public void setDialogContent(String content) {
		this.dialogContent.setText(content);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.left) {
			responseLeft();
		} else if (id == R.id.right) {
			responseRight();
		}
	}

	protected void initManager() {
		
	}

	protected void responseConfirm() {

	}
	
	protected void responseLeft() {

	}
	
	/**
	 * A subclass can call this from responseLeft or responseRight to close the dialog through
	 * cancel.
	 */
	protected void responseCancel(){
		this.cancel();
	}
	
	protected void responseRight() {
		
	}
}
