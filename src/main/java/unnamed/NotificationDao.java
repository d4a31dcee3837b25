/*
 * Reads and writes stored NotificationItem rows on one Realm: query starts a filter over them,
 * clear deletes them all, and saveAll upserts a batch by primary key.
 */
package unnamed;

import java.util.List;

import io.realm.Realm;
import io.realm.RealmQuery;

/**
 * The stored notifications.
 */
public class NotificationDao {

    private final Realm realm;

    public NotificationDao(Realm realm) {
        this.realm = realm;
    }

    public RealmQuery<NotificationItem> query() {
        return realm.where(NotificationItem.class);
    }

    public void clear() {
        // Realm allows writes only inside a transaction, so each write is bracketed by begin and
        // commit.
        realm.beginTransaction();
        query().findAll().deleteAllFromRealm();
        realm.commitTransaction();
    }

    /** Stores the items, over any stored with the same id. */
    public void saveAll(List<NotificationItem> items) {
        realm.beginTransaction();
        realm.insertOrUpdate(items);
        realm.commitTransaction();
    }
}
