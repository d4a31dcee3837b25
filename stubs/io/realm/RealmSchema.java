// In-memory stand-in for Realm: column indices of the tables that have a proxy.
package io.realm;

import io.realm.internal.ColumnInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmProxyMediator;

import java.util.HashMap;
import java.util.Map;

public class RealmSchema {

    private final RealmProxyMediator mediator;
    private final OsSchemaInfo schemaInfo;
    private final Map<Class<? extends RealmModel>, ColumnInfo> columnInfos = new HashMap<>();

    RealmSchema(RealmProxyMediator mediator) {
        this.mediator = mediator;
        this.schemaInfo = new OsSchemaInfo(mediator.getExpectedObjectSchemaInfoMap().values());
    }

    /** Null for a model without a proxy: the store keeps those objects as they are. */
    public synchronized ColumnInfo getColumnInfo(Class<? extends RealmModel> clazz) {
        if (!mediator.getExpectedObjectSchemaInfoMap().containsKey(clazz)) {
            return null;
        }
        ColumnInfo info = columnInfos.get(clazz);
        if (info == null) {
            info = mediator.createColumnInfo(clazz, schemaInfo);
            columnInfos.put(clazz, info);
        }
        return info;
    }
}
