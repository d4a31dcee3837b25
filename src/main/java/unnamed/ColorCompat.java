package unnamed;

import androidx.core.content.ContextCompat;

/**
 * Another name for ContextCompat (getColor).
 */
public final class ColorCompat extends ContextCompat {

    private ColorCompat() {
    }
}
