/*
 * Shows and dismisses the app's loading spinner and modal alert dialogs. The spinner sits in a
 * static field, so one is tracked at a time, and the one-button alert methods call closeLoading
 * first so that the alert replaces it. Two-button dialogs are stored in the static dialog field so
 * closeDialog can cancel the latest. Most methods swap a child Activity for its parent through
 * getContext, and several return without showing anything while the Activity is finishing. The
 * alerts are non-cancelable and consume the first Back press, and some also forward it to the
 * listener as a click.
 */
package com.qihoo.dr.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnKeyListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo.dr.R;

public class ItemUtil {

	/**
	 * showLoading reuses this while it is non-null, so a second call keeps the first dialog's
	 * message and context. closeLoading nulls it.
	 */
	private static ProgressDialog progressDialog;
	/**
	 * Holds only the latest two-button dialog, because each new one overwrites it.
	 */
	private static Dialog dialog;
	/**
	 * Set to true by showConnectionAlert and otherwise changed only through
	 * isShowConnectionAlert(boolean).
	 */
	private static boolean isShowConnectionAlert = false;
	
	public static ProgressDialog showLoading(Context context, boolean cancelable) {
		return showLoading(context, cancelable,context.getString(R.string.ID_Wait));
	}
	
	public static ProgressDialog showLoading(Context context, boolean cancelable,String message) {
		
		context = getContext(context);
		
		// The message is applied only on creation, so a new message is ignored while a spinner
		// exists.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(message);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCanceledOnTouchOutside(false);
		}

