/*
 * Builds custom-styled dialogs, a confirm box and a single-choice list, by inflating a layout,
 * wiring its buttons to caller listeners, and sizing the window to the screen width minus
 * density-scaled side margins. Each builder returns the dialog unshown, so the caller must call
 * show(). The shorter overloads delegate to the full builders with defaults.
 */
package com.qihoo.dr;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.dr.adapter.SingleSelectionAdapter;

public class DialogUtils {
	private static final int DIALOG_DEFAULT_MARGIN = 20; //默认横向间距，按屏幕密度换算为像素
	public static Dialog buildConfirmDialog(Context context, 
			int message, 
			DialogInterface.OnClickListener positiveOnClick) {
		// Uses the default confirm layout and passes no cancel callback, so Cancel only dismisses.
		return buildConfirmDialog(context, R.layout.dialog_confirm, message, positiveOnClick,null);
	}

	/**
	 * The layout must contain textMessage, btnOK and btnCancel views, and message is a string
	 * resource ID. OK passes the dialog and R.id.btnOK to its listener but does not dismiss, while
	 * Cancel calls its listener if one is given and then always dismisses.
	 */
	public static Dialog buildConfirmDialog(Context context, 
			int layoutID, 
			int message, 
			final DialogInterface.OnClickListener positiveOnClickOK,
			final DialogInterface.OnClickListener positiveOnClickCancel)  {
		final Dialog dialog = new Dialog(context, R.style.dialog);

		View outerView = LayoutInflater.from(context).inflate(layoutID, null);

		TextView textMessage = (TextView) outerView.findViewById(R.id.textMessage);
		textMessage.setText(message); 

		outerView.findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (positiveOnClickOK != null) {
				    positiveOnClickOK.onClick(dialog, R.id.btnOK);
				}
			}
		});
		
		outerView.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (positiveOnClickCancel != null) {
					positiveOnClickCancel.onClick(dialog, R.id.btnCancel);
				}
				dialog.dismiss();
			}
		});

		dialog.setContentView(outerView);
		// Touching outside cancels the dialog without invoking positiveOnClickCancel.
		dialog.setCanceledOnTouchOutside(true);
		
		applyDialogWithMargin (dialog, getDensity(context), DIALOG_DEFAULT_MARGIN, DIALOG_DEFAULT_MARGIN);
		
		return dialog;
	}

	public static Dialog buildSingleSelectionDialog(Context context, 
			final SingleSelectionAdapter adapter, 
			DialogInterface.OnClickListener positiveOnClick) {
		return buildSingleSelectionDialog(context, adapter, null,positiveOnClick);
	}

	public static Dialog buildSingleSelectionDialog(Context context, 
			final SingleSelectionAdapter arrayAdapter, 
			final AdapterView.OnItemClickListener onItemClickListener,
			final DialogInterface.OnClickListener positiveOnClick) {
		final Dialog dialog = new Dialog(context, R.style.dialog);

		View outerView = LayoutInflater.from(context).inflate(R.layout.dialog_single_selection, null);

		ListView listView = (ListView)outerView.findViewById(R.id.listView);
		listView.setAdapter(arrayAdapter);
		// With a custom item listener the adapter's checked state is left untouched, so that
		// listener must track the selection itself.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int pos, long id) {
		        if (onItemClickListener != null) {
		        	onItemClickListener.onItemClick(parent, view, pos, id);
				} else {
					arrayAdapter.setchecked(pos);
				}
		    }
		});
		
		outerView.findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// positiveOnClick must be non-null. It receives BUTTON_POSITIVE, and the dialog
				// stays open unless the listener dismisses it.
				positiveOnClick.onClick(dialog, Dialog.BUTTON_POSITIVE);
			}
		});

		dialog.setContentView(outerView);
		dialog.setCanceledOnTouchOutside(true);
		
		applyDialogWithMargin (dialog, getDensity(context), DIALOG_DEFAULT_MARGIN, DIALOG_DEFAULT_MARGIN);
		
		return dialog;
	}

	private static Dialog applyDialogWithMargin(Dialog dialog, float density, int leftMarginInPX, int rightMarginInPX) {
	    if (dialog != null){
	    	WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
	    	DisplayMetrics dm = dialog.getWindow().getContext().getResources().getDisplayMetrics();
	    	// Each margin is multiplied by density and truncated separately. At density 2.0 on a
	    	// 1080-pixel-wide display, the width is 1080 - 40 - 40 = 1000 pixels.
	    	params.width = dm.widthPixels - (int)(leftMarginInPX * density) - (int)(rightMarginInPX * density);
	        dialog.getWindow().setAttributes(params);
		}
		return dialog;
	}
	
	private static float getDensity(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.density;
	}
}
