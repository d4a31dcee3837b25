package unnamed;

import java.util.Map;
import java.util.Set;

import io.realm.ImportFlag;
import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.internal.RealmObjectProxy;

/**
 * The store keeps Post objects without a proxy; this hands the proxies' linked Post to it.
 */
public final class PostCopier {

    /** The store has no column info for Post; the proxies' cast of its null passes. */
    public abstract static class PostColumnInfo extends io.realm.internal.ColumnInfo {
        private PostColumnInfo() {
            super(0);
        }
    }

    private PostCopier() {
    }

    public static Post copyOrUpdate(Realm realm, PostColumnInfo columnInfo, Post object, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        return realm.copyOrUpdate(object, update, cache);
    }
}
