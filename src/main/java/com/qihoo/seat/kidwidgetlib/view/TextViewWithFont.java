/*
 * A TextView subclass whose three constructors each call a shared init method that returns at once
 * in the layout editor's preview; at runtime it adds no behaviour beyond TextView.
 */
package com.qihoo.seat.kidwidgetlib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewWithFont extends TextView {

    public TextViewWithFont(Context context) {
        super(context);
        InitTextViewFont();
    }

    public TextViewWithFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        InitTextViewFont();
    }

    public TextViewWithFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        InitTextViewFont();
    }

    private void InitTextViewFont() {
        if(isInEditMode()) {
            return;
        }
    }

}
