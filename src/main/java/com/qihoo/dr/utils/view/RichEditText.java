/*
 * EditText that turns HTML into spans. Each image gets a click span that reports its position, and
 * each link is replaced with RichText.CallableURLSpan so a URL listener can intercept taps.
 * setRichText parses a string and replaces the whole text. insertSpanned splices ready-made spans
 * over the current selection. parseRichData builds a RichTextData bundle with the link spans
 * exposed, so callers can insert it later. No image is fetched here, and the movement method is
 * reset after each text change so taps reach the spans.
 */
package com.qihoo.dr.utils.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.qihoo.dr.utils.AppLog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class RichEditText extends EditText {

    private static Pattern imgPattern = Pattern.compile("\\<img(.*?)\\>");
    private static Pattern srcPattern = Pattern.compile("src=\"(.*?)\"");

    private RichText.OnImageClickListener imageClickListener;
    private RichText.OnUrlClickListener urlClickListener;

    private int imageWidth = 88;        //默认图片尺寸
    private int imageHeight = 88;

    public RichEditText(Context context) {
        super(context);
    }

    public RichEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RichEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Null input is treated as empty text. builder is the same object as spanned when fromHtml
     * returns a SpannableStringBuilder, so the span edits below show up in the returned spanned.
     */
    public Spanned parseHtml(String source) {
        if (source == null) {
            source = "";
        }
        Spanned spanned = Html.fromHtml(source, imageGetter, null);
        final SpannableStringBuilder builder = (spanned instanceof SpannableStringBuilder) ?
                (SpannableStringBuilder) spanned :
                new SpannableStringBuilder(spanned);

        // The sources list is shared by every click span and is complete by the time any click
        // fires. Example: tapping the second image reports the full list with index 1.
        final ImageSpan[] imageSpans = builder.getSpans(0, builder.length(), ImageSpan.class);
        final List<String> sources = new ArrayList<>();
        for (int k = 0, l = imageSpans.length; k < l; k++) {
            final ImageSpan span = imageSpans[k];
            String src = span.getSource();
            final int start = builder.getSpanStart(span);
            final int end = builder.getSpanEnd(span);
            sources.add (src);
            final int index = k;

            ClickableSpan clickSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (imageClickListener != null) {
                        imageClickListener.onImageClick(sources, index);
                    }
                }
            };

            // Any clickable spans already covering the image range are removed, so only the new
            // handler fires.
            ClickableSpan[] spans = builder.getSpans(start, end, ClickableSpan.class);
            if (spans == null || spans.length == 0) {
            } else {
                for (ClickableSpan s : spans) {
                    builder.removeSpan(s);
                }
            }

            // Exclusive flags keep text typed at either edge from joining the span.
            builder.setSpan(clickSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        final URLSpan[] urlSpans = builder.getSpans(0, builder.length(), URLSpan.class);
        int urlCount = urlSpans == null ? 0 : urlSpans.length;
        for (int k = 0; k < urlCount; k++) {
            URLSpan urlSpan = urlSpans[k];
            //必须把默认的移除后设置自己的
            int start = builder.getSpanStart(urlSpan);
            int end = builder.getSpanEnd(urlSpan);
            builder.removeSpan(urlSpan);
            // Each span keeps the listener set at parse time; setting a new listener later leaves
            // existing spans unchanged.
            ClickableSpan span = new RichText.CallableURLSpan(urlSpan.getURL(), this.urlClickListener);
            builder.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spanned;
    }

    public void setRichText(String source) {
        Spanned spanned = parseHtml(source);
        super.setText(spanned);
        //设置后才能点击
        this.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 将富文本插入到当前位置
     */
    public void insertSpanned(Spanned spanned) {
        try {
            // Selection bounds may come reversed after a backward drag, hence min and max.
            int start = Math.min(this.getSelectionStart(), this.getSelectionEnd());
            int end = Math.max(this.getSelectionStart(), this.getSelectionEnd());
            // A negative bound means there is no selection; the content is then appended at the
            // end of the text.
            if (start < 0 || end < 0) {
                start = getEditableText().toString().length();
                end = start;
            }
            AppLog.warn("RichEditText", "insertSpannedAtSelection start = " + start + " end = " + end);
            // Replaces the selected range. Example: selection 3 to 7 loses those four characters
            // and receives the spanned text at offset 3.
            getEditableText().replace(start, end, spanned);
            //不然点击事件不生效
            this.setMovementMethod(LinkMovementMethod.getInstance());

        } catch (Throwable e) {
            // Any failure is only logged, so the caller gets no signal that the insert did not
            // happen.
            AppLog.warnWithTrace("RichEditText", "insertSpannedAtSelection", e);
        }
    }

    /**
     * Returns null for null or empty input. Unlike parseHtml, it leaves image spans untouched and
     * records each rewritten link in urlSpans, in span order, with its creation time stored in
     * clickTime.
     */
    public RichTextData parseRichData(String source) {
        if (TextUtils.isEmpty(source)) {
            return null;
        }
        RichTextData data = new RichTextData();
        data.spanned = Html.fromHtml(source, imageGetter, null);
        data.builder = (data.spanned instanceof SpannableStringBuilder) ?
                (SpannableStringBuilder) data.spanned :
                new SpannableStringBuilder(data.spanned);
        final SpannableStringBuilder builder = data.builder;

        final URLSpan[] urlSpans = builder.getSpans(0, data.builder.length(), URLSpan.class);
        if (urlSpans != null) {
            // One slot per link found, filled in the same order by the loop below.
            data.urlSpans = new RichText.CallableURLSpan[urlSpans.length];
        }
        int urlCount = urlSpans == null ? 0 : urlSpans.length;
        for (int k = 0; k < urlCount; k++) {
            URLSpan urlSpan = urlSpans[k];
            //必须把默认的移除后设置自己的
            int start = data.builder.getSpanStart(urlSpan);
            int end = data.builder.getSpanEnd(urlSpan);
            data.builder.removeSpan(urlSpan);
            RichText.CallableURLSpan span = new RichText.CallableURLSpan(urlSpan.getURL(), this.urlClickListener);
            span.clickTime = System.currentTimeMillis();
            data.urlSpans[k] = span;
            data.builder.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return data;
    }

    public void setOnURLClickListener(RichText.OnUrlClickListener listener) {
        this.urlClickListener = listener;
    }

    /**
     * Exceptions thrown while the framework handles the touch, including link clicks sent by the
     * movement method, are logged and reported as unhandled instead of propagating.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            return super.onTouchEvent(event);
        } catch (Throwable th) {
            AppLog.warnWithTrace("RichEditText", "onTouchEvent", th);
            return false;
        }
    }

    // Images are not loaded inside the editor
    private Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            return null;
        }
    };

    /**
     * Result of parseRichData; spanned and builder refer to the same object whenever fromHtml
     * returned a SpannableStringBuilder.
     */
    public static class RichTextData {
        public Spanned spanned;
        public SpannableStringBuilder builder;
        public RichText.CallableURLSpan[] urlSpans;
    }
}
