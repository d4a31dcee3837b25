/*
 * Hands the store's work for seven models to their proxy classes: expected schemas, column info,
 * table names, new managed instances and copy-or-update. Each method picks the proxy by checking
 * the same seven model classes in the same order. A new model therefore has to be added to the
 * static map and to every chain. The schemas are built once in the static block and shared by all
 * calls. A class outside the seven makes createColumnInfo, newInstance and copyOrUpdate throw
 * IllegalArgumentException, while getSimpleClassName still returns a name.
 */
package unnamed;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.realm.BaseRealm;
import io.realm.ImportFlag;
import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Row;

/**
 * Joins the store to the hand-kept proxies: the store creates, copies and reads these seven
 * models through them. Every other model is kept by the store as it is.
 */
public final class DefaultRealmModuleMediator extends RealmProxyMediator {

    /**
     * Keyed by model class. Its keys are the classes this mediator covers, and getSimpleClassName
     * reads table names from its values.
     */
    private static final Map<Class<? extends RealmModel>, OsObjectSchemaInfo> SCHEMAS;

    static {
        // Filled in a plain HashMap and then wrapped read-only, so callers of
        // getExpectedObjectSchemaInfoMap cannot change it.
        Map<Class<? extends RealmModel>, OsObjectSchemaInfo> schemas = new HashMap<>();
        schemas.put(User3.class, UserRealmProxy.getExpectedObjectSchemaInfo());
        schemas.put(UserSiteMap.class, UserSiteMapProxy.getSchemaInfo());
        schemas.put(PostSite.class, PostSiteMapProxy.getSchemaInfo());
        schemas.put(MissionSite.class, MissionSiteMapRealmProxy.getExpectedObjectSchemaInfo());
        schemas.put(PendingMessage.class, LocalChatMessageRealmProxy.getExpectedObjectSchemaInfo());
        schemas.put(RealmObjectBase2.class, ClientProxy.getExpectedObjectSchemaInfo());
        schemas.put(ScoreboardRealmObjectBase.class, ClientScoreboardProxy.getExpectedObjectSchemaInfo());
        SCHEMAS = Collections.unmodifiableMap(schemas);
    }

    @Override
    public Map<Class<? extends RealmModel>, OsObjectSchemaInfo> getExpectedObjectSchemaInfoMap() {
        return SCHEMAS;
    }

    @Override
    public ColumnInfo createColumnInfo(Class<? extends RealmModel> clazz, OsSchemaInfo schemaInfo) {
        // Compares classes with ==, so a subclass of one of the seven models matches no branch and
        // reaches the exception.
        if (clazz == User3.class) {
            return UserRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz == UserSiteMap.class) {
            return UserSiteMapProxy.createColumnInfo(schemaInfo);
        } else if (clazz == PostSite.class) {
            return PostSiteMapProxy.createColumnInfo(schemaInfo);
        } else if (clazz == MissionSite.class) {
            return MissionSiteMapRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz == PendingMessage.class) {
            return LocalChatMessageRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz == RealmObjectBase2.class) {
            return ClientProxy.createColumnInfo(schemaInfo);
        } else if (clazz == ScoreboardRealmObjectBase.class) {
            return ClientScoreboardProxy.createColumnInfo(schemaInfo);
        }
        throw new IllegalArgumentException(clazz + " has no proxy");
    }

