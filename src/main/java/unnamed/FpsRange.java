package unnamed;

/**
 * A preview frame rate range, in frames per second times 1000 as the camera reports it.
 */
public final class FpsRange {
    public final int min;
    public final int max;

    public FpsRange(int min, int max) {
        this.min = min;
        this.max = max;
    }
}
