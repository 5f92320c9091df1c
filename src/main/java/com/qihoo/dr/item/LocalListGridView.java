/*
 * GridView that reports its full content height when measured, instead of the height offered by
 * its parent.
 */
package com.qihoo.dr.item;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.Jalvotro.smartphone.util.Log;

public class LocalListGridView extends GridView {
	private static final String TAG = "LocalListGridView";
	
	public LocalListGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Log.d(TAG, "onMeasure widthMeasureSpec=" + widthMeasureSpec + " heightMeasureSpec=" + heightMeasureSpec);
		
		// Integer.MAX_VALUE >> 2 fits the 30 size bits of a MeasureSpec, because the top two bits
		// hold the mode; a larger value would spill into them. With AT_MOST, GridView sizes itself
		// to the total height of its rows.
		int expandSpec = MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		
		super.onMeasure(widthMeasureSpec, expandSpec);
		Log.d(TAG, "onMeasure width=" + getWidth() + " height=" + getHeight());
	}
}
