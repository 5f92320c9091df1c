/* Stand-in for the calendar widget library (NCalendar-like, shipped renamed as com.c.*; no registry
 * serves it): the listener types and states the local driving track calendar uses. */
package com.c.f;

import org.joda.time.LocalDate;

/** Tap on a date that carries no custom mark. */
public interface i {
    void a(LocalDate localDate);
}
