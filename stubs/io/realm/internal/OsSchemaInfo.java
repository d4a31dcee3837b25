// In-memory stand-in for Realm: the tables' column lists, by table name.
package io.realm.internal;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the table schemas in a plain map by class name, with no native object behind it.
 */
public class OsSchemaInfo {

    private final Map<String, OsObjectSchemaInfo> byName = new HashMap<>();

    public OsSchemaInfo(Collection<OsObjectSchemaInfo> objectSchemaInfoList) {
        for (OsObjectSchemaInfo info : objectSchemaInfoList) {
            byName.put(info.getClassName(), info);
        }
    }

    public OsObjectSchemaInfo getObjectSchemaInfo(String className) {
        return byName.get(className);
    }
}