    /** Table names; the links of the proxies name Event's table "Mission" and ChannelMessage's "ShortUser". */
    @Override
    public String getSimpleClassName(Class<? extends RealmModel> clazz) {
        // The seven mapped models take their table name from their proxy's schema, not from their
        // Java class name.
        OsObjectSchemaInfo schema = SCHEMAS.get(clazz);
        if (schema != null) {
            return schema.getClassName();
        } else if (clazz == Event.class) {
            return "Mission";
        } else if (clazz == ChannelMessage.class) {
            return "ShortUser";
        }
        // Any other class, such as Counters or Device, gets its simple Java name; Device becomes
        // "Device".
        return clazz.getSimpleName();
    }

    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz, Object baseRealm, Row row, ColumnInfo columnInfo, boolean acceptDefaultValue, List<String> excludeFields) {
        // The thread-local context gives the new proxy its realm, row and column info. The finally
        // block clears it even when the class is unknown, so later constructions on this thread do
        // not see this row.
        BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        try {
            context.set((BaseRealm) baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
            if (clazz == User3.class) {
                return clazz.cast(new UserRealmProxy());
            } else if (clazz == UserSiteMap.class) {
                return clazz.cast(new UserSiteMapProxy());
            } else if (clazz == PostSite.class) {
                return clazz.cast(new PostSiteMapProxy());
            } else if (clazz == MissionSite.class) {
                return clazz.cast(new MissionSiteMapRealmProxy());
            } else if (clazz == PendingMessage.class) {
                return clazz.cast(new LocalChatMessageRealmProxy());
            } else if (clazz == RealmObjectBase2.class) {
                return clazz.cast(new ClientProxy());
            } else if (clazz == ScoreboardRealmObjectBase.class) {
                return clazz.cast(new ClientScoreboardProxy());
            }
            // Thrown inside the try, so the finally block still clears the context.
            throw new IllegalArgumentException(clazz + " has no proxy");
        } finally {
            context.clear();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyOrUpdate(Realm realm, E object, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // Uses instanceof, unlike the other methods, so a subclass instance of User3 also takes
        // this branch. Each branch casts the schema's column info to its proxy's own type; a
        // different type fails with ClassCastException.
        if (object instanceof User3) {
            return (E) UserRealmProxy.copyOrUpdate(realm, (UserRealmProxy.UserColumnInfo) realm.getSchema().getColumnInfo(User3.class), (User3) object, update, cache, flags);
        } else if (object instanceof UserSiteMap) {
            return (E) UserSiteMapProxy.copyOrUpdate(realm, (UserSiteMapProxy.UserSiteMapColumnInfo) realm.getSchema().getColumnInfo(UserSiteMap.class), (UserSiteMap) object, update, cache, flags);
        } else if (object instanceof PostSite) {
            return (E) PostSiteMapProxy.copyOrUpdate(realm, (PostSiteMapProxy.PostSiteMapColumnInfo) realm.getSchema().getColumnInfo(PostSite.class), (PostSite) object, update, cache, flags);
        } else if (object instanceof MissionSite) {
            return (E) MissionSiteMapRealmProxy.copyOrUpdate(realm, (MissionSiteMapRealmProxy.ColumnInfo) realm.getSchema().getColumnInfo(MissionSite.class), (MissionSite) object, update, cache, flags);
        } else if (object instanceof PendingMessage) {
            return (E) LocalChatMessageRealmProxy.copyOrUpdate(realm, (LocalChatMessageRealmProxy.ColumnInfo) realm.getSchema().getColumnInfo(PendingMessage.class), (PendingMessage) object, update, cache, flags);
        } else if (object instanceof RealmObjectBase2) {
            return (E) ClientProxy.copyOrUpdate(realm, (ClientProxy.ClientColumnInfo) realm.getSchema().getColumnInfo(RealmObjectBase2.class), (RealmObjectBase2) object, update, cache, flags);
        } else if (object instanceof ScoreboardRealmObjectBase) {
            return (E) ClientScoreboardProxy.copyOrUpdate(realm, (ClientScoreboardProxy.ClientScoreboardColumnInfo) realm.getSchema().getColumnInfo(ScoreboardRealmObjectBase.class), (ScoreboardRealmObjectBase) object, update, cache, flags);
        }
        // A null object matches no branch, so getClass here throws NullPointerException instead of
        // this exception.
        throw new IllegalArgumentException(object.getClass() + " has no proxy");
    }
}
