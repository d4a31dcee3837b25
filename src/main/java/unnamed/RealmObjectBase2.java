/*
 * A Realm model of a client: an id, a name and a list of linked sites, each read and written
 * through a realmGet$ and realmSet$ pair. The getters implement ClientInterface; the setters exist
 * only here.
 */
package unnamed;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * A client (table "Client", proxy ClientProxy): a named owner of sites.
 */
public class RealmObjectBase2 extends RealmObject implements ClientInterface {

    private long id;
    private String name;
    private RealmList<Site> userSites;

    @Override
    public long realmGet$id() {
        return id;
    }

    public void realmSet$id(long id) {
        this.id = id;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public RealmList<Site> realmGet$userSites() {
        return userSites;
    }

    public void realmSet$userSites(RealmList<Site> userSites) {
        this.userSites = userSites;
    }
}
