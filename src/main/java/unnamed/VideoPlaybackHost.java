package unnamed;

/**
 * A screen that hosts video pages.
 */
public interface VideoPlaybackHost {
}
