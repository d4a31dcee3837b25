package unnamed;

/**
 * How a screen wants its toolbar shown.
 */
public interface ActivityConfig {

    int getToolbarMode();

    boolean shouldShowTitle();
}
