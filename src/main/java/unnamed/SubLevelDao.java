/*
 * Reads and writes the stored leaderboards of single sites through the given Realm, wrapping each
 * stored board's user list in a LeaderboardEntry.
 */
package unnamed;

import io.realm.Realm;

/**
 * The stored leaderboards of single sites.
 */
public final class SubLevelDao {
    private final Realm realm;

    public SubLevelDao(Realm realm) {
        this.realm = realm;
    }

    /**
     * The stored board of this site, or null.
     */
    public LeaderboardEntry findById(long id) {
        SubLevelRealmObject board = realm.where(SubLevelRealmObject.class).equalTo("id", id).findFirst();
        return board == null ? null : new LeaderboardEntry(board.getUsers());
    }

    public LeaderboardEntry insert(SubLevelRealmObject board) {
        // Each insert is one transaction of its own; copyToRealmOrUpdate replaces a stored board
        // with the same primary key, and the entry is built from the stored copy.
        realm.beginTransaction();
        SubLevelRealmObject stored = realm.copyToRealmOrUpdate(board);
        realm.commitTransaction();
        return new LeaderboardEntry(stored.getUsers());
    }
}
