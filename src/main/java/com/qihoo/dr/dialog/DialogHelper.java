/*
 * Builds and sizes custom dialogs from a layout holding a message text and OK/Cancel buttons. The
 * show methods pick a fixed layout and delegate to the create methods. The create methods inflate
 * the layout, fill in the message, pass button clicks to the caller's DialogInterface listeners
 * with the dialog and the button id, block dismissal by touching outside, and set the window width
 * to the screen width less a density-scaled margin on each side. The show methods only return the
 * dialog; the caller still has to call show on it.
 */
package com.qihoo.dr.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.qihoo.dr.utils.AppResources;

public class DialogHelper {


	public static Dialog showConfirmDialog(Context context,String message, DialogInterface.OnClickListener okListener){

		// Cancel gets a null listener here, so it only dismisses the dialog.
		return DialogHelper.createTwoButtonDialog(context, AppResources.LayoutRes.report_dialog_confirm
				, message,okListener
				, null);
	}
	
	public static Dialog createTwoButtonDialog(Context context,int layoutid,String message
			, final DialogInterface.OnClickListener okListener
			,final DialogInterface.OnClickListener cancelListener){
		final Dialog dialog = new Dialog(context, AppResources.StyleRes.dialog);
    	LayoutInflater inflater = LayoutInflater.from(context);
    	View layout = inflater.inflate(layoutid, null);
    	
    	TextView textMsg = (TextView)layout.findViewById(AppResources.IdRes.textMessage);
    	
    	textMsg.setText(message);
    	
    	// OK hands the dialog and the btnOK id to the listener but leaves the dialog open, so
    	// closing it is up to the listener.
    	layout.findViewById(AppResources.IdRes.btnOK).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(okListener != null){
					okListener.onClick(dialog, AppResources.IdRes.btnOK);
				}
			}
		});
    	
    	// Cancel notifies its listener first and then dismisses, even when no listener was given.
    	layout.findViewById(AppResources.IdRes.btnCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cancelListener != null){
					cancelListener.onClick(dialog, AppResources.IdRes.btnCancel);
				}
				dialog.dismiss();
			}
		});
    	
    	dialog.setContentView(layout);
    	dialog.setCanceledOnTouchOutside(false);
    	setDialogWidth(dialog, getDensity(context), 20, 20);

    	return dialog;
	}

	
	/**
	 * 设置dialog宽度
	 */
	public static Dialog setDialogWidth(Dialog dialog,float density, int margin_px_left, int margin_px_right) {
		// A null dialog is returned unchanged; the return value lets calls be chained.
		if(null != dialog) {
			WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
			// Margins are in dp and become pixels through density: on a 1080-pixel-wide screen
			// with density 3, each 20 becomes 60, so the width is 1080 - 60 - 60 = 960.
			params.width = dialog.getWindow().getContext().getResources().getDisplayMetrics().widthPixels
			- (int)(margin_px_left * density) - (int)(margin_px_right * density);
			dialog.getWindow().setAttributes(params);
		}
		return dialog;
	}

	/**
	 * 获得像素密度
	 */
	public static float getDensity(Context context) {
		// Ratio of pixels to dp for the context's display, used to scale the dialog margins.
		return context.getResources().getDisplayMetrics().density;
	}

	
	public static Dialog showOkDialog(Context context,String message, DialogInterface.OnClickListener okListener){
		return DialogHelper.createOkDialog(context, AppResources.LayoutRes.dialog_confirm_okonly
				, message, okListener);
	}

	public static Dialog createOkDialog(Context context, int layoutid,String message
			, final DialogInterface.OnClickListener okListener){
		final Dialog dialog = new Dialog(context, AppResources.StyleRes.dialog);
		LayoutInflater inflater = LayoutInflater.from(context);
		View layout = inflater.inflate(layoutid, null);

		TextView textMsg = (TextView)layout.findViewById(AppResources.IdRes.textMessage);

		textMsg.setText(message);

		layout.findViewById(AppResources.IdRes.btnOK).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(okListener != null){
					okListener.onClick(dialog, AppResources.IdRes.btnOK);
				}
				// Unlike the two-button version, OK here always dismisses once the listener has
				// run.
				dialog.dismiss();
			}
		});

		dialog.setContentView(layout);
		dialog.setCanceledOnTouchOutside(false);
		setDialogWidth(dialog, getDensity(context), 20, 20);

		return dialog;
	}
}
