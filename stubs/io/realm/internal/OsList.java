// In-memory stand-in for Realm: a list column of one row, holding row indices of its target table.
package io.realm.internal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps row indices in a Java list and numbers each list with a counter as nativePtr, not a native
 * pointer; entries whose target row was deleted disappear lazily, on the next size, read or write
 * after Table.deletions grows.
 */
public class OsList {

    private static final Map<Long, OsList> BY_PTR = new HashMap<>();
    private static long nextPtr = 1;

    public final long nativePtr;
    private final String targetTable;
    private final ArrayList<Long> rows = new ArrayList<>();
    private long purgedAt;

    OsList(String targetTable) {
        this.targetTable = targetTable;
        synchronized (Table.LOCK) {
            nativePtr = nextPtr++;
            BY_PTR.put(nativePtr, this);
        }
    }

    public static long nativeSize(long nativePtr) {
        synchronized (Table.LOCK) {
            return BY_PTR.get(nativePtr).size();
        }
    }

    public static void nativeRemoveAll(long nativePtr) {
        synchronized (Table.LOCK) {
            BY_PTR.get(nativePtr).removeAll();
        }
    }

    public long size() {
        synchronized (Table.LOCK) {
            purge();
            return rows.size();
        }
    }

    public long getRow(long pos) {
        synchronized (Table.LOCK) {
            purge();
            return rows.get((int) pos);
        }
    }

    public void setRow(long pos, long targetRowIndex) {
        synchronized (Table.LOCK) {
            purge();
            rows.set((int) pos, targetRowIndex);
            Table.changed();
        }
    }

    public void addRow(long targetRowIndex) {
        synchronized (Table.LOCK) {
            purge();
            rows.add(targetRowIndex);
            Table.changed();
        }
    }

    public void insertRow(long pos, long targetRowIndex) {
        synchronized (Table.LOCK) {
            purge();
            rows.add((int) pos, targetRowIndex);
            Table.changed();
        }
    }

    public void remove(long pos) {
        synchronized (Table.LOCK) {
            purge();
            rows.remove((int) pos);
            Table.changed();
        }
    }

    public void removeAll() {
        synchronized (Table.LOCK) {
            rows.clear();
            Table.changed();
        }
    }

    void replaceAll(List<Long> targetRows) {
        rows.clear();
        rows.addAll(targetRows);
        Table.changed();
    }

    void release() {
        BY_PTR.remove(nativePtr);
    }

    /** Drops entries whose target row was deleted since the last look. */
    private void purge() {
        long deletions = Table.deletions();
        if (deletions == purgedAt) {
            return;
        }
        purgedAt = deletions;
        Table target = Table.find(targetTable);
        rows.removeIf(row -> target == null || !target.isValid(row));
    }
}
