package unnamed;

/** A notification row about a post. */
public interface PostNotification {

    /** Null when the post is unknown. */
    PostReference getPost();
}
