/*
 * Writes sites into the given Realm, each save in its own transaction, and reads the stored
 * organisations back.
 */
package unnamed;

import java.util.List;

import io.realm.Realm;

/**
 * Stored sites and their organisations.
 */
public class SiteRepository {

    public final Realm realm;

    public SiteRepository(Realm realm) {
        this.realm = realm;
    }

    public Site save(Site site) {
        // The commit sits in finally, so a copy that throws still closes the transaction instead
        // of leaving it open.
        realm.beginTransaction();
        try {
            return realm.copyToRealmOrUpdate(site);
        } finally {
            realm.commitTransaction();
        }
    }

    public List<Site> saveAll(List<Site> sites) {
        realm.beginTransaction();
        try {
            // Copies the whole list in one transaction and returns the managed copies.
            return realm.copyToRealmOrUpdate(sites);
        } finally {
            realm.commitTransaction();
        }
    }

    /** The stored organisations. */
    public List<Organisation> findAll() {
        return realm.where(Organisation.class).findAll();
    }
}
