/*
 * Picks the preview frame rate range from those a camera offers, as a Selector the camera
 * configuration can hold.
 */
package unnamed;

public final class FpsSelectors {
    private FpsSelectors() {
    }

    /**
     * The range with the highest maximum, then the highest minimum.
     */
    public static Selector<Iterable<FpsRange>, FpsRange> highestFps() {
        return ranges -> {
            FpsRange best = null;
            for (FpsRange range : ranges) {
                if (best == null || range.max > best.max || (range.max == best.max && range.min > best.min)) {
                    best = range;
                }
            }
            // Null when no ranges are offered.
            return best;
        };
    }
}
