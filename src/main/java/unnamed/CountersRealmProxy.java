package unnamed;

import java.util.Map;
import java.util.Set;

import io.realm.ImportFlag;
import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.internal.RealmObjectProxy;

/**
 * The store keeps Counters objects without a proxy; this hands the proxies' linked Counters to it.
 */
public final class CountersRealmProxy {

    /** The store has no column info for Counters; the proxies' cast of its null passes. */
    public abstract static class CountersColumnInfo extends io.realm.internal.ColumnInfo {
        private CountersColumnInfo() {
            super(0);
        }
    }

    private CountersRealmProxy() {
    }

    public static Counters copyOrUpdate(Realm realm, CountersColumnInfo columnInfo, Counters object, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        return realm.copyOrUpdate(object, update, cache);
    }
}
