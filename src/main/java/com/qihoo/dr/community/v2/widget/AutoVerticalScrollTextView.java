/*
 * Cycles a TextSwitcher through the strings of a ScrollTextAdapter and renders each as HTML.
 * Messages on a Handler drive the loop. startScrolling resets the position and posts the first
 * message. Each message advances the position with wrap-around and reschedules itself every 3000
 * ms while there is more than one string. Detaching removes pending messages, and reattaching
 * restarts from the first string.
 */
package com.qihoo.dr.community.v2.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

public class AutoVerticalScrollTextView extends TextSwitcher
        implements ViewSwitcher.ViewFactory {

    private ScrollTextAdapter adapter ;
    /**
     * The no-argument Handler uses the constructing thread's looper, so the view must be created
     * on the UI thread.
     */
    private Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // With three strings the positions run 0, 1, 2, 0, and so on; one string is shown once
            // without rescheduling, and a null or empty adapter shows nothing.
            if (adapter != null && adapter.getCount() > 0) {
                currentPosition = currentPosition + 1;
                if (currentPosition >= adapter.getCount()) {
                    currentPosition = 0;
                }
                setText(adapter.getText(currentPosition));
                if (adapter.getCount() > 1) {
                    sendEmptyMessageDelayed(0, 3000);
                }
            }
        }
    };

    private int currentPosition;
    private Context context;

    public AutoVerticalScrollTextView(Context context) {
        this(context, null);
    }

    public AutoVerticalScrollTextView(Context context, AttributeSet attributes) {
        super(context, attributes);
        this.context = context;
        init();
    }

    private void init() {
        setFactory(this);
    }

    /**
     * The switcher calls this for each child it alternates between. The second setGravity replaces
     * the first, leaving vertical centering with the default start alignment.
     */
    @Override
    public View makeView() {
        TextView t = new TextView(context);
        t.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        t.setGravity(Gravity.LEFT);
        t.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        t.setSingleLine(true);
        t.setGravity(Gravity.CENTER_VERTICAL);
        t.setEllipsize(TextUtils.TruncateAt.END);
        t.setTextColor(0xff2f2f2f);

        return t;
    }

    /**
     * Every non-null text, including adapter strings, is parsed as HTML, so tags format the text
     * and entities are decoded.
     */
    @Override
    public void setText(CharSequence text) {
        if (text != null) {
            super.setText(Html.fromHtml(text.toString()));
        } else {
            super.setText(text);
        }
    }

    public ScrollTextAdapter getAdapter() {
        return adapter;
    }

    /**
     * Starts scrolling even before attach. If a message is already pending, the new adapter's text
     * appears at the next tick, counting from the current position.
     */
    public void setAdapter(ScrollTextAdapter adapter) {
        this.adapter = adapter;

        startScrolling();
    }

    /**
     * Does nothing while a message is pending, so repeated calls don't start a second loop or
     * reset the position. Otherwise -1 makes the first message show position 0.
     */
    public void startScrolling() {
        if (!scrollHandler.hasMessages(0)) {
            this.currentPosition = -1;
            scrollHandler.sendEmptyMessage(0);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (adapter != null) {
            startScrolling();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the loop so no text is set on a detached view and the message queue no longer
        // references it.
        scrollHandler.removeMessages(0);
        super.onDetachedFromWindow();
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public interface ScrollTextAdapter {

        int getCount();

        String getText(int position);
    }
}
