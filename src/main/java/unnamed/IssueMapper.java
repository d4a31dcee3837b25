package unnamed;

import io.realm.Realm;
import io.realm.RealmQuery;

/**
 * Stored posts.
 */
public class IssueMapper {

    private final Realm realm;

    public IssueMapper(Realm realm) {
        this.realm = realm;
    }

    public RealmQuery<Post> where() {
        return realm.where(Post.class);
    }

    /** The stored post, or null. */
    public Post findById(long id) {
        return where().equalTo("id", id).findFirst();
    }

    /** Adds the post, or updates the stored one with its id; returns the stored post. */
    public Post save(Post post) {
        realm.beginTransaction();
        try {
            return realm.copyToRealmOrUpdate(post);
        } finally {
            realm.commitTransaction();
        }
    }

    public void delete(long id) {
        realm.beginTransaction();
        try {
            where().equalTo("id", id).findAll().deleteAllFromRealm();
        } finally {
            realm.commitTransaction();
        }
    }

    public void remove(long id) {
        delete(id);
    }
}
