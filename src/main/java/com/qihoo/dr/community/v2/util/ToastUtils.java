/*
 * Shows toasts from any thread while keeping at most one tracked on screen. showToastInternal
 * creates and shows the toast on the main thread and first cancels the previous one through a soft
 * reference. Off the main thread it re-posts itself through an Activity's runOnUiThread. The
 * resource and sequence entry points narrow their arguments and then call showToastInternal.
 */
package com.qihoo.dr.community.v2.util;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import java.lang.ref.SoftReference;

public class ToastUtils {

	private static Toast toast;

	private static Runnable cancelToastTask = new Runnable() {
		
		@Override
		public void run() {
			if (toast != null) {
		        toast.cancel();
		    }
		}
	};
	
	private static Runnable showToastTask = new Runnable() {
		
		@Override
		public void run() {
			if (toast != null) {
		        toast.show();
		    }

		}
	};

    /**
     * Holds the most recently shown toast softly, so cancelToast can reach it without keeping it
     * alive.
     */
    private static SoftReference<Toast> toastRef = null;
    /**
     * 调用系统Toast方法显示Toast信息。
     * @param context
     * @param text
     * @param duration 显示时长
     */
    private static void showToastSequence(Context context,CharSequence text,int duration){
        // Only Toast.LENGTH_LONG counts as long; any other duration value shows a short toast.
        boolean isLong = false;
        if(duration == Toast.LENGTH_LONG){
            isLong=true;
        }else{
            isLong=false;
        }

        if (text != null){
            showToastInternal(context, text.toString(), isLong);
        }
    }
    
    /**
     * Toast显示文本
     * @param toastMessageResource
     * @param duration
     */
    public static void showToastResource(int toastMessageResource,int duration){
        // A negative duration becomes LENGTH_SHORT. The text comes from the resource id through
        // the stored application context.
        if(duration<0){
            duration=Toast.LENGTH_SHORT;
        }
        
        showToastSequence(AppUtils.getAppContext(), AppUtils.getAppContext().getResources().getString(toastMessageResource), duration);
    }

    public static void cancelToast(){
    	
    	// Does nothing when no toast has been shown yet or when the soft reference has already
    	// been cleared.
    	if (null != toastRef){
            Toast t = toastRef.get();
            if (null != t){
                t.cancel();
            }
        }
    }
    

    public static void showToast(Context context,String message){
        ToastUtils.showToastInternal(context, message, false);
    }
    
    public static void showToastInternal(final Context context,final String toastMessage,final boolean isLong){
        // A null context or null message shows nothing.
        if(null==context || null==toastMessage){
            return;
        }
        
        if (Looper.getMainLooper() == Looper.myLooper()) {
            Toast t = Toast.makeText(context,
                    toastMessage,
                    isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            // Cancels the earlier toast before showing the new one, so rapid calls replace each
            // other rather than queue.
            cancelToast();
            t.show();
            toastRef = new SoftReference<Toast>(t);
        } else {
            // Off the main thread, only an Activity context can hop to the UI thread; any other
            // context type shows nothing.
            if(context instanceof Activity){
                ((Activity)context).runOnUiThread(new Runnable(){
                    @Override
                    public void run(){
                        showToastInternal(context, toastMessage, isLong);
                    }
                });
            }
        }
    }

}
