package unnamed;

/**
 * Picks an output from an input, such as one camera setting from the ones a camera offers; null
 * when nothing fits.
 */
public interface Selector<I, O> {
    O select(I input);
}
