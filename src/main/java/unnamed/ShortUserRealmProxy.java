package unnamed;

import java.util.Map;
import java.util.Set;

import io.realm.ImportFlag;
import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.internal.RealmObjectProxy;

/**
 * The store keeps ChannelMessage objects without a proxy; this hands the proxies' linked ChannelMessage to it.
 */
public final class ShortUserRealmProxy {

    /** The store has no column info for ChannelMessage; the proxies' cast of its null passes. */
    public abstract static class ShortUserColumnInfo extends io.realm.internal.ColumnInfo {
        private ShortUserColumnInfo() {
            super(0);
        }
    }

    private ShortUserRealmProxy() {
    }

    public static ChannelMessage copyOrUpdate(Realm realm, ShortUserColumnInfo columnInfo, ChannelMessage object, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        return realm.copyOrUpdate(object, update, cache);
    }
}
