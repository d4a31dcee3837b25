package unnamed;

import java.util.List;

import io.realm.Realm;
import io.realm.RealmModel;

/**
 * Stored short users (and other stored rows the screens keep): save, find, delete.
 */
public class AppRepository {

    private final Realm realm;
    /** Maps the server's users to stored ones; the repository itself. */
    public final AppRepository mapper = this;

    public AppRepository(Realm realm) {
        this.realm = realm;
    }

    /** The stored user, or null. */
    public ChannelMessage findById(long id) {
        return realm.where(ChannelMessage.class).equalTo("id", id).findFirst();
    }

    public ChannelMessage findUser(long id) {
        return findById(id);
    }

    /** Adds the rows, or updates the stored ones with their primary keys. */
    public void saveAll(List<? extends RealmModel> items) {
        realm.beginTransaction();
        try {
            realm.insertOrUpdate(items);
        } finally {
            realm.commitTransaction();
        }
    }

    /** Stores the users and returns the stored ones, in order. */
    public List<ChannelMessage> mapAll(List<ChannelMessage> users) {
        realm.beginTransaction();
        try {
            return realm.copyToRealmOrUpdate(users);
        } finally {
            realm.commitTransaction();
        }
    }

    /** Deletes the stored entries of the post. */
    public void delete(long postId) {
        realm.beginTransaction();
        try {
            realm.where(Entry.class).equalTo("issueId", postId).findAll().deleteAllFromRealm();
        } finally {
            realm.commitTransaction();
        }
    }
}
