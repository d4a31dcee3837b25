/*
 * Saves and queries InboxItem rows in the Realm given to the constructor. Each write opens and
 * commits its own transaction on that instance, so calls must come from the thread that owns the
 * Realm.
 */
package unnamed;

import java.util.List;

import io.realm.Realm;
import io.realm.RealmQuery;

/**
 * The stored activity inbox.
 */
public final class InboxRepository {
    private final Realm realm;

    public InboxRepository(Realm realm) {
        this.realm = realm;
    }

    public void saveAll(List<InboxItem> items) {
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(items);
        realm.commitTransaction();
    }

    /**
     * The stored items are dropped and these kept instead.
     */
    public void replaceAll(List<InboxItem> items) {
        realm.beginTransaction();
        // Deleting in the same transaction as the insert means Realm observers are only notified
        // at commit, so they never see an empty table between the steps.
        realm.where(InboxItem.class).findAll().deleteAllFromRealm();
        realm.copyToRealmOrUpdate(items);
        realm.commitTransaction();
    }

    public RealmQuery<InboxItem> query() {
        return realm.where(InboxItem.class);
    }
}
