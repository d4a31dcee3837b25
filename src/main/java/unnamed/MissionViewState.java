package unnamed;

/**
 * A mission with the name of its site as title (null when the site is not known).
 */
public final class MissionViewState extends EventViewState {

    public String title;
}
