/*
 * The fixed pair of context and options that a BarcodeDetector is built from; both fields are
 * package-private and set once.
 */
package unnamed;

import android.content.Context;

/**
 * What a BarcodeDetector is built with.
 */
public final class DetectorConfig {
    final Context context;
    final BarcodeDetector.Options options;

    public DetectorConfig(Context context, BarcodeDetector.Options options) {
        this.context = context;
        this.options = options;
    }
}
