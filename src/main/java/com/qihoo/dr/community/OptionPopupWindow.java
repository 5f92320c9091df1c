/*
 * Shows a full-screen, dimmed, focusable popup whose option panel (option_layout) slides up from
 * the bottom on show and slides back down before the window closes. Subclasses fill in the options
 * through bindOptions, which the constructor reaches through setupPopup after activity and
 * popupContentView are set; subclass field initializers have not yet run at that point. A touch
 * released on the content outside the panel calls dismiss, which plays the hide animation and only
 * then closes the window. show records anchorView, which stays null until then.
 */
package com.qihoo.dr.community;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;

import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.R;

public abstract class OptionPopupWindow extends PopupWindow {
    public Activity activity;
    private View optionLayout;
    public View anchorView;

    /**
     * Black at alpha 0x66, that is 102 of 255, so roughly 40% opacity over the screen behind the
     * popup.
     */
    public static final int dimColor = Color.argb(0x66, 0, 0, 0);
    public View popupContentView;


    protected OptionPopupWindow(Activity activity, int layoutResId) {
        // The content view is inflated without a parent and sized MATCH_PARENT both ways, and the
        // final true makes the popup focusable.
        super(LayoutInflater.from(activity).inflate(layoutResId, null, false),WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        this.activity = activity;
        popupContentView = getContentView();
        setupPopup();
        CommonUtils.fitPopupWindowOverStatusBar(OptionPopupWindow.this, true);
    }

    private void setupPopup() {
        setAnimationStyle(R.style.PopupAnimation);
        setBackgroundDrawable(new ColorDrawable(dimColor));
        setTouchable(true);
        // Returning true consumes every touch that reaches the content view, but only the release
        // (ACTION_UP) closes the popup.
        popupContentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    dismiss();
                }
                return true;
            }
        });
        optionLayout = findChildView(R.id.option_layout);
        // The empty click listener makes the panel clickable, so taps on it are consumed there and
        // never reach the dismiss-on-release handler above.
        optionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        bindOptions();
    }

    abstract public void bindOptions();

    public View findChildView(int id) {
        return popupContentView.findViewById(id);
    }


    @Override
    public void dismiss() {
        playHideAnimation(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // If the content view is already detached it has no handler, and the base dismiss
                // is not called.
                Handler h = getContentView().getHandler();
                if (h == null) {
                    return;
                }
                // Posting defers the real dismiss to a later pass of the message loop, outside the
                // animation callback.
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        OptionPopupWindow.super.dismiss();
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public void show(View anchorView) {
        this.anchorView = anchorView;
        try {
            showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
            playShowAnimation();
        } catch (Exception e) {
            AppLog.warnWithTrace("AbsOptionPopup", "show", e);
        }
    }

    private void playShowAnimation() {
        // Y moves from one full panel height below its place (1.0 of its own size) up to its
        // place, over 300 ms.
        TranslateAnimation showAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        showAnim.setDuration(300);
        optionLayout.clearAnimation();
        optionLayout.startAnimation(showAnim);
    }

    private void playHideAnimation(Animation.AnimationListener listener) {
        // This mirrors the show animation: the panel slides down by its own height, and the
        // listener's end callback drives the real dismiss.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        animation.setDuration(300);
        optionLayout.clearAnimation();
        optionLayout.startAnimation(animation);
        animation.setAnimationListener(listener);
    }


}
