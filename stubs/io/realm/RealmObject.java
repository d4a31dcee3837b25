// In-memory stand-in for Realm: base of the stored models.
package io.realm;

import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;

/**
 * A model without a proxy is kept by the store as it is: its proxyState then holds its row. A
 * proxy keeps its own state; the constructor below lets it take that state from the object
 * context before any model constructor runs its setters.
 */
public abstract class RealmObject implements RealmObjectProxy {

    private final transient ProxyState<RealmObject> proxyState;

    protected RealmObject() {
        proxyState = new ProxyState<>(this);
        proxyState.setConstructionFinished();
        realm$injectObjectContext();
    }

    @Override
    public void realm$injectObjectContext() {
    }

    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    public static boolean isManaged(RealmModel object) {
        if (!(object instanceof RealmObjectProxy)) {
            return false;
        }
        ProxyState<?> state = ((RealmObjectProxy) object).realmGet$proxyState();
        return state != null && state.row != null;
    }

    public static boolean isValid(RealmModel object) {
        if (!isManaged(object)) {
            return false;
        }
        ProxyState<?> state = ((RealmObjectProxy) object).realmGet$proxyState();
        return (state.realm == null || !state.realm.isClosed()) && state.row.isValid();
    }

    public final boolean isValid() {
        return isValid(this);
    }

    public final boolean isManaged() {
        return isManaged(this);
    }

    public final void deleteFromRealm() {
        Row row = realmGet$proxyState().row;
        row.getTable().deleteRow(row.getIndex());
    }
}
