/* Stand-in for necer's NCalendar calendar widget (the app's build of it, shipped renamed; no registry
 * serves it): the listener types and states the local driving track calendar uses. */
package com.necer.enumeration;

/** Calendar state: month or week view. */
public enum CalendarState {
    MONTH, WEEK
}
