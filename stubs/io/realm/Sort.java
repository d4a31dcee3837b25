// In-memory stand-in for Realm: sort direction of queries and results.
package io.realm;

public enum Sort {
    ASCENDING, DESCENDING
}
