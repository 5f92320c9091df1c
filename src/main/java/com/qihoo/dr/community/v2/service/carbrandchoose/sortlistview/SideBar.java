/*
 * Vertical letter index: draws a fixed column of index labels and turns touches into a selected
 * label. A touch down or move maps its y position to a band of the view's height. When the band
 * changes, it highlights that label, calls the letter-changed listener and shows the label in an
 * optional overlay TextView. Lifting the finger or leaving the view clears the selection, hides
 * the overlay and passes it to the touch-up listener. The selected index is the state that drawing
 * and touch handling share.
 */
package com.qihoo.dr.community.v2.service.carbrandchoose.sortlistview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.qihoo.dr.community.AppResources;

public class SideBar extends View {

    public interface OnTouchUpListener {
        void onTouchUp(TextView letterView);
    }

    private float textSize;

    /**
     * Drawing and touch mapping both split the height into LETTERS.length (29) equal bands, so
     * editing this array changes both. It is public and static, so a change affects every sidebar.
     */
    public static String[] LETTERS = {"\u2191","\u2606","A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z","#" };
    /**
     * -1 means nothing is selected; otherwise it is an index into LETTERS.
     */
    private int selectedIndex = -1;

    private OnTouchingLetterChangedListener onLetterChangedListener;
    private Paint paint = new Paint();

    private TextView textView;

    private OnTouchUpListener touchUpListener;

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, AppResources.Styleable.SideBar);
        // Only this constructor reads the size attribute. getDimension returns pixels and falls
        // back to 14 when the attribute is absent.
        textSize = ta.getDimension(AppResources.Styleable.SideBar_textsize, 14);
        ta.recycle();
    }


    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        // This is integer division: with a height of 580 each band is 20 px, and any remainder is
        // left blank at the bottom.
        int singleHeight = height / LETTERS.length;

        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(Color.parseColor("#434343"));
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setAntiAlias(true);
            paint.setTextSize(textSize);

            if (i == selectedIndex) {
                paint.setColor(Color.parseColor("#3399ff"));
                paint.setFakeBoldText(true);
            }

            float xPos = width / 2 - paint.measureText(LETTERS[i]) / 2;
            // The baseline sits at the bottom of band i, so for that height label 0 is drawn at y
            // 20 and label 28 at y 580.
            float yPos = singleHeight * i + singleHeight;
            canvas.drawText(LETTERS[i], xPos, yPos, paint);
            // The reset clears the fake-bold flag set for the selected label, which is why every
            // paint property is set again at the top of the loop.
            paint.reset();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();
        final int oldChoose = selectedIndex;
        final OnTouchingLetterChangedListener listener = onLetterChangedListener;
        // Maps the touch to a band: y 110 on a 580 px view gives 110 / 580 * 29 = 5.5, which
        // truncates to index 5, the label D.
        final int newChoose = (int) (y / getHeight() * LETTERS.length);

        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_OUTSIDE:
                setBackgroundDrawable(new ColorDrawable(0x00000000));
                selectedIndex = -1;
                if (textView != null){
                    textView.setVisibility(View.INVISIBLE);
                    if (touchUpListener != null) {
                        touchUpListener.onTouchUp(textView);
                    }
                }
                invalidate();
                break;

            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                setBackgroundResource(AppResources.Drawable2.sidebar_background);
                // Callbacks fire only when the band changes, so moving within one label doesn't
                // repeat them; indices past the end of LETTERS are ignored.
                if (oldChoose != newChoose) {
                    if (newChoose >= 0 && newChoose < LETTERS.length) {
                        if (listener != null) {
                            listener.onLetterChanged(LETTERS[newChoose]);
                        }
                        if (textView != null) {
                            textView.setText(LETTERS[newChoose]);
                            textView.setVisibility(View.VISIBLE);
                        }
                        selectedIndex = newChoose;
                        invalidate();
                    }
                }
                break;
        }
        // Every event is consumed, including ones this switch doesn't handle.
        return true;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onLetterChangedListener) {
        this.onLetterChangedListener = onLetterChangedListener;
    }

    public void setOnTouchUpListener(OnTouchUpListener touchUpListener){
        this.touchUpListener = touchUpListener;
    }

    public interface OnTouchingLetterChangedListener {
        void onLetterChanged(String s);
    }

}
