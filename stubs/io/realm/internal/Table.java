// In-memory stand-in for Realm: one table of the store that lives as long as the process.
package io.realm.internal;

import io.realm.RealmFieldType;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A table either has columns (the schema of a hand-kept proxy) or keeps model objects as they
 * are, one per row. A deleted row stays as an empty slot, so row indices never move.
 */
public class Table {

    public static final long NO_MATCH = -1;

    /** Guards every table, row and list of the store. */
    public static final Object LOCK = new Object();

    private static final Map<String, Table> TABLES = new HashMap<>();
    private static long version;
    private static long deletions;

    private final String name;
    private final OsObjectSchemaInfo schema;
    private final int keyColumn;
    private final ArrayList<Object[]> rows = new ArrayList<>();
    private final Map<Object, Long> keys = new HashMap<>();

    private Table(String name, OsObjectSchemaInfo schema, boolean keyed) {
        this.name = name;
        this.schema = schema;
        int key = keyed ? 0 : -1;
        if (schema != null) {
            for (int i = 0; i < schema.properties.size(); i++) {
                if (schema.properties.get(i).primaryKey) {
                    key = i;
                }
            }
        }
        this.keyColumn = key;
    }

    /**
     * The table of this name, made on first use. schema is null for a table of plain objects;
     * keyed then tells whether they have a primary key.
     */
    public static Table get(String name, OsObjectSchemaInfo schema, boolean keyed) {
        synchronized (LOCK) {
            Table table = TABLES.get(name);
            if (table == null) {
                table = new Table(name, schema, keyed);
                TABLES.put(name, table);
            }
            return table;
        }
    }

    public static Table find(String name) {
        synchronized (LOCK) {
            return TABLES.get(name);
        }
    }

    /** Grows with every change, so cached query results know when to look again. */
    public static long version() {
        synchronized (LOCK) {
            return version;
        }
    }

    /** Grows with every deleted row. */
    public static long deletions() {
        synchronized (LOCK) {
            return deletions;
        }
    }

    public static void changed() {
        synchronized (LOCK) {
            version++;
        }
    }

    public String getName() {
        return name;
    }

    public UncheckedRow getUncheckedRow(long index) {
        return new UncheckedRow(this, index);
    }

    public long findFirstLong(long columnIndex, long value) {
        return findFirst(columnIndex, value);
    }

    public long findFirstString(long columnIndex, String value) {
        return findFirst(columnIndex, value);
    }

    public long findFirstNull(long columnIndex) {
        return findFirst(columnIndex, null);
    }

    public void setNull(long columnIndex, long rowIndex) {
        set(columnIndex, rowIndex, null);
    }

    public void setString(long columnIndex, long rowIndex, String value) {
        set(columnIndex, rowIndex, value);
    }

    public void setLong(long columnIndex, long rowIndex, long value) {
        set(columnIndex, rowIndex, value);
    }

    public void setDate(long columnIndex, long rowIndex, Date date) {
        set(columnIndex, rowIndex, date);
    }

    public void setLink(long columnIndex, long rowIndex, long value) {
        set(columnIndex, rowIndex, value);
    }

    private long findFirst(long columnIndex, Object value) {
        synchronized (LOCK) {
            if (columnIndex == keyColumn) {
                Long found = keys.get(value);
                return found == null ? NO_MATCH : found;
            }
            for (int i = 0; i < rows.size(); i++) {
                Object[] row = rows.get(i);
                if (row != null && (value == null ? row[(int) columnIndex] == null : value.equals(row[(int) columnIndex]))) {
                    return i;
                }
            }
            return NO_MATCH;
        }
    }

    public boolean isValid(long rowIndex) {
        synchronized (LOCK) {
            return rowIndex >= 0 && rowIndex < rows.size() && rows.get((int) rowIndex) != null;
        }
    }

