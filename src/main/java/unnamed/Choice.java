package unnamed;

/**
 * One pickable entry (a site) with its id and name.
 */
public class Choice {

    public long id;
    public String name;

    public final long getId() {
        return id;
    }

    public final String getName() {
        return name;
    }
}
