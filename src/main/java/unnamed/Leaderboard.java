package unnamed;

import io.realm.RealmList;

/**
 * A stored ranking: its users, in the store's order.
 */
public interface Leaderboard {
    RealmList<ChannelMessage> getUsers();
}
