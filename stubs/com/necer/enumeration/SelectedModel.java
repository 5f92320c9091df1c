/* Stand-in for necer's NCalendar calendar widget (the app's build of it, shipped renamed; no registry
 * serves it): the listener types and states the local driving track calendar uses. */
package com.necer.enumeration;

/** Selection mode. */
public enum SelectedModel {
    SINGLE_UNSELECTED
}