    /** Number of row slots, deleted ones included. */
    public long size() {
        synchronized (LOCK) {
            return rows.size();
        }
    }

    public Object get(long columnIndex, long rowIndex) {
        synchronized (LOCK) {
            return rows.get((int) rowIndex)[(int) columnIndex];
        }
    }

    public void set(long columnIndex, long rowIndex, Object value) {
        synchronized (LOCK) {
            Object[] row = rows.get((int) rowIndex);
            if (columnIndex == keyColumn) {
                keys.remove(row[(int) columnIndex]);
                keys.put(value, rowIndex);
            }
            row[(int) columnIndex] = value;
            version++;
        }
    }

    /** Name of the table a link or list column points into. */
    public String linkTarget(long columnIndex) {
        return schema.properties.get((int) columnIndex).linkedClassName;
    }

    /**
     * Adds a row of a table with columns. A list column takes a List of row indices (or null
     * for an empty list).
     */
    @SuppressWarnings("unchecked")
    public long addRow(Object[] values) {
        synchronized (LOCK) {
            Object[] row = new Object[schema.properties.size()];
            for (int i = 0; i < row.length; i++) {
                Object value = i < values.length ? values[i] : null;
                if (schema.properties.get(i).type == RealmFieldType.LIST) {
                    OsList list = new OsList(schema.properties.get(i).linkedClassName);
                    if (value != null) {
                        list.replaceAll((List<Long>) value);
                    }
                    value = list;
                }
                row[i] = value;
            }
            return insert(row, keyColumn >= 0 ? row[keyColumn] : null);
        }
    }

    /** Overwrites the given columns of the row whose primary key is in values. */
    @SuppressWarnings("unchecked")
    public void updateRow(Object[] values, boolean[] given) {
        synchronized (LOCK) {
            Long rowIndex = keys.get(values[keyColumn]);
            if (rowIndex == null) {
                throw new IllegalArgumentException("No object with primary key " + values[keyColumn] + " in " + name);
            }
            Object[] row = rows.get(rowIndex.intValue());
            for (int i = 0; i < given.length; i++) {
                if (!given[i]) {
                    continue;
                }
                if (row[i] instanceof OsList) {
                    ((OsList) row[i]).replaceAll(values[i] == null ? new ArrayList<>() : (List<Long>) values[i]);
                } else {
                    row[i] = values[i];
                }
            }
            version++;
        }
    }

    /** Adds a plain object as a row of its own. */
    public long addObject(Object object, Object key) {
        synchronized (LOCK) {
            return insert(new Object[] {object}, key);
        }
    }

    public Object getObject(long rowIndex) {
        synchronized (LOCK) {
            return rows.get((int) rowIndex)[0];
        }
    }

    /** Row of the plain object with this primary key, or NO_MATCH. */
    public long findKey(Object key) {
        return findFirst(keyColumn, key);
    }

    private long insert(Object[] row, Object key) {
        if (keyColumn >= 0) {
            if (keys.containsKey(key)) {
                throw new IllegalArgumentException("Primary key value already exists in " + name + ": " + key);
            }
            keys.put(key, (long) rows.size());
        }
        rows.add(row);
        version++;
        return rows.size() - 1;
    }

    public void deleteRow(long rowIndex) {
        synchronized (LOCK) {
            Object[] row = rows.get((int) rowIndex);
            if (row == null) {
                return;
            }
            if (keyColumn >= 0) {
                keys.remove(schema == null ? keyOf(rowIndex) : row[keyColumn]);
            }
            for (Object cell : row) {
                if (cell instanceof OsList) {
                    ((OsList) cell).release();
                }
            }
            rows.set((int) rowIndex, null);
            version++;
            deletions++;
        }
    }

    private Object keyOf(long rowIndex) {
        for (Map.Entry<Object, Long> entry : keys.entrySet()) {
            if (entry.getValue() == rowIndex) {
                return entry.getKey();
            }
        }
        return null;
    }
}
