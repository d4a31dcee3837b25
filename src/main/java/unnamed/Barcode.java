package unnamed;

/**
 * A barcode found in a frame.
 */
public final class Barcode {
    public String rawValue;
}
