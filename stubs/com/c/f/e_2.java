/* Stand-in for the calendar widget library (NCalendar-like, shipped renamed as com.c.*; no registry
 * serves it): the listener types and states the local driving track calendar uses. */
package com.c.f;

/** The calendar switched between month and week view. */
public interface e_2 {
    void a(com.c.d.b_2 calendarState);
}
