/* Stand-in for necer's NCalendar calendar widget (the app's build of it, shipped renamed; no registry
 * serves it): the listener types and states the local driving track calendar uses. */
package com.necer.listener;

import com.necer.calendar.BaseCalendar;

import org.joda.time.LocalDate;

/** The shown month changed. */
public interface OnCalendarChangedListener {
    void onCalendarChange(BaseCalendar calendarView, int year, int month, LocalDate localDate);
}
