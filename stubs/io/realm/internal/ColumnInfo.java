// In-memory stand-in for Realm: base of the proxies' column-index holders.
package io.realm.internal;

public abstract class ColumnInfo {

    protected ColumnInfo(int columnCount) {
    }

    /** The column index of the property, its position in the table's schema. */
    protected final long addColumnDetails(String javaName, String internalName, OsObjectSchemaInfo objectSchemaInfo) {
        return objectSchemaInfo.indexOf(internalName);
    }

    protected abstract void copy(ColumnInfo src, ColumnInfo dst);
}
