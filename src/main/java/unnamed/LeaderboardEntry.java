package unnamed;

import io.realm.RealmList;

/**
 * The stored leaderboard of one client or one site, as its DAO found it.
 */
public final class LeaderboardEntry implements Leaderboard {
    private final RealmList<ChannelMessage> users;

    LeaderboardEntry(RealmList<ChannelMessage> users) {
        this.users = users;
    }

    @Override
    public RealmList<ChannelMessage> getUsers() {
        return users;
    }
}
