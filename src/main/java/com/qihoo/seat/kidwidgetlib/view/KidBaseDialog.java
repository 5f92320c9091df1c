/*
 * A dialog whose frame is chosen at runtime: initView picks one of four layouts by button count or
 * full-screen mode and puts a caller-supplied layout inside its dialog_content area. Call initView
 * first, because the button, title and dismiss setters work on the content and state it creates.
 * It builds the shared click listener before inflating, so the buttons receive it. Windowed types
 * are centered at three quarters of the screen width, while full screen fills the window.
 */
package com.qihoo.seat.kidwidgetlib.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.dr.utils.DensityUtils;
import com.qihoo.seat.kidwidgetlib.R;

public class KidBaseDialog extends BaseDialog {

    /**
     * This is the inflated frame set as content. It is null until initView runs.
     */
    private View homeView;
    /**
     * This is the caller's layout, used to find its views. It is null until initView runs.
     */
    private View mCustomView;
    private DialogInterface.OnClickListener mLeftBtnListener, mRightBtnListener;
    private View.OnClickListener listener;

    /**
     * Must be an Activity for every type except TYPE_FULL_SCREEN, which skips the cast in
     * initContentView.
     */
    private Context mContext;

    public final static int TYPE_NO_BTN = 0;
    public final static int TYPE_ONE_BTN = 1;
    public final static int TYPE_TWO_BTN = 2;
    public final static int TYPE_FULL_SCREEN = 3;

    /**
     * When true, a button click dismisses the dialog before the listener runs. initView resets it
     * to false, so set it afterwards.
     */
    private boolean clickButtonDismiss = false;

    public KidBaseDialog(Context context) {
        super(context, R.style.dialog_bg);
        mContext = context;
    }

