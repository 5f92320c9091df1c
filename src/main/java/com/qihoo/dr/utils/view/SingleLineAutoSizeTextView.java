package com.qihoo.dr.utils.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class SingleLineAutoSizeTextView extends TextView {
    public SingleLineAutoSizeTextView(Context context) {
        super(context);
    }

    public SingleLineAutoSizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SingleLineAutoSizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int lineCount = getLineCount();
        float textSize = getTextSize();
        // Each draw that finds wrapped text shrinks it by one pixel. setTextSize triggers a new
        // layout and draw, so this repeats until the text fits on one line or the size reaches one pixel.
        if (lineCount > 1 && textSize > 1) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize-1);
        }
    }
}
