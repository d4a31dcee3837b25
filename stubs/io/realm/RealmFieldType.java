// In-memory stand-in for Realm: the column types the hand-kept proxies declare.
package io.realm;

public enum RealmFieldType {
    INTEGER, STRING, DATE, OBJECT, LIST
}
