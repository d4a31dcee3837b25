// In-memory stand-in for Realm: gathers the column values of one row, then adds or overwrites it.
package io.realm.internal.objectstore;

import io.realm.ImportFlag;
import io.realm.RealmList;
import io.realm.RealmModel;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;
import io.realm.internal.UncheckedRow;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class OsObjectBuilder {

    private final Table table;
    private final Object[] values;
    private final boolean[] given;

    /**
     * The import flags are ignored in this stub, unlike Realm, whose builder reads them, for
     * example to skip setting fields whose value is unchanged.
     */
    public OsObjectBuilder(Table table, long maxColumnIndex, Set<ImportFlag> flags) {
        this.table = table;
        this.values = new Object[(int) maxColumnIndex + 1];
        this.given = new boolean[values.length];
    }

    private void put(long columnIndex, Object value) {
        values[(int) columnIndex] = value;
        given[(int) columnIndex] = true;
    }

    private static Long rowOf(RealmModel object) {
        return ((RealmObjectProxy) object).realmGet$proxyState().row.getIndex();
    }

    public void addInteger(long columnIndex, Long value) {
        put(columnIndex, value);
    }

    public void addString(long columnIndex, String value) {
        put(columnIndex, value);
    }

    public void addDate(long columnIndex, Date value) {
        put(columnIndex, value);
    }

    public void addNull(long columnIndex) {
        put(columnIndex, null);
    }

    public void addObject(long columnIndex, RealmModel value) {
        put(columnIndex, value == null ? null : rowOf(value));
    }

    public <T extends RealmModel> void addObjectList(long columnIndex, RealmList<T> list) {
        List<Long> rows = new ArrayList<>();
        for (T item : list) {
            rows.add(rowOf(item));
        }
        put(columnIndex, rows);
    }

    public UncheckedRow createNewObject() {
        return table.getUncheckedRow(table.addRow(values));
    }

    public void updateExistingObject() {
        table.updateRow(values, given);
    }
}
