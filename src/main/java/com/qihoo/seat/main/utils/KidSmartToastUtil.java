/*
 * Each method shows a short toast with a fixed R.string message for a login or WeChat failure.
 * Toast.makeText needs a thread with a Looper, such as the main thread, so calls should come from
 * one.
 */
package com.qihoo.seat.main.utils;

import android.content.Context;
import android.widget.Toast;

import com.qihoo.seat.R;

public class KidSmartToastUtil {
    /**
     * The context must reach the app resources, because the text is looked up through
     * getResources().
     */
    public static void signatureVerificationFailure(Context context){
        Toast.makeText(context, context.getResources().getText(R.string.signature_verification_failed_login_again), Toast.LENGTH_SHORT).show();
    }

    public static void accountIsLoginOnOtherDevice(Context context){
        Toast.makeText(context, context.getResources().getText(R.string.account_is_login_on_other_device), Toast.LENGTH_SHORT).show();
    }

    public static void accountLoginFailed(Context context){
        Toast.makeText(context,context.getResources().getText(R.string.account_is_login_failed),Toast.LENGTH_SHORT).show();
    }

    public static void weixinISnotInstalled(Context context){
        Toast.makeText(context, context.getResources().getText(R.string.weixin_not_install), Toast.LENGTH_SHORT).show();
    }
}
