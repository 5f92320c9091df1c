/*
 * Reads the customFont attribute from a view's attributes and, when it is present, loads that
 * typeface from the assets fonts folder and sets it on the TextView; without the attribute the
 * view keeps its font.
 */
package com.RenroDex;

import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.qihoo.dr.utils.AppResources;

public final class FontHelper {

    public static void applyCustomFont(TextView textView, AttributeSet attrs) {
        final int[] styleable = { AppResources.attr.customFont };
        final TypedArray typedArray = textView.getContext().obtainStyledAttributes(attrs, styleable);

        final String fontName = typedArray.getString(0);

        typedArray.recycle();

        if (fontName != null) {
            final Typeface typeface = Typeface.createFromAsset(textView.getContext().getAssets(), "fonts/" + fontName);
            textView.setTypeface(typeface);
        }
    }
}
