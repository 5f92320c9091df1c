/*
 * Shows plain, resource-based and icon toasts through one shared ToastHelper kept in a static
 * field. The first call to any method creates it from the application context, and later calls
 * reuse it. Each method posts the actual display through CommonUtils.runOnUiThread and logs any
 * Throwable instead of throwing.
 */
package com.qihoo.dr.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    /**
     * Null until the first toast; built from the application context so holding it statically
     * keeps no Activity alive.
     */
    private static ToastHelper toast;

    public static void showToast(final Context context, final String text) {
        try {
            AppLog.warn("ToastUtil", "showToast text = " + text);
            if (toast == null){
                toast = new ToastHelper(context.getApplicationContext());
            }

            // Only the display is deferred; text is captured in the runnable and shown when that
            // runnable runs.
            CommonUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    toast.showText(text);
                }
            });
        } catch (Throwable e) {
            AppLog.warnWithTrace("ToastUtil", "showToast", e);
        }
    }

    /**
     * Uses Toast.LENGTH_SHORT as the duration.
     */
    public static void showToastById(final Context context, final int resId) {
        showToastById(context, resId, Toast.LENGTH_SHORT);
    }
    /**
     * 按字符串资源 id 显示
     * @param context
     * @param resId 字符串资源 id
     * @param duration TOAST时长
     */
    public static void showToastById(final Context context, final int resId, final int duration) {
        try {
            AppLog.warn("ToastUtil", "showToast text = 16843087");
            if (toast == null)
                toast = new ToastHelper(context.getApplicationContext());

            CommonUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The string resource is resolved here, when the runnable runs, so the
                    // runnable keeps context until then.
                    toast.showTextWithDuration(context.getString(resId), duration);
                }
            });
        } catch (Throwable e) {
            AppLog.warnWithTrace("ToastUtil", "showToast", e);
        }
    }

    /**
     * Shows the warning icon and forwards both textId and text to showIconToast, with no duration
     * argument.
     */
    public static void showWarningToast(final Context context, final int textId, final String text) {
        try {
            final int icon = AppResources.ImageResources.ic_toast_warning;
            AppLog.warn("ToastUtil", "showToast text = 16843087");
            if (toast == null)
                toast = new ToastHelper(context.getApplicationContext());

            CommonUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    toast.showIconToast(icon, textId, text);
                }
            });
        } catch (Throwable e) {
            AppLog.warnWithTrace("ToastUtil", "showToast", e);
        }
    }

    /**
     * Same as the three-argument showWarningToast but passes the duration through to
     * showIconToastWithDuration.
     */
    public static void showWarningToast(final Context context, final int textId, final String text, final int duration) {
        try {
            final int icon = AppResources.ImageResources.ic_toast_warning;
            AppLog.warn("ToastUtil", "showToast text = 16843087");
            if (toast == null)
                toast = new ToastHelper(context.getApplicationContext());

            CommonUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    toast.showIconToastWithDuration(icon, textId, text, duration);
                }
            });
        } catch (Throwable e) {
            AppLog.warnWithTrace("ToastUtil", "showToast", e);
        }
    }

    /**
     * Same flow as showWarningToast with the ok icon instead of the warning icon.
     */
    public static void showOkToast(final Context context, final int textId, final String text) {
        try {
            final int icon = AppResources.ImageResources.ic_toast_ok;
            AppLog.warn("ToastUtil", "showToast text = 16843087");
            if (toast == null)
                toast = new ToastHelper(context.getApplicationContext());

            CommonUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    toast.showIconToast(icon, textId, text);
                }
            });
        } catch (Throwable e) {
            AppLog.warnWithTrace("ToastUtil", "showToast", e);
        }
    }
}
