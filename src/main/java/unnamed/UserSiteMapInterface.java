/*
 * Accessor contract for the userId key, the user link and the sites link list of a stored
 * UserSiteMap.
 */
package unnamed;

import io.realm.RealmList;

public interface UserSiteMapInterface {
    long realmGet$userId();
    User3 realmGet$user();
    RealmList<Site> realmGet$sites();
    void realmSet$userId(long userId);
    void realmSet$user(User3 user);
    void realmSet$sites(RealmList<Site> sites);
}
