package com.qihoo.dr.utils.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button that shows an icon beside its text (set as its compound drawables in the layout).
 */
public class IconButton extends Button {

    public IconButton(Context context) {
        super(context);
    }

    public IconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
