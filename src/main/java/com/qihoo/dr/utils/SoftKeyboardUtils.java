/*
 * Shows or hides the soft keyboard for an EditText through InputMethodManager.
 */
package com.qihoo.dr.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class SoftKeyboardUtils {
    /**
     * 显示软键盘
     */
    public static void showSoftKeyboard(EditText v, Context ctx) {
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, 0);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * 隐藏软键盘
     */
    public static void hideSoftKeyboard(EditText v, Context ctx) {
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the view's window token, so v must be attached to a window; the logged result is
        // true only if the keyboard was actually hidden.
        boolean closed = imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        AppLog.warn("SoftKeyboardUtil", "closeKeybord=" + closed);
    }
}
