package unnamed;

import android.content.Context;
import android.util.SparseArray;

/**
 * Finds barcodes in frames. No barcode decoder is available to the app, so it finds none; the
 * barcode mode that uses it is not reachable from any screen.
 */
public final class BarcodeDetector {

    /**
     * The trailing byte is unused.
     */
    public BarcodeDetector(DetectorConfig config, byte unused) {
    }

    public SparseArray<Barcode> detect(ImageFrame frame) {
        return new SparseArray<>();
    }

    public static final class Options {
        /**
         * Bit mask of the formats to look for.
         */
        public int barcodeFormats;
    }

    public static final class Builder {
        public final Context context;
        public final Options options = new Options();

        public Builder(Context context) {
            this.context = context;
        }
    }
}
