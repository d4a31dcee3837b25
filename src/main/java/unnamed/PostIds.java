package unnamed;

/**
 * The id under which a post is sent to the server.
 */
public final class PostIds {

    public enum Kind {
        DEFAULT
    }

    private PostIds() {
    }

    public static long idOf(Post post, Kind kind) {
        return post.getId();
    }
}
