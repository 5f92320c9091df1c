/*
 * GridView that never scrolls: it takes as much height as its rows need, so the whole grid shows
 * inside a scrolling parent.
 */
package com.qihoo.dr.utils.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.qihoo.dr.utils.AppLog;

public class NoScroolGridView extends GridView {

	public NoScroolGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		AppLog.warn("LocalListGridView", "onMeasure widthMeasureSpec=" + widthMeasureSpec + " heightMeasureSpec=" + heightMeasureSpec);
		// The size is shifted right by two because a MeasureSpec keeps its mode in the top two
		// bits.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
		AppLog.warn("LocalListGridView", "onMeasure width=" + getWidth() + " height=" + getHeight());
	}
	
}
