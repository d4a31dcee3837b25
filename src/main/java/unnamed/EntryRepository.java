/*
 * Reads and writes Entry rows through one Realm. Each write is one transaction that copies the
 * items in and updates stored rows that share their primary key.
 */
package unnamed;

import java.util.List;

import io.realm.Realm;
import io.realm.RealmQuery;

/**
 * The stored messages list.
 */
public final class EntryRepository {
    private final Realm realm;

    public EntryRepository(Realm realm) {
        this.realm = realm;
    }

    public void saveAll(List<Entry> items) {
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(items);
        realm.commitTransaction();
    }

    /**
     * The stored items are dropped and these kept instead.
     */
    public void replaceAll(List<Entry> items) {
        realm.beginTransaction();
        // The delete and the copy share one transaction, so the old rows and the new ones are
        // swapped in a single commit.
        realm.where(Entry.class).findAll().deleteAllFromRealm();
        realm.copyToRealmOrUpdate(items);
        realm.commitTransaction();
    }

    public RealmQuery<Entry> query() {
        return realm.where(Entry.class);
    }
}
