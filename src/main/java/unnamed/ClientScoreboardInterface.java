/*
 * Declares the getters a proxy must supply: a long id and a ChannelMessage list.
 */
package unnamed;

import io.realm.RealmList;

public interface ClientScoreboardInterface {

  long realmGet$id();

  RealmList<ChannelMessage> realmGet$users();

}
