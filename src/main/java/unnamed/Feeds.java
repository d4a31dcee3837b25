/*
 * Keeps the session's cached feeds as ordered RealmLists inside one stored object. Every list
 * starts out empty rather than null. Each public getter returns its list through the matching
 * realmGet$ accessor required by FeedsRealmInterface. FeedViewModel2 reads the posts feed and the
 * home missions feed, removes rows from them, and saves new rows into them.
 */
package unnamed;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The session's cached feeds, one stored object: what the home, mission and trophy lists show,
 * in order.
 */
public class Feeds extends RealmObject implements FeedsRealmInterface {

    @PrimaryKey
    private long id;
    /**
     * missionsFeed and missionsHomeFeed are separate lists, and the view model's home mission
     * lists use only missionsHomeFeed.
     */
    private RealmList<Event> missionsFeed = new RealmList<>();
    private RealmList<Event> missionsHomeFeed = new RealmList<>();
    private RealmList<Post> issuesFeed = new RealmList<>();
    private RealmList<Comment> commentsFeed = new RealmList<>();
    private RealmList<Notification> notificationsFeed = new RealmList<>();
    private RealmList<Level> trophyFeed = new RealmList<>();

    public RealmList<Event> getMissionsFeed() {
        return realmGet$missionsFeed();
    }

    public RealmList<Event> getMissionsHomeFeed() {
        return realmGet$missionsHomeFeed();
    }

    /**
     * The posts feed lives in the issuesFeed field.
     */
    public RealmList<Post> getPostsFeed() {
        return realmGet$issuesFeed();
    }

    public RealmList<Level> getTrophyFeed() {
        return realmGet$trophyFeed();
    }

    /**
     * Each realmGet$ accessor returns its field directly. The comments and notifications feeds are
     * reached only through these accessors.
     */
    @Override
    public long realmGet$id() {
        return id;
    }

    @Override
    public RealmList<Event> realmGet$missionsFeed() {
        return missionsFeed;
    }

    @Override
    public RealmList<Event> realmGet$missionsHomeFeed() {
        return missionsHomeFeed;
    }

    @Override
    public RealmList<Post> realmGet$issuesFeed() {
        return issuesFeed;
    }

    @Override
    public RealmList<Comment> realmGet$commentsFeed() {
        return commentsFeed;
    }

    @Override
    public RealmList<Notification> realmGet$notificationsFeed() {
        return notificationsFeed;
    }

    @Override
    public RealmList<Level> realmGet$trophyFeed() {
        return trophyFeed;
    }
}
