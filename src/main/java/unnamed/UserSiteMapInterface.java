package unnamed;

import io.realm.RealmList;

/**
 * The accessors copy() and update() read from a source object, whether it is managed or not.
 */
public interface UserSiteMapInterface {
    long realmGet$userId();
    User realmGet$user();
    RealmList<Site> realmGet$sites();
}
