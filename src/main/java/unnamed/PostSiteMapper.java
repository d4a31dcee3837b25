/*
 * Saves a post with its site and the PostSite link between them. It also looks that link up both
 * ways: the site for a post id, and the post ids for a set of site ids.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import io.realm.Realm;
import io.realm.RealmResults;

public final class PostSiteMapper extends BaseMapper {

    private final PostSiteRepository repository;

    public PostSiteMapper(Realm database, unnamed.Config config) {
        super(database, config);
        this.repository = new PostSiteRepository(database);
    }

    @Override
    public final DtoModel create(Realm database, Object source) {
        // Throws ClassCastException for anything but an IssueSiteRequest; the helpers below use
        // the database passed in here, not the one given to the constructor.
        IssueSiteRequest request = (IssueSiteRequest) source;
        IssueMapper postMapper = new IssueMapper(database);
        SiteRepository siteRepository = new SiteRepository(database);
        PostSiteRepository postSiteRepository = new PostSiteRepository(database);

        Post post = postMapper.save(Post.newInstance(request));
        // The post and the site are saved first, so the link is built from the returned saved
        // objects.
        PostSite postSiteMap = PostSite.newInstance(post, siteRepository.save(request.site));
        postSiteRepository.save(postSiteMap);
        return post;
    }

    public final Site findSiteByPostId(long postId) {
        PostSite postSite = repository.query().equalTo("postId", postId).findFirst();
        return postSite == null ? null : postSite.getSite();
    }

    public final Long[] findPostIdsBySiteIds(Long[] ids) {
        RealmResults<PostSite> posts = repository.query().in("site.id", ids).findAll();
        Long[] postIds = new Long[0];
        if (!posts.isEmpty()) {
            List<Long> idsList = new ArrayList<>();
            // A post linked to several of the given sites appears once per link, so one post under
            // sites 3 and 5 gives its id twice.
            for (PostSite postSite : posts) {
                idsList.add(postSite.getPostId());
            }
            postIds = idsList.toArray(postIds);
        }
        return postIds;
    }

}