		// When cancelable is true, no key listener is set here. A listener from an earlier call
		// stays on the reused dialog.
		if (cancelable == false) {

			progressDialog.setOnKeyListener(new OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						return true;
					}
					return false;
				}
			});
		}

		// A failure from show is printed, and the dialog is still returned.
		try {
			progressDialog.setCancelable(false);
			progressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return progressDialog;
	}

	/**
	 * Hides, cancels, then nulls the field so that the next showLoading builds a fresh dialog. If
	 * either call throws, the old dialog stays in the field.
	 */
	public static void closeLoading() {
		if (progressDialog != null) {
			try {
				progressDialog.hide();
				progressDialog.cancel();
                progressDialog = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}

	/**
	 * The field is not cleared, so repeated calls cancel the same dialog.
	 */
	public static void closeDialog() {
		if (dialog != null) {
			dialog.cancel();
		}
	}
	
	public static void isShowConnectionAlert(boolean b){
		isShowConnectionAlert = b;
	}
	
	public static boolean getShowConnectionAlert(){
		return isShowConnectionAlert;
	}

	/**
	 * Uses the context as given, with no finishing check and no parent lookup. The OK button only
	 * cancels.
	 */
	public static void showAlert(Context context, String message) {

		// 取消加载弹层
		closeLoading();
		
		@SuppressWarnings("deprecation")
		Dialog dialog = new AlertDialog.Builder(context)
				.setIcon(android.R.drawable.stat_notify_error)
				.setMessage(message)
				.setNeutralButton(R.string.ID_OK,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.cancel();
							}
						}).create();

		// 禁用返回键
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Only the first Back event is consumed. Held-down repeats return false and reach
				// default handling, which does not dismiss a non-cancelable dialog.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
					return true;
				} else
					return false;
			}
		});

		dialog.setCancelable(false);
		dialog.show();

	}

	public static void showConnectionAlert(Context context, String message, OnClickListener listener){

		// Set before the finishing check, so it reads true even when no dialog is shown.
		isShowConnectionAlert = true;
		if(context instanceof Activity && ((Activity) context).isFinishing()){
			return;
		}
		
		context = getContext(context);
		
		// 取消加载弹层
		closeLoading();
		
		@SuppressWarnings("deprecation")
		AlertDialog.Builder adb = new AlertDialog.Builder(context).setMessage(message);
				
		// Without a listener, OK just cancels the dialog.
		if(listener != null){
			adb.setNeutralButton(context.getString(R.string.ID_OK), 
					listener);
		}else{
			adb.setNeutralButton(context.getString(R.string.ID_OK),new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}

					});
		}
		
		Dialog dialog = adb.create();

		// 禁用返回键
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0) {
					// Back acts as a click with which set to 0, not the neutral button's own
					// value, and only when a listener was supplied. Otherwise Back does nothing.
					if(listener != null){
						listener.onClick(dialog, 0);
					}
					return true;
				} else
					return false;
			}
		});

		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Same flow as showConnectionAlert, but it leaves the flag alone and returns the dialog, or
	 * null while the Activity is finishing.
	 */
	public static Dialog showAlert(Context context, String message,final OnClickListener listener) {
		
		if(context instanceof Activity && ((Activity) context).isFinishing()){
			return null;
		}
		
		context = getContext(context);
		
		// 取消加载弹层
		closeLoading();
		
		@SuppressWarnings("deprecation")
		AlertDialog.Builder adb = new AlertDialog.Builder(context).setMessage(message);
		
		if(listener != null){
			adb.setNeutralButton(context.getString(R.string.ID_OK), 
					listener);
		}else{
			adb.setNeutralButton(context.getString(R.string.ID_OK),new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}

					});
		}
		
		Dialog dialog = adb.create();

		// 禁用返回键
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0) {
					if(listener != null){
						listener.onClick(dialog, 0);
					}

					return true;
				} else
					return false;
			}
		});
		
		dialog.show();
		dialog.setCancelable(false);
		
		return dialog;
	}
	
	/**
	 * Titled variant that keeps the rule that Back acts as OK.
	 */
	public static void showAlert(Context context, String title, String message,final OnClickListener listener){

		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}

		context = getContext(context);

		// 取消加载弹层
		closeLoading();

		@SuppressWarnings("deprecation")
		AlertDialog.Builder adb = new AlertDialog.Builder(context).setTitle(title).setMessage(message);
		if(listener != null){
			adb.setNeutralButton(context.getString(R.string.ID_OK), 
					listener);
		}else{
			adb.setNeutralButton(context.getString(R.string.ID_OK),new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}

						
					});
		}
		Dialog dialog = adb.create();

		// 禁用返回键
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0) {
					if(listener != null){
						listener.onClick(dialog, 0);
					}

					return true;
				} else
					return false;
			}
		});
		
		dialog.setCancelable(false);
		dialog.show();
	}
	
	/**
	 * title is a string resource id. There is no finishing check here, and a null listener still
	 * lets OK close the dialog.
	 */
	public static void showAlert(Context context,String message,int title,final OnClickListener listener){
	
		context = getContext(context);
		
		// 取消加载弹层
		closeLoading();
		
		@SuppressWarnings("deprecation")
		AlertDialog.Builder adb = new AlertDialog.Builder(context).setTitle(context.getString(title)).setMessage(message);
			adb.setNeutralButton(context.getString(R.string.ID_OK),listener);
		
		
		Dialog dialog = adb.create();

		// 禁用返回键
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0) {
					return true;
				} else
					return false;
			}
		});
		
		dialog.setCancelable(false);
		dialog.show();
	}
	
	/**
	 * Takes custom OK text. Unlike showAlert, Back is consumed without notifying the listener.
	 */
	public static void showAlertNoBackHandle(Context context, String message,String okString,final OnClickListener listener){
		
		if(context instanceof Activity && ((Activity) context).isFinishing()){
			return;
		}
		
		context = getContext(context);
		
		// 取消加载弹层
		closeLoading();
		
		@SuppressWarnings("deprecation")
		AlertDialog.Builder adb = new AlertDialog.Builder(context).setMessage(message);
		
		if(listener != null){
			adb.setNeutralButton(okString, 
					listener);
		}else{
			adb.setNeutralButton(okString,new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}

					});
		}
		
		Dialog dialog = adb.create();

		// 禁用返回键
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0) {
					return true;
				} else
					return false;
			}
		});
		
		dialog.show();
		dialog.setCancelable(false);
	}
	
	public static void showConnectionNotOpenAlert(Activity context, android.content.DialogInterface.OnClickListener listener){
	}
	
	public static void showConnectionNotOpenAlert(Activity context){
		showConnectionNotOpenAlert(context, null);
	}
	
	/**
	 * Resolves the message resource id to text before delegating.
	 */
	public static void showTowButtonAlert(Context context, int message, OnClickListener confirmClicklistener){
		ItemUtil.showTwoButtonAlert(context, context.getResources().getString(message), confirmClicklistener);
	}
	
	public static void showTwoButtonAlert(Context context, String message, OnClickListener confirmClicklistener){
		ItemUtil.showTwoButtonAlert(context, message, context.getString(R.string.ID_Confirm), confirmClicklistener);
	}
	/**
	 * Cancel only cancels. Back is consumed without triggering either button.
	 */
	public static void showTwoButtonAlert(Context context, String message,String okBtnMsg, OnClickListener confirmClicklistener){
		dialog = new AlertDialog.Builder(context).setMessage(message)
				.setNegativeButton(context.getString(R.string.ID_Cancel),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				})
				.setNeutralButton(okBtnMsg, confirmClicklistener).create();

		// 禁用返回键
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
					return true;
				} else
					return false;
			}
		});
		dialog.setCancelable(false);
		dialog.show();
	}
	/**
	 * Both buttons take caller listeners. A null one still closes the dialog when pressed.
	 */
	public static void showTwoButtonAlert(Context context, String message,OnClickListener cancelClicklistener, OnClickListener confirmClicklistener){
		dialog = new AlertDialog.Builder(context).setMessage(message)
				.setNegativeButton(context.getString(R.string.ID_Cancel), cancelClicklistener)
				.setNeutralButton(context.getString(R.string.ID_Confirm), confirmClicklistener).create();

		// 禁用返回键
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
					return true;
				} else
					return false;
			}
		});

		dialog.setCancelable(false);
		dialog.show();

	}
	
	/**
	 * Builds dialogs against the parent of an Activity embedded as a child. Other contexts pass
	 * through unchanged.
	 */
	private static Context getContext(Context context){
		if(context instanceof Activity){
			if(((Activity)context).isChild()){
				context = ((Activity)context).getParent();
			}
		}
		return context;
	}

	/**
	 * Walks the tree depth-first. Containers recurse into each child, and leaf TextViews,
	 * including their subclasses, get centered gravity. Any exception is swallowed.
	 */
	public static void overrideGravity(Context context, View v) {
		try {

			if (v instanceof ViewGroup) {
				ViewGroup vg = (ViewGroup) v;
				for (int i = 0; i < vg.getChildCount(); i++) {
					View child = vg.getChildAt(i);
					overrideGravity(context, child);
				}
			} else if (v instanceof TextView) {
				((TextView) v).setGravity(Gravity.CENTER);
			}

		} catch (Exception e) {
		}

	}

}
