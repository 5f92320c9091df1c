/* Stand-in for necer's NCalendar calendar widget (the app's build of it, shipped renamed; no registry
 * serves it): the listener types and states the local driving track calendar uses. This listener is
 * not in the published library; it is named by its use. */
package com.necer.listener;

import com.necer.calendar.BaseCalendar;

import org.joda.time.LocalDate;

/** A date was selected. */
public interface OnCalendarSelectListener {
    void onCalendarSelect(BaseCalendar calendarView, LocalDate localDate);
}
