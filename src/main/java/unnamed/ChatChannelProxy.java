package unnamed;

import java.util.Map;
import java.util.Set;

import io.realm.ImportFlag;
import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.internal.RealmObjectProxy;

/**
 * The store keeps ChatChannel objects without a proxy; this hands the proxies' linked ChatChannel to it.
 */
public final class ChatChannelProxy {

    /** The store has no column info for ChatChannel; the proxies' cast of its null passes. */
    public abstract static class ColumnInfo extends io.realm.internal.ColumnInfo {
        private ColumnInfo() {
            super(0);
        }
    }

    private ChatChannelProxy() {
    }

    public static ChatChannel copyOrUpdate(Realm realm, ColumnInfo columnInfo, ChatChannel object, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        return realm.copyOrUpdate(object, update, cache);
    }
}
