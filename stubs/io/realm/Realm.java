// In-memory stand-in for Realm: one thread's handle on the store that lives as long as the process.
package io.realm;

import io.realm.annotations.LinkingObjects;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Every instance sees the same tables, so a query sees what any thread has written. Each thread
 * has one open instance, counted as real Realm counts it; one write transaction runs at a time.
 */
public class Realm extends BaseRealm {

    private static final ThreadLocal<Realm> INSTANCES = new ThreadLocal<>();
    private static final ReentrantLock WRITE_LOCK = new ReentrantLock();

    private int references;

    private Realm() {
    }

    public static Realm getDefaultInstance() {
        Realm realm = INSTANCES.get();
        if (realm == null) {
            realm = new Realm();
            INSTANCES.set(realm);
        }
        realm.references++;
        return realm;
    }

    public void close() {
        if (closed || --references > 0) {
            return;
        }
        closed = true;
        if (INSTANCES.get() == this) {
            INSTANCES.remove();
        }
        while (WRITE_LOCK.isHeldByCurrentThread()) {
            WRITE_LOCK.unlock();
        }
    }

    /** Every instance already sees the latest data. */
    public void refresh() {
        checkIfValid();
    }

    public void beginTransaction() {
        checkIfValid();
        WRITE_LOCK.lock();
    }

    public void commitTransaction() {
        Table.changed();
        WRITE_LOCK.unlock();
    }

    public interface Transaction {
        void execute(Realm realm);
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } finally {
            commitTransaction();
        }
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkIfValid();
        return new RealmQuery<>(() -> all(clazz));
    }

    public Table getTable(Class<? extends RealmModel> clazz) {
        return table(clazz);
    }

    public <E extends RealmModel> E copyToRealm(E object) {
        return copyOrUpdate(object, false, new HashMap<>());
    }

    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        return copyOrUpdate(object, true, new HashMap<>());
    }

    public <E extends RealmModel> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        Map<RealmModel, RealmObjectProxy> cache = new HashMap<>();
        for (E object : objects) {
            copies.add(copyOrUpdate(object, true, cache));
        }
        return copies;
    }

    public void insertOrUpdate(RealmModel object) {
        copyOrUpdate(object, true, new HashMap<>());
    }

    public void insertOrUpdate(Collection<? extends RealmModel> objects) {
        copyToRealmOrUpdate(new ArrayList<RealmModel>(objects));
    }

    /**
     * The managed copy of object. A model with a proxy goes through the app's proxy; any other
     * model is kept as a new object of its class, or, with update set, written over the stored
     * object with the same primary key, links and lists copied along. cache holds the copies made
     * so far in this call, so an object reached twice is copied once.
     */
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyOrUpdate(E object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        checkIfValid();
        Class<? extends RealmModel> clazz = modelClass(object.getClass());
        if (hasProxy(clazz)) {
            return mediator.copyOrUpdate(this, object, update, cache, Collections.<ImportFlag>emptySet());
        }
        if (RealmObject.isManaged(object)) {
            return object;
        }
        RealmObjectProxy cached = cache.get(object);
        if (cached != null) {
            return (E) cached;
        }
        synchronized (Table.LOCK) {
            Table table = table(clazz);
            Field keyField = Models.keyField(clazz);
            Object key = keyField == null ? null : Models.key(Models.get(keyField, object));
            long row = keyField == null ? Table.NO_MATCH : table.findKey(key);
            E target;
            if (row != Table.NO_MATCH) {
                if (!update) {
                    throw new IllegalArgumentException("Primary key value already exists: " + key);
                }
                target = (E) table.getObject(row);
            } else {
                target = (E) Models.newInstance(clazz);
                row = table.addObject(target, key);
                ((RealmObjectProxy) target).realmGet$proxyState().row = table.getUncheckedRow(row);
            }
            cache.put(object, (RealmObjectProxy) target);
            for (Field field : Models.fields(clazz)) {
                if (RealmResults.class.isAssignableFrom(field.getType())) {
                    LinkingObjects linking = field.getAnnotation(LinkingObjects.class);
                    if (linking != null && Models.get(field, target) == null) {
                        Models.set(field, target, linkingObjects(field, linking.value(), target));
                    }
                    continue;
                }
                Object value = Models.get(field, object);
                if (value instanceof RealmModel) {
                    value = copyOrUpdate((RealmModel) value, update, cache);
                } else if (value instanceof RealmList) {
                    value = copyList((RealmList<?>) value, Models.get(field, target), update, cache);
                }
                Models.set(field, target, value);
            }
            Table.changed();
            return target;
        }
    }

    @SuppressWarnings("unchecked")
    private RealmList<Object> copyList(RealmList<?> source, Object existing, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        RealmList<Object> list = existing instanceof RealmList && existing != source ? (RealmList<Object>) existing : new RealmList<>();
        List<Object> items = new ArrayList<>(source);
        list.clear();
        for (Object item : items) {
            list.add(item instanceof RealmModel ? copyOrUpdate((RealmModel) item, update, cache) : item);
        }
        return list;
    }

    /** Live results of the objects whose field linkField points at target. */
    @SuppressWarnings("unchecked")
    private <T extends RealmModel> RealmResults<T> linkingObjects(Field field, String linkField, Object target) {
        Class<T> element = (Class<T>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
        return new RealmQuery<>(() -> all(element)).linkedTo(linkField, target).findAll();
    }
}
