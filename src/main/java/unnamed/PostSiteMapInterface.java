/*
 * Accessor contract for the postId key and the post and site links of a stored PostSiteMap object.
 */
package unnamed;

public interface PostSiteMapInterface {
    long realmGet$postId();
    Post realmGet$post();
    Site realmGet$site();
    void realmSet$postId(long postId);
    void realmSet$post(Post post);
    void realmSet$site(Site site);
}
