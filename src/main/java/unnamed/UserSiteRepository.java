package unnamed;

import io.realm.Realm;
import io.realm.RealmQuery;

/**
 * Stored links from users to their sites.
 */
public class UserSiteRepository {

    private final Realm realm;

    public UserSiteRepository(Realm realm) {
        this.realm = realm;
    }

    public RealmQuery<UserSiteMap> query() {
        return realm.where(UserSiteMap.class);
    }

    /** Adds the map, or replaces the stored one of the same user. */
    public UserSiteMap save(UserSiteMap userSiteMap) {
        realm.beginTransaction();
        try {
            return realm.copyToRealmOrUpdate(userSiteMap);
        } finally {
            realm.commitTransaction();
        }
    }
}
