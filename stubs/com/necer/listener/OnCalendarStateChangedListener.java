/* Stand-in for necer's NCalendar calendar widget (the app's build of it, shipped renamed; no registry
 * serves it): the listener types and states the local driving track calendar uses. */
package com.necer.listener;

import com.necer.enumeration.CalendarState;

/** The calendar switched between month and week view. */
public interface OnCalendarStateChangedListener {
    void onCalendarStateChange(CalendarState calendarState);
}
