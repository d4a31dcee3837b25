/*
 * An immutable id, name and avatar URL for one winning author. Only code in this package can
 * construct one, as EventViewStateBuilder does.
 */
package unnamed;

/**
 * The author of a winning post of a mission.
 */
public final class EventWinner {

    private final long id;
    private final String name;
    private final String avatarUrl;

    EventWinner(long id, String name, String avatarUrl) {
        this.id = id;
        this.name = name;
        this.avatarUrl = avatarUrl;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }
}
