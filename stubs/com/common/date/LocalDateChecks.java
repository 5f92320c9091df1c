/* Stand-in for the date helper package com.common.date (no registry serves it): day checks on
 * Joda-Time dates against today, in the default time zone. */
package com.common.date;

import org.joda.time.LocalDate;

public class LocalDateChecks {
    public static boolean isToday(LocalDate date) {
        return date.equals(new LocalDate());
    }

    public static boolean isYesterday(LocalDate date) {
        return date.equals(new LocalDate().minusDays(1));
    }

    public static boolean isThisYear(LocalDate date) {
        return date.getYear() == new LocalDate().getYear();
    }
}
