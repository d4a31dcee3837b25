/*
 * Ties feed queries to sites through mapper lookups. Missions are limited to those linked to the
 * user's sites, posts are limited to those linked to the given sites, and each display item is
 * labelled with its post's site name. Mappers come from getDtoService, keyed by entity class. The
 * narrowing adds an in filter on id to queries passed in by the caller.
 */
package unnamed;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;
import io.realm.RealmQuery;

public class MissionSubjectLoader extends FeedViewModel2 {

    public MissionSubjectLoader(Application application, boolean isOwn, Post.Status statusFilter, Long filterUserId) {
        super(application, isOwn, statusFilter, filterUserId);
    }

    /**
     * This is package-private and is called by MissionViewModel. It passes true and null as the
     * parent's third and fourth arguments.
     */
    MissionSubjectLoader(Application application, Object ownId, Long filterUserId) {
        super(application, ownId, true, null, filterUserId);
    }

    @Override
    protected final void loadMissionsStatus(RealmQuery<Event> activeMissionsQuery, RealmQuery<Event> missionsQuery, User user) {
        EventSiteMapper missionSiteMapper = getDtoService(Event.class);
        UserSiteMapper userSiteMapper = getDtoService(User3.class);
        // Follows a chain of lookups: the user id gives site ids, the site ids give MissionSite
        // rows, and each row gives a mission id.
        List<MissionSite> missionSites = missionSiteMapper.findBySiteIds(userSiteMapper.findSiteIdsByUserId(user.getId()));
        List<Long> missionIds = new ArrayList<>();
        for (MissionSite missionSite : missionSites) {
            missionIds.add(missionSite.getMissionId());
        }
        Long[] ids = missionIds.toArray(new Long[]{});
        // activeMissionsQuery only gets the filter added, while missionsQuery is also run here
        // with findAll.
        activeMissionsQuery.in("id", ids);
        missionsQuery.in("id", ids).findAll();
    }

    @Override
    protected final void applySiteFilter(RealmQuery<Post> query, List<Long> siteIds) {
        PostSiteMapper postSiteMapper = getDtoService(Post.class);
        // Any post whose id the mapper does not return for these sites drops out of the query.
        Long[] postIds = postSiteMapper.findPostIdsBySiteIds(siteIds.toArray(new Long[]{}));
        query.in("id", postIds);
    }

    @Override
    protected final DisplayItem toPostItem(Post post) {
        PostSiteMapper postSiteMapper = getDtoService(Post.class);
        Site site = postSiteMapper.findSiteByPostId(post.getId());
        DisplayItemBuilder itemBuilder = new DisplayItemBuilder();
        // A post without a site is still built, but it gets no subject name.
        if (site != null) {
            itemBuilder.subjectName = site.getName();
        }
        return itemBuilder.build(post);
    }
}
