package unnamed;

import java.util.Map;
import java.util.Set;

import io.realm.ImportFlag;
import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.internal.RealmObjectProxy;

/**
 * The store keeps Level objects without a proxy; this hands the proxies' linked Level to it.
 */
public final class LevelRealmProxy {

    /** The store has no column info for Level; the proxies' cast of its null passes. */
    public abstract static class LevelColumnInfo extends io.realm.internal.ColumnInfo {
        private LevelColumnInfo() {
            super(0);
        }
    }

    private LevelRealmProxy() {
    }

    public static Level copyOrUpdate(Realm realm, LevelColumnInfo columnInfo, Level object, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        return realm.copyOrUpdate(object, update, cache);
    }
}
