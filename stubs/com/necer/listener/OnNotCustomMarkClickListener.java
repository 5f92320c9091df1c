/* Stand-in for necer's NCalendar calendar widget (the app's build of it, shipped renamed; no registry
 * serves it): the listener types and states the local driving track calendar uses. This listener is
 * not in the published library; it is named by its use. */
package com.necer.listener;

import org.joda.time.LocalDate;

/** Tap on a date that carries no custom mark. */
public interface OnNotCustomMarkClickListener {
    void onNotCustomMarkClick(LocalDate localDate);
}
