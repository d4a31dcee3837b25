// In-memory stand-in for Realm: copy flags handed through the proxies (none change what the stand-in does).
package io.realm;

public enum ImportFlag {
}
