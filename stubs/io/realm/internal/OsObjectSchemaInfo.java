// In-memory stand-in for Realm: the columns of one table, in the order the proxies count them.
package io.realm.internal;

import io.realm.RealmFieldType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OsObjectSchemaInfo {

    private static final Map<Long, OsObjectSchemaInfo> BY_PTR = new HashMap<>();
    private static long nextPtr = 1;

    public final long nativePtr;
    final String className;
    final List<Property> properties;

    static final class Property {
        final String name;
        final RealmFieldType type;
        final boolean primaryKey;
        final String linkedClassName;

        Property(String name, RealmFieldType type, boolean primaryKey, String linkedClassName) {
            this.name = name;
            this.type = type;
            this.primaryKey = primaryKey;
            this.linkedClassName = linkedClassName;
        }
    }

    private OsObjectSchemaInfo(String className, List<Property> properties) {
        this.className = className;
        this.properties = properties;
        synchronized (BY_PTR) {
            nativePtr = nextPtr++;
            BY_PTR.put(nativePtr, this);
        }
    }

    public static long nativeGetMaxColumnIndex(long nativePtr) {
        synchronized (BY_PTR) {
            return BY_PTR.get(nativePtr).properties.size() - 1;
        }
    }

    public String getClassName() {
        return className;
    }

    int indexOf(String name) {
        for (int i = 0; i < properties.size(); i++) {
            if (properties.get(i).name.equals(name)) {
                return i;
            }
        }
        throw new IllegalArgumentException("No property '" + name + "' in " + className);
    }

    public static class Builder {
        private final String className;
        private final List<Property> properties = new ArrayList<>();

        public Builder(String className, int persistedPropertyCapacity, int computedPropertyCapacity) {
            this.className = className;
        }

        /**
         * isIndexed and isRequired are ignored here, so no search index is built and a required
         * property still takes null, unlike Realm, which indexes such a column and rejects null in
         * a required one.
         */
        public Builder addPersistedProperty(String name, RealmFieldType type, boolean isPrimaryKey, boolean isIndexed, boolean isRequired) {
            properties.add(new Property(name, type, isPrimaryKey, null));
            return this;
        }

        public Builder addPersistedLinkProperty(String name, RealmFieldType type, String linkedClassName) {
            properties.add(new Property(name, type, false, linkedClassName));
            return this;
        }

        public OsObjectSchemaInfo build() {
            return new OsObjectSchemaInfo(className, properties);
        }
    }
}
