/*
 * Shows the missions feed for one user. Both the server request and the local posts query use that
 * user's id, which is taken from feedOwnerId or, when that is null, from the stored own_id
 * setting. feedOwner holds the user record for display.
 */
package unnamed;

import android.app.Application;

import java.util.List;
import io.realm.RealmQuery;

public class MissionViewModel extends MissionSubjectLoader {

    public final LiveDataValue<User3> feedOwner = new LiveDataValue<>();

    public MissionViewModel(Application application, Long filterUserId, Long ownId) {
        super(application, ownId, filterUserId);
        // The user is only looked up when an id is given; otherwise feedOwner stays unset.
        if (ownId != null) feedOwner.setValue(createUserRepository().findById(ownId));
    }

    /**
     * A null value falls back to the own_id setting. A non-null value must be a Long, or the cast
     * throws ClassCastException.
     */
    private long resolveOwnId(Object ownId) {
        return ownId == null ? getSettingsRepository().getLong("own_id") : (Long) ownId;
    }

    @Override
    protected FeedRequest buildRequest(List<Long> siteIds) {
        FeedRequest request = super.buildRequest(siteIds);
        request.userId = resolveOwnId(feedOwnerId);
        return request;
    }

    @Override
    protected final RealmQuery<Post> getPostsFeedQuery() {
        return super.getPostsFeedQuery();
    }

    @Override
    protected RealmQuery<Post> decoratePostsQuery(RealmQuery<Post> query) {
        // This does not call the parent, so it replaces the parent's decoration and only filters
        // on user.id.
        return query.equalTo("user.id", resolveOwnId(feedOwnerId));
    }

    @Override
    protected final boolean shouldShowOwn() {
        // Always false for this feed.
        return false;
    }
}
