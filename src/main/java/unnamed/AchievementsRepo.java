package unnamed;

import java.util.List;

import io.realm.Realm;
import io.realm.RealmQuery;

/**
 * The stored achievements of the own user.
 */
public final class AchievementsRepo {
    private final Realm realm;

    public AchievementsRepo(Realm realm) {
        this.realm = realm;
    }

    /**
     * Stored ones are replaced, so achievements missing from the list are dropped.
     */
    public void saveAchievements(List<Achievement> achievements) {
        realm.beginTransaction();
        realm.where(Achievement.class).findAll().deleteAllFromRealm();
        realm.copyToRealmOrUpdate(achievements);
        realm.commitTransaction();
    }

    public RealmQuery<Achievement> query() {
        return realm.where(Achievement.class);
    }
}
