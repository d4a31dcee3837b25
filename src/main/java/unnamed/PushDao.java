/*
 * Reads and writes the stored push settings. Each write opens and commits its own transaction, so
 * none of them may be called while a Realm transaction is already open.
 */
package unnamed;

import java.util.List;

import io.realm.Realm;
import io.realm.RealmQuery;

/**
 * The stored Push rows, one per name.
 */
public class PushDao {

    private final Realm realm;

    public PushDao(Realm realm) {
        this.realm = realm;
    }

    public RealmQuery<Push> query() {
        return realm.where(Push.class);
    }

    public List<Push> findAll() {
        return query().findAll();
    }

    /** The stored rows become exactly these. */
    public void replaceAll(List<Push> items) {
        realm.beginTransaction();
        // The delete and the insert share one transaction, so the rows are replaced together. A
        // null list leaves no rows.
        query().findAll().deleteAllFromRealm();
        if (items != null) {
            realm.insertOrUpdate(items);
        }
        realm.commitTransaction();
    }

    public void insertOrUpdate(Push item) {
        realm.beginTransaction();
        // A row with the same name is replaced.
        realm.insertOrUpdate(item);
        realm.commitTransaction();
    }
}
