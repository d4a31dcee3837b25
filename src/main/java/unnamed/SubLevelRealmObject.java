/*
 * Holds one site's stored leaderboard, a primary-key id and its list of users, which SubLevelDao
 * reads into a LeaderboardEntry.
 */
package unnamed;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The stored leaderboard of one site.
 */
public class SubLevelRealmObject extends RealmObject {

    /**
     * The primary key lets copyToRealmOrUpdate overwrite a board with the same id.
     */
    @PrimaryKey
    private long id;

    private RealmList<ChannelMessage> users = new RealmList<>();

    /**
     * Returns this so the id can be set in a chain.
     */
    public SubLevelRealmObject id(long id) {
        this.id = id;
        return this;
    }

    public long getId() {
        return id;
    }

    public RealmList<ChannelMessage> getUsers() {
        return users;
    }
}
