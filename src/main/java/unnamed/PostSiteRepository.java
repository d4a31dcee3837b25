package unnamed;

import io.realm.Realm;
import io.realm.RealmQuery;

/**
 * Stored links from posts to their sites.
 */
public class PostSiteRepository {

    private final Realm realm;

    public PostSiteRepository(Realm realm) {
        this.realm = realm;
    }

    public RealmQuery<PostSite> query() {
        return realm.where(PostSite.class);
    }

    /** Adds the link, or replaces the stored one of the same post. */
    public PostSite save(PostSite postSite) {
        realm.beginTransaction();
        try {
            return realm.copyToRealmOrUpdate(postSite);
        } finally {
            realm.commitTransaction();
        }
    }
}