    public KidBaseDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    public KidBaseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
    }

    /**
     * The listener is always stored, but the text appears only if the current content contains
     * dialog_btn_left, so call this after initView.
     */
    public void setLeftBtn(CharSequence menuText,
            DialogInterface.OnClickListener listener) {
        mLeftBtnListener = listener;
        TextView textView = (TextView) findViewById(R.id.dialog_btn_left);
        if (textView != null) {
            textView.setText(menuText);
        }
    }

    /**
     * In full-screen mode a click on bottom_zone also goes to this listener.
     */
    public void setRightBtn(CharSequence menuText,
            DialogInterface.OnClickListener listener) {
        mRightBtnListener = listener;
        TextView textView = (TextView) findViewById(R.id.dialog_btn_right);
        if (textView != null) {
            textView.setText(menuText);
        }
    }

    public void setTitleContent(String content) {
        TextView textView = (TextView) findViewById(R.id.dialog_title);
        if (textView != null) {
            textView.setBackgroundResource(R.drawable.dialog_top_bg);
            textView.setText(content);
        }
    }

    public void setLittleTitleContent(String content) {
        TextView textView = (TextView) findViewById(R.id.dialog_little_title);
        if (textView != null) {
            textView.setBackgroundResource(R.drawable.dialog_top_bg);
            textView.setVisibility(View.VISIBLE);
            textView.setText(content);
        }
    }

    public LinearLayout getTitleLinearLayout() {
        return (LinearLayout) findViewById(R.id.ll_dialog_title);
    }

    public View getCustomView() {
        return mCustomView;
    }

    public View getHomeView() {
        return homeView;
    }

    public void initView(int btnType, int layoutId) {

        clickButtonDismiss = false;
        initListener();
        initContentView(btnType, layoutId);

    }

    /**
     * btnType must be one of the four TYPE constants. Any other value leaves root null, and the
     * findViewById below throws NullPointerException.
     */
    private void initContentView(int btnType, int layoutId) {

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout root = null;
        if (btnType == TYPE_ONE_BTN ) {
            root = (LinearLayout) inflater.inflate(R.layout.kid_dialog_one_btn, null);
            TextView textView = (TextView) root.findViewById(R.id.dialog_btn_left);
            textView.setOnClickListener(listener);
        } else if (btnType == TYPE_TWO_BTN) {
            root = (LinearLayout) inflater.inflate(R.layout.kid_dialog_two_btns, null);
            TextView textLeft = (TextView) root.findViewById(R.id.dialog_btn_left);
            textLeft.setOnClickListener(listener);
            TextView textRight = (TextView) root.findViewById(R.id.dialog_btn_right);
            textRight.setOnClickListener(listener);
        } else if (btnType == TYPE_NO_BTN) {
            root = (LinearLayout) inflater.inflate(R.layout.kid_dialog_no_btn, null);
        } else if (btnType == TYPE_FULL_SCREEN) {
            root = (LinearLayout) inflater.inflate(R.layout.kid_dialog_full_screen, null);
            View textRight = root.findViewById(R.id.bottom_zone);
            textRight.setOnClickListener(listener);
        }
        
        int mlayoutHeight = (int) DensityUtils.dp2px(mContext, 172);

        RelativeLayout content = (RelativeLayout) root.findViewById(R.id.dialog_content);
        
        View customView = null;
        customView = inflater.inflate(layoutId, null);
        // The layout is inflated without a parent, so these params replace whatever its root
        // declared: it fills the width and wraps its height.
        customView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        mCustomView = customView;
        content.addView(customView);
        
        homeView = root;
        setContentView(root);
        
        
        
        Window window = this.getWindow();
        // Windowed types get 75% of the display width, e.g. 1080 pixels gives 810. Full screen
        // matches the parent in both directions and clears the decor view's padding, so the
        // content reaches the edges.
        if(btnType != TYPE_FULL_SCREEN){
        	// 获取和mActivity关联的当前窗口的管理器
        	WindowManager manager = ((Activity) mContext).getWindowManager();
        	// 获取当前窗口的布局参数
        	WindowManager.LayoutParams parames = window.getAttributes();
        	// 设置对话框显示的位置
        	window.setGravity(Gravity.CENTER);
        	// 获取屏幕的宽度
        	double width = manager.getDefaultDisplay().getWidth() * 0.75;// 宽度设置为屏幕的0.75
        	parames.width = (int) width;
        	window.setAttributes(parames);
        }else{
        	window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        	window.getDecorView().setPadding(0, 0, 0, 0);
        }
    }

    private void initListener() {
        listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Left reports BUTTON_NEGATIVE, while right and the full-screen bottom_zone both
                // report BUTTON_POSITIVE to the right listener. Dismiss runs first, so a listener
                // that shows the dialog again is not undone.
                if (v.getId() == R.id.dialog_btn_left) {
                    if (clickButtonDismiss) {
                        dismiss();
                    }
                    if (mLeftBtnListener != null) {
                        mLeftBtnListener.onClick(KidBaseDialog.this, DialogInterface.BUTTON_NEGATIVE);
                    }

                } else if (v.getId() == R.id.dialog_btn_right) {
                    if (clickButtonDismiss) {
                        dismiss();
                    }
                    if(mRightBtnListener != null) {
                        mRightBtnListener.onClick(KidBaseDialog.this, DialogInterface.BUTTON_POSITIVE);
                    }
                }else if(v.getId() == R.id.bottom_zone){
                	if (clickButtonDismiss) {
                        dismiss();
                    }
                	if(mRightBtnListener != null) {
                        mRightBtnListener.onClick(KidBaseDialog.this, DialogInterface.BUTTON_POSITIVE);
                    }
                }
            }
        };
    }

    /**
     * Call this after initView, which otherwise resets the width. The dp value is converted to
     * pixels, and the height wraps content.
     */
    public void setWidthDip(int widthDip) {
        int width = (int) DensityUtils.dp2px(mContext, widthDip);
        getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public void setClickButtonDismiss(boolean clickButtonDismiss) {
        this.clickButtonDismiss = clickButtonDismiss;
    }


}
