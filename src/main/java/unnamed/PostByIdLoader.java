/*
 * Narrows a user profile's posts to those linked to the sites of the given user: the user id gives
 * site ids, and the site ids give post ids. The result is added as an in filter on the posts
 * query.
 */
package unnamed;

import android.app.Application;
import io.realm.RealmQuery;

public final class PostByIdLoader extends UserProfileViewModel {

    public PostByIdLoader(Application application, long postId) {
        super(application, postId);
    }

    @Override
    protected final void updatePosts(RealmQuery<Post> postsQuery, long userId) {
        UserSiteMapper userSiteMapper = getDtoService(User3.class);
        PostSiteMapper postSiteMapper = getDtoService(Post.class);
        Long[] postIds = postSiteMapper.findPostIdsBySiteIds(userSiteMapper.findSiteIdsByUserId(userId));
        postsQuery.in("id", postIds);
    }
}
