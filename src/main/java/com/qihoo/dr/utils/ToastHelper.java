/*
 * Shows toasts for one Context. Two toasts are kept and reused: a plain text toast built from the
 * platform's default toast view with its message centered, and an icon toast inflated from
 * toast_center_style with an icon and two text lines. Reusing the plain toast makes new text
 * replace the shown text. Showing an icon toast first cancels both, and cancel() drops both so the
 * next call rebuilds them.
 */
package com.qihoo.dr.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 气泡帮助类
 */
public class ToastHelper {
    private Context context = null;
    private Toast toast = null;
    private Toast centerToast = null;

    public ToastHelper(Context context) {
        this.context = context;
    }

    /**
     * Builds a throwaway text toast only to borrow its default view. That view gets centered text
     * and is moved into the reusable toast.
     */
    private void createToast() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        Toast tempToast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        View view = tempToast.getView();
        toast = new Toast(context);

        setCenterGravity(view);
        toast.setView(view);
    }

    /**
     * Finds the platform's "message" TextView by its system id and centers it. If the lookup or
     * cast fails, the error is logged and the view keeps its gravity.
     */
    public static void setCenterGravity(View itemView) {
        try {
            Resources res = Resources.getSystem();
            int viewId = res.getIdentifier("message", "id", "android");
            TextView textView = (TextView)itemView.findViewById(viewId);
            textView.setGravity(Gravity.CENTER);
        } catch (Throwable t) {
            AppLog.error("DrToast", "setCenter");
        }
    }

    /**
     * Cancels and forgets both toasts, so the next show creates a fresh one.
     */
    public void cancel() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        if (null != centerToast) {
            centerToast.cancel();
            centerToast = null;
        }
    }

    public void showText(String text) {
        showTextWithDuration(text, Toast.LENGTH_SHORT);
    }

    public void showTextResource(int resId) {
        if (toast == null) {
            createToast();
        }

        toast.setText(resId);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Creates the plain toast on first use, then updates its text and duration before showing it.
     */
    public void showTextWithDuration(String text, int duration) {
        if (toast == null) {
            createToast();
        }

        toast.setText(text);
        toast.setDuration(duration);
        toast.show();
    }

    public void showIconToast(int id, int resId, String text2) {
        showIconToastWithDuration(id, resId, text2, Toast.LENGTH_SHORT);
    }

    /**
     * id is the icon drawable, resId the first-line string, and text2 the optional second line,
     * which is hidden when empty. Because cancel() runs first, centerToast is always null here, so
     * the layout is inflated again on each call. Nothing is shown when context is null or resId is
     * not positive.
     */
    public void showIconToastWithDuration(int id, int resId, String text2, int duration) {
        cancel();
        if(null != context && resId > 0) {
            if (null == this.centerToast) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(AppResources.LayoutRes.toast_center_style, null);
                this.centerToast = new Toast(context);
                this.centerToast.setView(layout);
            }

            if (null != this.centerToast) {
                ImageView imageView = ((ImageView)this.centerToast.getView().findViewById(AppResources.ViewIds.icon));
                imageView.setImageResource(id);

                TextView textView = ((TextView)this.centerToast.getView().findViewById(AppResources.ViewIds.text1));
                textView.setText(resId);

                textView = ((TextView)this.centerToast.getView().findViewById(AppResources.ViewIds.text2));
                if (TextUtils.isEmpty(text2)) {
                    textView.setVisibility(View.GONE);
                }
                else {
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(text2);
                }

                this.centerToast.setGravity(Gravity.CENTER, 0, 0);
                this.centerToast.setDuration(duration);
                this.centerToast.show();
            }
        }
    }
}
