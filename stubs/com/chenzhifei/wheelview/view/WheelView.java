package com.chenzhifei.wheelview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for chenzhifei's WheelView (served by no registry): a vertical wheel of text items.
 * Dragging turns it by whole items; when the finger lifts (or setItem picks one) the listener gets
 * the item now in the middle.
 */
public class WheelView extends View {

    public interface StateValueListener {
        void onStateValue(int currIndex, String currItem);
    }

    private static final int VISIBLE_ITEMS = 5;
    private String[] data = new String[0];
    private int currIndex;
    private float downY;
    private int downIndex;
    private StateValueListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float itemHeight;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(String[] data) {
        this.data = data == null ? new String[0] : data;
        currIndex = Math.min(currIndex, Math.max(0, this.data.length - 1));
        invalidate();
    }

    /** The wheel turns round: a position past the last item counts on from the first. */
    public void setItem(int index) {
        if (index < 0 || data.length == 0) {
            return;
        }
        currIndex = index % data.length;
        invalidate();
        notifyState();
    }

    public void setStateValueListener(StateValueListener listener) {
        this.listener = listener;
    }

    private void notifyState() {
        if (listener != null && data.length > 0) {
            listener.onStateValue(currIndex, data[currIndex]);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize((int) (itemHeight * VISIBLE_ITEMS), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data.length == 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downIndex = currIndex;
                return true;
            case MotionEvent.ACTION_MOVE:
                int moved = Math.round((downY - event.getY()) / itemHeight);
                currIndex = Math.max(0, Math.min(data.length - 1, downIndex + moved));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                notifyState();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        for (int offset = -VISIBLE_ITEMS / 2; offset <= VISIBLE_ITEMS / 2; offset++) {
            int index = currIndex + offset;
            if (index < 0 || index >= data.length) {
                continue;
            }
            paint.setColor(offset == 0 ? Color.BLACK : Color.GRAY);
            float y = centerY + offset * itemHeight - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(data[index], getWidth() / 2f, y, paint);
        }
    }
}
