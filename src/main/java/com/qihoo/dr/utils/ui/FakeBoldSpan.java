/*
 * A character span that simulates bold text by drawing glyphs with both fill and stroke at a fixed
 * stroke width. The static helper wraps a whole CharSequence in one span, with the stroke scaled
 * to a TextView's text size.
 */
package com.qihoo.dr.utils.ui;

import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.widget.TextView;

import com.qihoo.dr.utils.AppLog;

public class FakeBoldSpan extends CharacterStyle {
    private float strokeWidth = 0.0f;

    public FakeBoldSpan(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setStrokeWidth(strokeWidth);
        AppLog.warn("FakeBoldSpan", "updateDrawState strokeWidth = " + strokeWidth);
    }

    /**
     * The stroke is 2% of the text size: with 40 px text the stroke is 0.8 px. Null or empty input
     * is returned unchanged. On any error the original src is returned and the error is logged.
     * EXCLUSIVE_EXCLUSIVE means text later inserted at either end is not covered by the span.
     */
    public static CharSequence convertFakeBoldText(CharSequence src, TextView tv) {
        try {
            if(TextUtils.isEmpty(src)) {
                return src;
            }
            SpannableStringBuilder spBuilder = new SpannableStringBuilder();
            spBuilder.append(src);
            spBuilder.setSpan(new FakeBoldSpan(tv.getTextSize() * 0.02f), 0, src.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            src =spBuilder;
        } catch (Throwable e) {
            AppLog.warnWithTrace("FakeBoldSpan", "convertFakeBoldText", e);
        }
        return src;
    }
}
