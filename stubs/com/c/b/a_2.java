/* Stand-in for the calendar widget library (NCalendar-like, shipped renamed as com.c.*; no registry
 * serves it): the listener types and states the local driving track calendar uses. */
package com.c.b;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Base of the month and week calendar views. */
public class a_2 extends FrameLayout {
    public a_2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
