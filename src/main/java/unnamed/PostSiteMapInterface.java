package unnamed;

/**
 * The accessors copy() and update() call on a source object, which may be unmanaged.
 */
public interface PostSiteMapInterface {
    long realmGet$postId();
    Post realmGet$post();
    Site realmGet$site();
}
