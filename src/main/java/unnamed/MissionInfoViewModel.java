/*
 * Turns the mission feed into a feed of mission info. The server request asks for mission info to
 * be included, and the local posts query keeps only posts that have it, so the stored and the
 * fetched data match.
 */
package unnamed;

import android.app.Application;

import java.util.List;
import io.realm.RealmQuery;

public class MissionInfoViewModel extends MissionViewModel {

    public MissionInfoViewModel(Application application, Long filterUserId, Long ownId) {
        super(application, filterUserId, ownId);
    }

    @Override
    protected final FeedRequest buildRequest(List<Long> siteIds) {
        // The parent fills in the site ids and the user id first; this override only sets the
        // flag.
        FeedRequest request = super.buildRequest(siteIds);
        request.includeMissionInfo = true;
        return request;
    }

    @Override
    protected final RealmQuery<Post> decoratePostsQuery(RealmQuery<Post> query) {
        // Adds isNotNull on missionInfo on top of the parent's user filter.
        return super.decoratePostsQuery(query)
                .isNotNull("missionInfo");
    }
}
