// In-memory stand-in for Realm: what Realm shares with the proxies (object context, rows to objects).
package io.realm;

import io.realm.exceptions.RealmException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Row;
import io.realm.internal.Table;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseRealm {

    /** Hands realm, row and column info to a proxy while its constructor runs. */
    public static final ThreadLocal<RealmObjectContext> objectContext = ThreadLocal.withInitial(RealmObjectContext::new);

    /** The app's module mediator, which sits beside its hand-kept proxies. */
    static final RealmProxyMediator mediator = loadMediator();

    /**
     * Tables are static, so every instance shares them and they last only as long as the process,
     * unlike a default Realm, which keeps its data in a file on disk.
     */
    private static final Map<Class<?>, Table> TABLES = new HashMap<>();

    public final long threadId = Thread.currentThread().getId();
    public final RealmSchema schema = new RealmSchema(mediator);
    boolean closed;

    private static RealmProxyMediator loadMediator() {
        try {
            return (RealmProxyMediator) Class.forName("unnamed.DefaultRealmModuleMediator").getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RealmException("The module mediator could not be loaded: " + e);
        }
    }

    public String getPath() {
        // A fixed relative name in this stub, unlike Realm, where getPath gives the full path of
        // the Realm file.
        return "default.realm";
    }

    boolean isClosed() {
        return closed;
    }

    /**
     * Throws only for a closed instance; real Realm also throws IllegalStateException when the
     * instance is used from a thread other than the one that opened it.
     */
    public void checkIfValid() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    public RealmSchema getSchema() {
        return schema;
    }

    static boolean hasProxy(Class<?> clazz) {
        return mediator.getExpectedObjectSchemaInfoMap().containsKey(clazz);
    }

    /** The stored model class of an object's class: the class a proxy extends, or the class itself. */
    @SuppressWarnings("unchecked")
    static Class<? extends RealmModel> modelClass(Class<?> clazz) {
        for (Class<?> c = clazz; c != null && c != RealmObject.class; c = c.getSuperclass()) {
            if (hasProxy(c)) {
                return (Class<? extends RealmModel>) c;
            }
        }
        return (Class<? extends RealmModel>) clazz;
    }

    static Table table(Class<? extends RealmModel> clazz) {
        synchronized (Table.LOCK) {
            Table table = TABLES.get(clazz);
            if (table == null) {
                if (hasProxy(clazz)) {
                    table = Table.get(mediator.getSimpleClassName(clazz), mediator.getExpectedObjectSchemaInfoMap().get(clazz), true);
                } else {
                    table = Table.get(mediator.getSimpleClassName(clazz), null, Models.keyField(clazz) != null);
                }
                TABLES.put(clazz, table);
            }
            return table;
        }
    }

    /** The object of the row: a new proxy, or the stored object itself. */
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E get(Class<E> clazz, long rowIndex, List<String> excludeFields) {
        Table table = table(clazz);
        if (hasProxy(clazz)) {
            return mediator.newInstance(clazz, this, table.getUncheckedRow(rowIndex), schema.getColumnInfo(clazz), false, excludeFields);
        }
        return (E) table.getObject(rowIndex);
    }

    /** Every live object of the class, in row order. */
    <E extends RealmModel> List<E> all(Class<E> clazz) {
        Table table = table(clazz);
        List<E> objects = new ArrayList<>();
        synchronized (Table.LOCK) {
            for (long i = 0, n = table.size(); i < n; i++) {
                if (table.isValid(i)) {
                    objects.add(get(clazz, i, Collections.<String>emptyList()));
                }
            }
        }
        return objects;
    }

    public static final class RealmObjectContext {
        public BaseRealm realm;
        public Row row;
        public ColumnInfo columnInfo;
        public boolean acceptDefaultValue;
        public List<String> excludeFields;

        public void set(BaseRealm realm, Row row, ColumnInfo columnInfo, boolean acceptDefaultValue, List<String> excludeFields) {
            this.realm = realm;
            this.row = row;
            this.columnInfo = columnInfo;
            this.acceptDefaultValue = acceptDefaultValue;
            this.excludeFields = excludeFields;
        }

        public void clear() {
            set(null, null, null, false, null);
        }
    }
}
