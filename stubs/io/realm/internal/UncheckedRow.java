// In-memory stand-in for Realm: a row of a table, by its index.
package io.realm.internal;

import java.util.Date;

/**
 * Holds only the table and row index, with no native pointer, and reads each value from Table
 * under its lock.
 */
public class UncheckedRow implements Row {

    private final Table table;
    private final long index;

    UncheckedRow(Table table, long index) {
        this.table = table;
        this.index = index;
    }

    @Override
    public Table getTable() {
        return table;
    }

    @Override
    public long getIndex() {
        return index;
    }

    @Override
    public boolean isValid() {
        return table.isValid(index);
    }

    @Override
    public long getLong(long columnIndex) {
        Object value = table.get(columnIndex, index);
        return value == null ? 0 : (Long) value;
    }

    @Override
    public String getString(long columnIndex) {
        return (String) table.get(columnIndex, index);
    }

    @Override
    public Date getDate(long columnIndex) {
        return (Date) table.get(columnIndex, index);
    }

    @Override
    public boolean isNull(long columnIndex) {
        return table.get(columnIndex, index) == null;
    }

    @Override
    public void setNull(long columnIndex) {
        table.setNull(columnIndex, index);
    }

    @Override
    public void setString(long columnIndex, String value) {
        table.setString(columnIndex, index, value);
    }

    @Override
    public void setLong(long columnIndex, long value) {
        table.setLong(columnIndex, index, value);
    }

    @Override
    public void setDate(long columnIndex, Date date) {
        table.setDate(columnIndex, index, date);
    }

    @Override
    public OsList getModelList(long columnIndex) {
        return (OsList) table.get(columnIndex, index);
    }

    /** A link to a deleted row reads as no link. */
    @Override
    public boolean isNullLink(long columnIndex) {
        Long target = (Long) table.get(columnIndex, index);
        Table targetTable = Table.find(table.linkTarget(columnIndex));
        return target == null || targetTable == null || !targetTable.isValid(target);
    }

    @Override
    public long getLink(long columnIndex) {
        // The stored index stays after its target row is deleted, while Realm clears such links,
        // so check isNullLink first.
        return (Long) table.get(columnIndex, index);
    }

    @Override
    public void nullifyLink(long columnIndex) {
        table.setNull(columnIndex, index);
    }

    @Override
    public void setLink(long columnIndex, long value) {
        table.setLink(columnIndex, index, value);
    }
}
