/*
 * Backs a stored UserSiteMap object: an integer primary key, a link to one User3 and an ordered
 * list of links to Site rows. A static schema describes the three columns, and
 * UserSiteMapColumnInfo resolves their indices by name from the live schema. Each proxy is built
 * after a thread-local object context is set, and realm$injectObjectContext binds it to that realm
 * and row. copyOrUpdate picks copy, which inserts a row, or update, which rewrites the row with
 * the same userId; both share a cache so a source object reached twice maps to one row. The sites
 * list is wrapped lazily and reused across reads.
 */
package unnamed;

import io.realm.RealmFieldType;
import io.realm.exceptions.RealmException;
import io.realm.internal.OsList;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.Table;
import io.realm.internal.UncheckedRow;
import io.realm.internal.objectstore.OsObjectBuilder;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import io.realm.*;
import io.realm.internal.*;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmModel;

public final class UserSiteMapProxy extends UserSiteMap
        implements RealmObjectProxy, UserSiteMapInterface {

    /**
     * Holds the column indices for the three persisted properties plus the highest column index,
     * each looked up by property name in the UserSiteMap schema.
     */
    public static final class UserSiteMapColumnInfo extends ColumnInfo {
        long userIdIndex;
        long userIndex;
        long sitesIndex;
        /**
         * Highest column index, passed to OsObjectBuilder in copy and update as the width of the
         * row it assembles.
         */
        long maxColumnIndex;

        UserSiteMapColumnInfo(OsSchemaInfo schemaInfo) {
            super(3);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("UserSiteMap");
            this.userIdIndex = addColumnDetails("userId", "userId", objectSchemaInfo);
            this.userIndex = addColumnDetails("user", "user", objectSchemaInfo);
            this.sitesIndex = addColumnDetails("sites", "sites", objectSchemaInfo);
            this.maxColumnIndex = OsObjectSchemaInfo.nativeGetMaxColumnIndex(objectSchemaInfo.nativePtr);
        }

        @Override
        public final void copy(ColumnInfo src, ColumnInfo dst) {
            final UserSiteMapColumnInfo srcInfo = (UserSiteMapColumnInfo) src;
            final UserSiteMapColumnInfo dstInfo = (UserSiteMapColumnInfo) dst;
            dstInfo.userIdIndex = srcInfo.userIdIndex;
            dstInfo.userIndex = srcInfo.userIndex;
            dstInfo.sitesIndex = srcInfo.sitesIndex;
            dstInfo.maxColumnIndex = srcInfo.maxColumnIndex;
        }
    }

    /**
     * Column indices for this proxy's table; set with proxyState by realm$injectObjectContext.
     */
    private UserSiteMapColumnInfo columnInfo;
    private ProxyState<UserSiteMap> proxyState;
    /**
     * Lazily created wrapper around the stored sites list; realmGet$sites reuses it, so every call
     * returns the same live RealmList.
     */
    private RealmList<Site> sitesBacking;

    /**
     * Schema for the UserSiteMap table, built once at class load and returned by getSchemaInfo.
     */
    private static final io.realm.internal.OsObjectSchemaInfo schemaInfo;
    static {
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("UserSiteMap", 3, 0);
        // userId is a required, indexed integer primary key; realmSet$userId refuses to change it
        // after construction.
        builder.addPersistedProperty("userId", RealmFieldType.INTEGER, true, true, true);
        builder.addPersistedLinkProperty("user", RealmFieldType.OBJECT, "User");
        // sites is a list of links to the Site table, read through an OsList rather than a single
        // link.
        builder.addPersistedLinkProperty("sites", RealmFieldType.LIST, "Site");
        schemaInfo = builder.build();
    }

    /**
     * Relies on proxyState already filled from the object context; marking construction finished
     * moves the setters to their normal write path.
     */
    public UserSiteMapProxy() {
        proxyState.setConstructionFinished();
    }

    @Override
    public void realm$injectObjectContext() {
        // Returns early once bound, so a repeat call does not rebind the proxy to another realm or
        // row.
        if (this.proxyState != null) {
            return;
        }
        final BaseRealm.RealmObjectContext context = (BaseRealm.RealmObjectContext) BaseRealm.objectContext.get();
        // Reads the context the creating code set in the thread-local just before calling the
        // constructor.
        this.columnInfo = (UserSiteMapColumnInfo) context.columnInfo;

        this.proxyState = new ProxyState<>(this);
        proxyState.realm = context.realm;
        proxyState.row = context.row;
        proxyState.acceptDefaultValue = context.acceptDefaultValue;
        proxyState.excludeFields = context.excludeFields;
    }

    @Override
    public long realmGet$userId() {
        // Fails before reading the row if the realm cannot be used here, such as after closing.
        proxyState.realm.checkIfValid();
        return proxyState.row.getLong(columnInfo.userIdIndex);
    }

    @Override
    public void realmSet$userId(long value) {
        // During construction a default for the key is dropped; the value already in the row
        // stands.
        if (proxyState.underConstruction) {
            // default value of the primary key field if defined, is ignored.
            return;
        }

        proxyState.realm.checkIfValid();
        // After construction the key is fixed: every call throws, even with the current value.
        throw new RealmException("Primary key field 'userId' cannot be changed after object was created.");
    }

    @Override
    public User3 realmGet$user() {
        proxyState.realm.checkIfValid();
        // A null link returns null; otherwise the linked row index becomes a managed User3 with no
        // excluded fields.
        if (proxyState.row.isNullLink(columnInfo.userIndex)) {
            return null;
        }
        return proxyState.realm.get(User3.class, proxyState.row.getLink(columnInfo.userIndex), Collections.<String>emptyList());
    }

    @Override
    public void realmSet$user(User3 value) {
        // Construction path: defaults are stored only if acceptDefaultValue is set and user is not
        // excluded; an unmanaged User3 is copied into this realm first so the link has a stored
        // row to point at.
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) return;
            if (proxyState.excludeFields.contains("user")) {
                return;
            }
            if (value != null && !RealmObject.isManaged(value)) {
                value = ((Realm) proxyState.realm).copyToRealm(value);
            }

            final Row row = proxyState.row;
            if (value == null) {
                row.nullifyLink(columnInfo.userIndex);
            } else {
                proxyState.checkValidObject(value);
                row.getTable().setLink(columnInfo.userIndex, row.getIndex(), ((RealmObjectProxy)value).realmGet$proxyState().row.getIndex());
            }
            return;
        }

        // Normal path: null clears the link; otherwise checkValidObject must accept the value
        // before its row index is stored.
        proxyState.realm.checkIfValid();
        if (value == null) {
            proxyState.row.nullifyLink(columnInfo.userIndex);
            return;
        }
        proxyState.checkValidObject(value);
        proxyState.row.setLink(columnInfo.userIndex, ((RealmObjectProxy) value).realmGet$proxyState().row.getIndex());
    }

    @Override
    public RealmList<Site> realmGet$sites() {
        proxyState.realm.checkIfValid();
        // The wrapper is live over the stored list, so creating it once is enough; later changes
        // to the stored list show through it.
        if (sitesBacking != null) {
            return sitesBacking;
        }
        OsList osList = proxyState.row.getModelList(columnInfo.sitesIndex);
        sitesBacking = new RealmList<Site>(Site.class, osList, proxyState.realm);
        return sitesBacking;
    }

    @Override
    public void realmSet$sites(RealmList<Site> value) {
        // Construction path: defaults apply only if accepted and sites is not excluded; an
        // unmanaged list is rebuilt so each unmanaged Site is copied into the realm, while null
        // and managed items pass through unchanged.
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) return;
            if (proxyState.excludeFields.contains("sites")) {
                return;
            }
            if (value != null && !value.isManaged()) {
                Realm realm = (Realm) proxyState.realm;
                RealmList<Site> original = value;
                value = new RealmList<Site>();
                for (Site item : original) {
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealm(item));
                    }
                }
            }
        }

        // Unlike the single-link setters, the construction path does not return but falls through
        // to write the list below.
        proxyState.realm.checkIfValid();
        OsList links = proxyState.row.getModelList(columnInfo.sitesIndex);
        // Equal sizes overwrite each position in place; e.g. 3 stored and 3 given sets positions 0
        // to 2 to the new row indices.
        if (value != null && value.size() == OsList.nativeSize(links.nativePtr)) {
            // Same size: overwrite the links in place
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                Site linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                links.setRow(i, ((RealmObjectProxy) linkedObject).realmGet$proxyState().row.getIndex());
            }
        } else {
            // Otherwise clear the stored list and append every element again
            OsList.nativeRemoveAll(links.nativePtr);
            // A null value leaves the stored list empty after the removal above.
            if (value == null) {
                return;
            }
            // Other sizes rebuild the list; e.g. 3 stored and 2 given removes all 3 and then
            // appends 2 in order.
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                Site linkedObject = (Site) value.get(i);
                proxyState.checkValidObject(linkedObject);
                links.addRow(((RealmObjectProxy) linkedObject).realmGet$proxyState().row.getIndex());
            }
        }
    }

    public static OsObjectSchemaInfo getSchemaInfo() {
        return schemaInfo;
    }

    /**
     * Resolves each column index by property name from the schema passed in.
     */
    public static UserSiteMapColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new UserSiteMapColumnInfo(schemaInfo);
    }

    /**
     * Returns the managed counterpart of object. One already managed by a realm on the same path
     * comes back unchanged. With update true the table is searched for the same userId: a hit
     * wraps that row and goes to update, a miss goes to copy. Example: userId 3 stored at row 0
     * rewrites row 0; an absent userId inserts a row.
     */
    public static UserSiteMap copyOrUpdate(Realm realm, UserSiteMapColumnInfo columnInfo, UserSiteMap object, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy proxy = (RealmObjectProxy) object;
            if (proxy.realmGet$proxyState().realm != null) {
                final BaseRealm otherRealm = proxy.realmGet$proxyState().realm;
                // Managed objects cannot cross threads, so a different thread id throws
                // IllegalArgumentException.
                if (otherRealm.threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                // Already managed by this Realm
                if (otherRealm.getPath().equals(realm.getPath())) {
                    return object;
                }
            }
        }
        final BaseRealm.RealmObjectContext context = (BaseRealm.RealmObjectContext) BaseRealm.objectContext.get();
        // A source already handled in this pass returns its stored proxy, so shared or cyclic
        // references give one row.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (UserSiteMap) cachedRealmObject;
        }

        UserSiteMapProxy realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(UserSiteMap.class);
            long pkColumnIndex = columnInfo.userIdIndex;
            long rowIndex = table.findFirstLong(pkColumnIndex, ((UserSiteMapInterface) object).realmGet$userId());
            if (rowIndex != Table.NO_MATCH) {
                try {
                    // The constructor reads this context, so it is set first; the finally clears
                    // it even if construction throws.
                    context.set(realm, table.getUncheckedRow(rowIndex), columnInfo, false, Collections.<String>emptyList());
                    realmObject = new UserSiteMapProxy();
                    // Cached before update runs, so nested copies reaching this object again reuse
                    // this proxy.
                    cache.put(object, (RealmObjectProxy) realmObject);
                } finally {
                    context.clear();
                }
            } else {
                // No row holds this key, so an insert follows; the original update flag still goes
                // to linked objects.
                canUpdate = false;
            }
        }

        if (canUpdate) {
            return update(realm, columnInfo, realmObject, object, cache, flags);
        } else {
            return copy(realm, columnInfo, object, update, cache, flags);
        }
    }

    /**
     * Inserts a new row for newObject: the primary key is written, the row created and wrapped,
     * then the user link and sites list are filled, copying or updating objects not yet in the
     * cache.
     */
    private static UserSiteMap copy(Realm realm, UserSiteMapColumnInfo columnInfo, UserSiteMap newObject, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (UserSiteMap) cachedRealmObject;
        }

        UserSiteMapInterface realmObjectSource = (UserSiteMapInterface) newObject;
        Table table = realm.getTable(UserSiteMap.class);
        // Collects column values until createNewObject writes them as one new row.
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndex, flags);

        // Add all non-"object reference" fields
        builder.addInteger(columnInfo.userIdIndex, realmObjectSource.realmGet$userId());

        // Create the underlying object and cache it before setting any object/objectlist references
        // This will allow us to break any circular dependencies by using the object cache.
        UncheckedRow row = builder.createNewObject();
        // Same context handoff as in copyOrUpdate, with column info taken from the realm's schema.
        BaseRealm.RealmObjectContext context = (BaseRealm.RealmObjectContext) BaseRealm.objectContext.get();
        context.set(realm, row, realm.getSchema().getColumnInfo(UserSiteMap.class), false, Collections.<String>emptyList());
        UserSiteMapProxy realmObjectCopy = new UserSiteMapProxy();
        cache.put(newObject, (RealmObjectProxy) realmObjectCopy);
        context.clear();

        // Finally add all fields that reference other Realm Objects, either directly or through a list
        User3 userObj = realmObjectSource.realmGet$user();
        if (userObj == null) {
            // These setters run after construction has finished, so they take the normal path and
            // need managed values; cache hits and copyOrUpdate results both are.
            realmObjectCopy.realmSet$user(null);
        } else {
            User3 cacheuser = (User3) cache.get(userObj);
            if (cacheuser != null) {
                realmObjectCopy.realmSet$user(cacheuser);
            } else {
                // An uncached user goes through UserRealmProxy with the same update flag and lands
                // in the shared cache.
                realmObjectCopy.realmSet$user(UserRealmProxy.copyOrUpdate(realm, (UserRealmProxy.UserColumnInfo) realm.schema.getColumnInfo(User3.class), userObj, update, cache, flags));
            }
        }

        RealmList<Site> sitesList = realmObjectSource.realmGet$sites();
        // A null source list leaves the new row's list untouched; otherwise it is cleared and
        // refilled in source order, copying each uncached Site through SiteProxy.
        if (sitesList != null) {
            RealmList<Site> sitesRealmList = realmObjectCopy.realmGet$sites();
            sitesRealmList.clear();
            for (int i = 0; i < sitesList.size(); i++) {
                Site sitesItem = sitesList.get(i);
                Site cachesites = (Site) cache.get(sitesItem);
                if (cachesites != null) {
                    sitesRealmList.add(cachesites);
                } else {
                    sitesRealmList.add(SiteProxy.copyOrUpdate(realm, (SiteProxy.SiteColumnInfo) realm.schema.getColumnInfo(Site.class), sitesItem, update, cache, flags));
                }
            }
        }

        return realmObjectCopy;
    }

    /**
     * Rewrites the existing row found by primary key: every column is collected in a builder and
     * applied at once by updateExistingObject. Linked objects are always copied with update true,
     * and a null user in the source is written as null.
     */
    private static UserSiteMap update(Realm realm, UserSiteMapColumnInfo columnInfo, UserSiteMap realmObject, UserSiteMap newObject, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        UserSiteMapInterface realmObjectSource = (UserSiteMapInterface) newObject;
        Table table = realm.getTable(UserSiteMap.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndex, flags);

        // Add all non-"object reference" fields
        builder.addInteger(columnInfo.userIdIndex, realmObjectSource.realmGet$userId());

        // Add all object references, copying objects that are not cached yet into the Realm
        User3 userObj = realmObjectSource.realmGet$user();
        if (userObj == null) {
            builder.addNull(columnInfo.userIndex);
        } else {
            User3 cacheuser = (User3) cache.get(userObj);
            if (cacheuser != null) {
                builder.addObject(columnInfo.userIndex, cacheuser);
            } else {
                builder.addObject(columnInfo.userIndex, UserRealmProxy.copyOrUpdate(realm, (UserRealmProxy.UserColumnInfo) realm.schema.getColumnInfo(User3.class), userObj, true, cache, flags));
            }
        }

        RealmList<Site> sitesList = realmObjectSource.realmGet$sites();
        // Builds an unmanaged list holding managed Sites in source order; the builder then
        // replaces the stored list with it.
        if (sitesList != null) {
            RealmList<Site> sitesRealmList = new RealmList<Site>();
            for (int i = 0; i < sitesList.size(); i++) {
                Site sitesItem = sitesList.get(i);
                Site cachesites = (Site) cache.get(sitesItem);
                if (cachesites != null) {
                    sitesRealmList.add(cachesites);
                } else {
                    sitesRealmList.add(SiteProxy.copyOrUpdate(realm, (SiteProxy.SiteColumnInfo) realm.schema.getColumnInfo(Site.class), sitesItem, true, cache, flags));
                }
            }
            builder.addObjectList(columnInfo.sitesIndex, sitesRealmList);
        } else {
            // A null source list is written as an empty list, clearing every stored site link.
            builder.addObjectList(columnInfo.sitesIndex, new RealmList<Site>());
        }

        // Applies the collected values to the row matching userId; realmObject already wraps that
        // row, so it is returned as is.
        builder.updateExistingObject();
        return realmObject;
    }

    @Override
    public String toString() {
        // Deleted or closed objects print a fixed marker instead of reading columns.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("UserSiteMap = proxy[");
        stringBuilder.append("{userId:");
        stringBuilder.append(realmGet$userId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{user:");
        // The user link prints only as a type name or null.
        stringBuilder.append(realmGet$user() != null ? "User" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{sites:");
        // Sites print as their count only, e.g. RealmList<Site>[2].
        stringBuilder.append("RealmList<Site>[").append(realmGet$sites().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    @Override
    public int hashCode() {
        // Combines realm path, table name and row index, the same three values equals compares, so
        // equal proxies hash alike.
        String realmName = proxyState.realm.getPath();
        String tableName = proxyState.row.getTable().getName();
        long rowIndex = proxyState.row.getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit index into an int by xoring its high and low halves; row 5 gives 5.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Only another UserSiteMapProxy can be equal, and identity is the stored row, not field
        // values.
        if (o == null || getClass() != o.getClass()) return false;

        UserSiteMapProxy aUserSiteMap = (UserSiteMapProxy)o;

        String path = proxyState.realm.getPath();
        String otherPath = aUserSiteMap.proxyState.realm.getPath();
        // Null-safe comparison: two null paths count as equal.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.row.getTable().getName();
        String otherTableName = aUserSiteMap.proxyState.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (proxyState.row.getIndex() != aUserSiteMap.proxyState.row.getIndex()) return false;

        return true;
    }

}
