package unnamed;

/** The mission a notification is about. */
public final class MissionReference {

    public final long id;

    public MissionReference(long id) {
        this.id = id;
    }
}
