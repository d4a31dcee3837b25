package unnamed;

/**
 * Background of an entry's badge.
 */
public final class IndicatorStyle {
    /**
     * A colour resource.
     */
    public int colorRes;
}
