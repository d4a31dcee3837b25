package unnamed;

import java.util.Map;
import java.util.Set;

import io.realm.ImportFlag;
import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.internal.RealmObjectProxy;

/**
 * The store keeps Event objects without a proxy; this hands the proxies' linked Event to it.
 */
public final class MissionProxy {

    /** The store has no column info for Event; the proxies' cast of its null passes. */
    public abstract static class ColumnInfo extends io.realm.internal.ColumnInfo {
        private ColumnInfo() {
            super(0);
        }
    }

    private MissionProxy() {
    }

    public static Event copyOrUpdate(Realm realm, ColumnInfo columnInfo, Event object, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        return realm.copyOrUpdate(object, update, cache);
    }
}
