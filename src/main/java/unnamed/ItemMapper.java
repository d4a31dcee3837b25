package unnamed;

import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;

/**
 * A post's entries (comments): the server's entries are kept as they come.
 */
public class ItemMapper {

    private final Realm realm;

    public ItemMapper(Realm realm) {
        this.realm = realm;
    }

    public List<Entry> mapAll(List<Entry> entries) {
        return new ArrayList<>(entries);
    }

    /** The stored entry, or null. */
    public Entry findItem(long id) {
        return realm.where(Entry.class).equalTo("id", id).findFirst();
    }

    public Comment findById(long id) {
        return findItem(id);
    }

    public void remove(long id) {
        realm.beginTransaction();
        try {
            realm.where(Entry.class).equalTo("id", id).findAll().deleteAllFromRealm();
        } finally {
            realm.commitTransaction();
        }
    }
}
