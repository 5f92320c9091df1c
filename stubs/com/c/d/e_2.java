/* Stand-in for the calendar widget library (NCalendar-like, shipped renamed as com.c.*; no registry
 * serves it): the listener types and states the local driving track calendar uses. */
package com.c.d;

/** Selection mode. */
public enum e_2 {
    SINGLE_UNSELECTED
}
