/*
 * Declares the getters a proxy must supply: a long id, a name and a Site list.
 */
package unnamed;

import io.realm.RealmList;

public interface ClientInterface {

  long realmGet$id();

  String realmGet$name();

  RealmList<Site> realmGet$userSites();

}
