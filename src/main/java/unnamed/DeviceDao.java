/*
 * Reads and writes Device rows through one Realm. Each write runs in its own transaction.
 */
package unnamed;

import java.util.List;

import io.realm.Realm;
import io.realm.RealmQuery;

/**
 * The stored Device rows, one per name.
 */
public class DeviceDao {

    private final Realm realm;

    public DeviceDao(Realm realm) {
        this.realm = realm;
    }

    public RealmQuery<Device> query() {
        return realm.where(Device.class);
    }

    public List<Device> findAll() {
        return query().findAll();
    }

    /** The stored rows become exactly these. */
    public void replaceAll(List<Device> items) {
        // The delete and the insert share one transaction, so they are committed together. A null
        // list leaves the table empty.
        realm.beginTransaction();
        query().findAll().deleteAllFromRealm();
        if (items != null) {
            realm.insertOrUpdate(items);
        }
        realm.commitTransaction();
    }

    /**
     * Device's primary key is name, so this replaces any stored row with the same name.
     */
    public void insertOrUpdate(Device item) {
        realm.beginTransaction();
        realm.insertOrUpdate(item);
        realm.commitTransaction();
    }
}
