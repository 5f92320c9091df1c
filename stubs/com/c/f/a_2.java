/* Stand-in for the calendar widget library (NCalendar-like, shipped renamed as com.c.*; no registry
 * serves it): the listener types and states the local driving track calendar uses. */
package com.c.f;

import org.joda.time.LocalDate;

/** The shown month changed. */
public interface a_2 {
    void a(com.c.b.a_2 calendarView, int year, int month, LocalDate localDate);
}
