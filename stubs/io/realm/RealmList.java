// In-memory stand-in for Realm: a list of models, either plain or backed by a list column of a row.
package io.realm;

import io.realm.internal.OsList;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * A plain list (as models hold it, also once the store keeps the model) skips elements whose
 * row was deleted. A managed list reads and writes the row indices of its list column.
 */
public class RealmList<E> extends AbstractList<E> {

    private final List<E> unmanaged;
    private final Class<E> clazz;
    private final OsList osList;
    private final BaseRealm realm;
    private long purgedAt;

    public RealmList() {
        this.unmanaged = new ArrayList<>();
        this.clazz = null;
        this.osList = null;
        this.realm = null;
    }

    @SafeVarargs
    public RealmList(E... objects) {
        this.unmanaged = new ArrayList<>(Arrays.asList(objects));
        this.clazz = null;
        this.osList = null;
        this.realm = null;
    }

    public RealmList(Class<E> clazz, OsList osList, BaseRealm realm) {
        this.unmanaged = null;
        this.clazz = clazz;
        this.osList = osList;
        this.realm = realm;
    }

    public boolean isManaged() {
        return osList != null;
    }

    private List<E> plain() {
        long deletions = Table.deletions();
        // Realm's unmanaged lists keep objects whose rows were deleted; this stub drops them,
        // purging again only when the store's deletion count has moved since the last purge.
        if (deletions != purgedAt) {
            purgedAt = deletions;
            unmanaged.removeIf(item -> item instanceof RealmModel && RealmObject.isManaged((RealmModel) item) && !RealmObject.isValid((RealmModel) item));
        }
        return unmanaged;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private long rowOf(E object) {
        RealmModel model = (RealmModel) object;
        if (!RealmObject.isManaged(model)) {
            model = ((Realm) realm).copyOrUpdate(model, true, new HashMap<>());
        }
        return ((RealmObjectProxy) model).realmGet$proxyState().row.getIndex();
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public E get(int location) {
        if (osList == null) {
            return plain().get(location);
        }
        realm.checkIfValid();
        return (E) realm.get((Class) clazz, osList.getRow(location), Collections.<String>emptyList());
    }

    @Override
    public int size() {
        return osList == null ? plain().size() : (int) osList.size();
    }

    @Override
    public void add(int location, E object) {
        if (osList == null) {
            plain().add(location, object);
        } else {
            osList.insertRow(location, rowOf(object));
        }
        modCount++;
    }

    @Override
    public E set(int location, E object) {
        if (osList == null) {
            return plain().set(location, object);
        }
        E old = get(location);
        osList.setRow(location, rowOf(object));
        return old;
    }

    @Override
    public E remove(int location) {
        if (osList == null) {
            modCount++;
            return plain().remove(location);
        }
        E old = get(location);
        osList.remove(location);
        modCount++;
        return old;
    }

    @Override
    public void clear() {
        if (osList == null) {
            unmanaged.clear();
        } else {
            osList.removeAll();
        }
        modCount++;
    }

    /**
     * Works on a plain list too, by querying a copy of its elements, and sort does the same; Realm
     * throws UnsupportedOperationException from where() and sort() on an unmanaged list.
     */
    public RealmQuery<E> where() {
        return new RealmQuery<>(() -> new ArrayList<>(this));
    }

    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        return where().sort(fieldName, sortOrder).findAll();
    }
}
