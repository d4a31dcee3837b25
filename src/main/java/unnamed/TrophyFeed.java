package unnamed;

import io.realm.Realm;
import io.realm.RealmQuery;

/**
 * The stored trophies, kept as Level objects.
 */
public final class TrophyFeed {
    private final Realm realm;

    public TrophyFeed(Realm realm) {
        this.realm = realm;
    }

    public RealmQuery<Level> where() {
        return realm.where(Level.class);
    }
}
