package unnamed;

/** The post a notification is about. */
public final class PostReference {

    public final long id;

    public PostReference(long id) {
        this.id = id;
    }
}
