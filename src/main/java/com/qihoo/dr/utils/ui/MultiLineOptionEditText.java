/*
 * EditText that lets the input method show an action on the enter key even in a multi-line field,
 * by clearing the flag that would suppress that action.
 */
package com.qihoo.dr.utils.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

public class MultiLineOptionEditText extends EditText {

	public MultiLineOptionEditText(Context context) {
		super(context);
	}

	public MultiLineOptionEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MultiLineOptionEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		InputConnection conn = super.onCreateInputConnection(outAttrs);
		// Without a connection, outAttrs is returned unchanged.
		if (conn == null) {
			return conn;
		}
		
		// 消除输入法的imeOptions属性
		outAttrs.imeOptions &= ~ EditorInfo.IME_FLAG_NO_ENTER_ACTION;
		return conn;
	}
}
