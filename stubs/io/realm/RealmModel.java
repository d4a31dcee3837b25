// In-memory stand-in for Realm: marker for classes the store keeps.
package io.realm;

public interface RealmModel {
}
