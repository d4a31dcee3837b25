package unnamed;

import io.realm.Realm;

/**
 * Stored users.
 */
public class UserDao {

    private final Realm realm;

    public UserDao(Realm realm) {
        this.realm = realm;
    }

    /** The stored user, or null. */
    public User3 findById(long id) {
        return realm.where(User3.class).equalTo("id", id).findFirst();
    }

    public User3 getById(long id) {
        return findById(id);
    }

    public User3 findUser(long id) {
        return findById(id);
    }

    /** Adds the user, or updates the stored one with its id; returns the stored user. */
    public User3 save(User3 user) {
        realm.beginTransaction();
        try {
            return realm.copyToRealmOrUpdate(user);
        } finally {
            realm.commitTransaction();
        }
    }
}
