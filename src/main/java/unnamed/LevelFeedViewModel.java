/*
 * Gives a leaderboard view model a cached entry and a network request for each of two scopes.
 * findLeaderboard reads the cache that matches the scope, and fetchLeaderboard builds the request
 * body that matches it. Both caches are created in postInit, so findLeaderboard relies on postInit
 * having run first.
 */
package unnamed;

import android.app.Application;
import io.reactivex.Observable;

public class LevelFeedViewModel extends LeaderboardViewModel {

    private TopLevelDao topLevelCache;
    private SubLevelDao subLevelCache;

    public LevelFeedViewModel(Application application, LeaderboardScope scope, long initialId) {
        super(application, scope, initialId);
    }

    @Override
    public final void postInit() {
        // The parent's postInit runs before the caches are built from session.
        super.postInit();
        topLevelCache = new TopLevelDao(session);
        subLevelCache = new SubLevelDao(session);
    }

    @Override
    protected final LeaderboardEntry findLeaderboard(LeaderboardScope scope, long id) {
        // A scope other than the two handled cases leaves feed null, and null is returned.
        LeaderboardEntry feed = null;
        switch (scope) {
            case TOP_LEVEL:
                feed = topLevelCache.findById(id);
                // On a cache miss, a fresh record holding only the id is inserted and returned, so
                // a later lookup for the same id finds it.
                if (feed == null) feed = topLevelCache.insert(new ScoreboardRealmObjectBase().id(id));
                break;
            case SUB_LEVEL:
                feed = subLevelCache.findById(id);
                if (feed == null) feed = subLevelCache.insert(new SubLevelRealmObject().id(id));
                break;
        }
        return feed;
    }

    @Override
    protected final Observable<ListResponse<ChannelMessage>> fetchLeaderboard(LeaderboardScope scope, long id) {
        LeaderboardService service = this.getService(LeaderboardService.class);
        // As in findLeaderboard, a scope that is not handled returns null.
        Observable<ListResponse<ChannelMessage>> apiRequest = null;
        switch (scope) {
            case TOP_LEVEL:
                ClientRequest levelRequest = new ClientRequest();
                // For the top level the id travels as the client field; for the sub level it
                // travels as the site field.
                levelRequest.client = id;
                apiRequest = service.getTopLevel(levelRequest);
                break;
            case SUB_LEVEL:
                SiteRequest siteRequest = new SiteRequest();
                siteRequest.site = id;
                apiRequest = service.getSubLevel(siteRequest);
                break;
        }
        return apiRequest;
    }
}
