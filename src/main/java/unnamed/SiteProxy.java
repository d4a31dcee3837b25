package unnamed;

import java.util.Map;
import java.util.Set;

import io.realm.ImportFlag;
import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.internal.RealmObjectProxy;

/**
 * The store keeps Site objects without a proxy; this hands the proxies' linked Site to it.
 */
public final class SiteProxy {

    /** The store has no column info for Site; the proxies' cast of its null passes. */
    public abstract static class SiteColumnInfo extends io.realm.internal.ColumnInfo {
        private SiteColumnInfo() {
            super(0);
        }
    }

    private SiteProxy() {
    }

    public static Site copyOrUpdate(Realm realm, SiteColumnInfo columnInfo, Site object, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        return realm.copyOrUpdate(object, update, cache);
    }
}
