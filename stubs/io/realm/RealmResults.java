// In-memory stand-in for Realm: the live result of a query.
package io.realm;

import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

public class RealmResults<E> extends AbstractList<E> {

    private final Supplier<List<E>> source;
    private final Predicate<Object> filter;
    private final Comparator<Object> order;
    private List<E> snapshot;
    private long snapshotVersion;

    RealmResults(Supplier<List<E>> source, Predicate<Object> filter, Comparator<Object> order) {
        this.source = source;
        this.filter = filter;
        this.order = order;
    }

    /** The matching objects as of the store's current version; a new list once anything changed. */
    private synchronized List<E> rows() {
        long version = Table.version();
        if (snapshot == null || version != snapshotVersion) {
            List<E> rows = new ArrayList<>();
            for (E item : source.get()) {
                if (filter.test(item)) {
                    rows.add(item);
                }
            }
            if (order != null) {
                rows.sort(order);
            }
            snapshot = Collections.unmodifiableList(rows);
            snapshotVersion = version;
        }
        return snapshot;
    }

    @Override
    public E get(int location) {
        return rows().get(location);
    }

    @Override
    public int size() {
        return rows().size();
    }

    /** Iterates the rows as they were when it began, whatever the loop deletes. */
    @Override
    public Iterator<E> iterator() {
        return rows().iterator();
    }

    public E first(E defaultValue) {
        List<E> rows = rows();
        return rows.isEmpty() ? defaultValue : rows.get(0);
    }

    public RealmResults<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        return new RealmResults<>(source, filter, RealmQuery.comparator(fieldName, sortOrder));
    }

    public RealmResults<E> sort(String fieldName1, Sort sortOrder1, String fieldName2, Sort sortOrder2) {
        return new RealmResults<>(source, filter, RealmQuery.comparator(fieldName1, sortOrder1).thenComparing(RealmQuery.comparator(fieldName2, sortOrder2)));
    }

    public RealmQuery<E> where() {
        return new RealmQuery<>(() -> new ArrayList<>(rows()));
    }

    /**
     * This stub deletes without checking for a write transaction and returns true even when there
     * was nothing to delete, unlike Realm, which returns false for empty results and throws
     * IllegalStateException outside a write transaction.
     */
    public boolean deleteAllFromRealm() {
        for (E item : rows()) {
            Row row = ((RealmObjectProxy) item).realmGet$proxyState().row;
            row.getTable().deleteRow(row.getIndex());
        }
        return true;
    }
}
