/*
 * Reads and writes the stored leaderboards of whole clients through the given Realm, returning
 * each board's users in a LeaderboardEntry.
 */
package unnamed;

import io.realm.Realm;

/**
 * The stored leaderboards of whole clients.
 */
public final class TopLevelDao {
    private final Realm realm;

    public TopLevelDao(Realm realm) {
        this.realm = realm;
    }

    /**
     * The stored board of this client, or null.
     */
    public LeaderboardEntry findById(long id) {
        ScoreboardRealmObjectBase board = realm.where(ScoreboardRealmObjectBase.class).equalTo("id", id).findFirst();
        // Users are read through the store accessor realmGet$users.
        return board == null ? null : new LeaderboardEntry(board.realmGet$users());
    }

    public LeaderboardEntry insert(ScoreboardRealmObjectBase board) {
        // One transaction per insert, so it cannot be called inside an open one;
        // copyToRealmOrUpdate overwrites the board with the same id.
        realm.beginTransaction();
        ScoreboardRealmObjectBase stored = realm.copyToRealmOrUpdate(board);
        realm.commitTransaction();
        return new LeaderboardEntry(stored.realmGet$users());
    }
}
