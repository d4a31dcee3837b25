/*
 * Formats a whole number with English digit grouping whatever the device locale, so 1234567
 * becomes 1,234,567.
 */
package unnamed;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Whole numbers with thousands separators.
 */
public final class NumberFormatter {

    private NumberFormatter() {
    }

    public static String format(long number) {
        return NumberFormat.getIntegerInstance(Locale.ENGLISH).format(number);
    }
}
