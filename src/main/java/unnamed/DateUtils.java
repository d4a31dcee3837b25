/*
 * Static calendar helpers; the private constructor keeps the class from being instantiated.
 */
package unnamed;

import java.util.Calendar;

/**
 * Calendar helpers.
 */
public final class DateUtils {

    private DateUtils() {
    }

    /**
     * Changes the Calendar it is given and returns that same object; the date and time zone stay
     * as they were.
     */
    public static Calendar trimToMidnight(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}
