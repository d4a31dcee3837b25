// In-memory stand-in for Realm: what every stored object answers, proxy or not.
package io.realm.internal;

import io.realm.ProxyState;
import io.realm.RealmModel;

public interface RealmObjectProxy extends RealmModel {

    void realm$injectObjectContext();

    ProxyState<?> realmGet$proxyState();
}
