/* Stand-in for the calendar widget library (NCalendar-like, shipped renamed as com.c.*; no registry
 * serves it): the listener types and states the local driving track calendar uses. */
package com.c.d;

/** Calendar state: month or week view. */
public enum b_2 {
    MONTH, WEEK
}
