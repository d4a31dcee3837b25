/*
 * Formats a count below 1000 as it is, below a million as thousands, and otherwise as millions.
 * Larger counts get one decimal, and a trailing .0 is dropped.
 */
package unnamed;

import java.util.Locale;

/**
 * Short counts for small spaces: 950, 1.2K, 3.4M.
 */
public final class CountFormatter {

    private CountFormatter() {
    }

    public static String format(long count) {
        // Math.abs keeps negatives on the same scale, so -1500 gives -1.5K.
        if (Math.abs(count) < 1000) return String.valueOf(count);
        // For example, 1234 gives 1.2 and then 1.2K, and 2000 gives 2.0, trimmed to 2K.
        if (Math.abs(count) < 1000000) return trim(String.format(Locale.ENGLISH, "%.1f", count / 1000.0)) + "K";
        return trim(String.format(Locale.ENGLISH, "%.1f", count / 1000000.0)) + "M";
    }

    private static String trim(String number) {
        return number.endsWith(".0") ? number.substring(0, number.length() - 2) : number;
    }
}
