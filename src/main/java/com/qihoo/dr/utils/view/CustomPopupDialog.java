/*
 * Shows a full-screen transparent Dialog whose content root inflates a layout chosen by the caller
 * and dismisses the dialog on any tap release. showWithLayout stores the layout resource and calls
 * show. The framework runs onCreate on the first show, which sizes the window, sets the content
 * and calls initRootView. initRootView adds the child layout and hooks onContentReady to every
 * global layout pass. Subclasses build on rootView, onContentReady and calcTopOffset.
 */
package com.qihoo.dr.utils.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.AppResources;
import com.qihoo.dr.utils.CommonUtils;

public class CustomPopupDialog extends Dialog {

    private int layoutRes;
    private Activity activity;
    private PopupWindow.OnDismissListener dismissListener;
    /**
     * The container found by id in custom_popup_window; it is null until onCreate has run.
     */
    protected ViewGroup rootView;

    public void setDismissListener(final PopupWindow.OnDismissListener listener) {
        dismissListener = listener;
    }

    public CustomPopupDialog(Activity activity) {
        super(activity, AppResources.StyleRes.transparent_dialog_no_animation);
        this.activity = activity;

        // Dismiss forwards to the PopupWindow-style listener; a cancel ends in a dismiss, so it
        // reaches the listener once through this.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Clearing the decor padding and forcing MATCH_PARENT makes the dialog cover the whole
        // window, so the touch area of rootView spans it.
        window.getDecorView().setPadding(0, 0, 0, 0);

        final WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(attributes);

        setContentView(AppResources.LayoutRes.custom_popup_window);
        CommonUtils.setStatusBarBgTransparent(getWindow(), null, false);
        getWindow().setBackgroundDrawableResource(AppResources.ImageResources.transparent);
        initRootView();
        setCanceledOnTouchOutside(true);
    }

    /**
     * A layoutRes of 0 or less, or an inflate that throws, dismisses the dialog instead of leaving
     * it empty.
     */
    private void addChildLayout() {
        try {
            if (layoutRes > 0) {
                rootView.addView(LayoutInflater.from(rootView.getContext()).inflate(layoutRes, null));
            } else {
                dismiss();
            }
        } catch (Throwable e) {
            AppLog.warnWithTrace("CustomPopupWindow", "addChildView", e);
            dismiss();
        }
    }

    /**
     * layoutRes is read only in onCreate, which Dialog runs once, on the first show. A later call
     * with another layout shows the first layout again.
     */
    public void showWithLayout(View v, int layoutRes) {
        this.layoutRes = layoutRes;
        show();
    }

    /**
     * Any Throwable from showing is logged and not rethrown, so callers never see a failed show.
     */
    @Override
    public void show() {
        try {
            super.show();
        } catch (Throwable e) {
            AppLog.warnWithTrace("CustomPopupWindow", "show", e);
        }
    }

    /**
     * As with show, a failing dismiss is logged and not rethrown.
     */
    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Throwable e) {
            AppLog.warnWithTrace("CustomPopupWindow", "dismiss", e);
        }
    }

    protected void initRootView() {
        rootView = (ViewGroup) findViewById(AppResources.IdRes.rootView);
        //点击事件处理，点击区域为根布局
        rootView.setOnTouchListener(new View.OnTouchListener() { // 添加触摸事件

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true for every event lets the root receive the whole gesture, and the
                // release of any touch that reaches it dismisses the dialog. Child views that
                // consume their own touches do not trigger this.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    dismiss();
                }
                return true;
            }
        });

        addChildLayout();
        try {
            // The listener is never removed, so onContentReady runs after every layout pass rather
            // than once; overrides must tolerate repeated calls.
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    onContentReady(rootView);
                }
            });
        } catch (Throwable tr) {
            AppLog.warnWithTrace("CustomPopupWindow", "initView", tr);
        }
    }

    /**
     * 计算popup顶部距屏幕顶部有多远
     *
     * @return top offset, calc failed==> 0.
     */
    protected int calcTopOffset() {
        // Returns the on-screen Y of rootView in pixels. It returns 0 if rootView is null or the
        // lookup throws.
        int ret = 0;
        try {
            int[] location = new int[2];
            rootView.getLocationOnScreen(location);
            ret = location[1];  // 两个维度数据， X,Y， 【1】坐标Y
            AppLog.warn("CustomPopupWindow", "calcTop ret = " + ret);
        } catch (Throwable tr) {
            AppLog.warnWithTrace("CustomPopupWindow", "getGlobalPaddingTop", tr);
        }
        return ret;
    }

    /**
     * Empty hook that receives rootView on each global layout pass.
     */
    protected void onContentReady(View rootView) {
    }
}
