/*
 * Binds a MissionSite subclass to one row of the MissionSiteMap table. That table is keyed by a
 * required long missionId and links to one mission and one site. Getters and setters go through
 * proxyState, which realm$injectObjectContext fills from the per-thread object context; that
 * context must be set before construction. ColumnInfo resolves the three column indices, and the
 * static schema description gives the expected table layout. copyOrUpdate makes a source object
 * managed, either by updating the row with the same missionId or by creating one, and it reaches
 * both linked objects through a shared cache.
 */
package unnamed;

import io.realm.RealmFieldType;
import io.realm.exceptions.RealmException;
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
import io.realm.RealmObject;
import io.realm.RealmModel;

/**
 * Managed view of a MissionSiteMap row keyed by a long missionId. Accessors need proxyState filled
 * by realm$injectObjectContext.
 */
public final class MissionSiteMapRealmProxy extends MissionSite implements RealmObjectProxy, MissionSiteMapRealmInterface {

    /**
     * Built once when the class loads and shared through getExpectedObjectSchemaInfo.
     */
    private static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();

    /**
     * Column indices taken from the object context; every accessor looks up its column here.
     */
    private ColumnInfo columnInfo;
    /**
     * Null until realm$injectObjectContext runs; every accessor dereferences it.
     */
    private ProxyState<MissionSite> proxyState;

    /**
     * Column indices of the three MissionSiteMap fields in the open Realm.
     */
    public static final class ColumnInfo extends io.realm.internal.ColumnInfo {
        long missionIdIndex;
        long missionIndex;
        long siteIndex;
        /**
         * Read from the native schema and passed to each OsObjectBuilder in copyOrUpdate.
         */
        long maxColumnIndexValue;

        ColumnInfo(OsSchemaInfo schemaInfo) {
            super(3);
            // The schema must contain MissionSiteMap, and three details are registered, matching
            // the 3 given to the base class.
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("MissionSiteMap");
            this.missionIdIndex = addColumnDetails("missionId", "missionId", objectSchemaInfo);
            this.missionIndex = addColumnDetails("mission", "mission", objectSchemaInfo);
            this.siteIndex = addColumnDetails("site", "site", objectSchemaInfo);
            this.maxColumnIndexValue = OsObjectSchemaInfo.nativeGetMaxColumnIndex(objectSchemaInfo.nativePtr);
        }

        /**
         * Overwrites every index in dst with the one in src; both arguments must be this
         * ColumnInfo type, or the casts throw.
         */
        @Override
        public final void copy(io.realm.internal.ColumnInfo rawSrc, io.realm.internal.ColumnInfo rawDst) {
            ColumnInfo src = (ColumnInfo) rawSrc;
            ColumnInfo dst = (ColumnInfo) rawDst;
            dst.missionIdIndex = src.missionIdIndex;
            dst.missionIndex = src.missionIndex;
            dst.siteIndex = src.siteIndex;
            dst.maxColumnIndexValue = src.maxColumnIndexValue;
        }
    }

    /**
     * proxyState must already be injected when this body runs. Ending construction makes later
     * setters take the managed branch and makes realmSet$missionId throw.
     */
    public MissionSiteMapRealmProxy() {
        proxyState.setConstructionFinished();
    }

    /**
     * Fills proxyState from the per-thread object context, which must be set when the proxy is
     * built; a second call returns early and leaves the binding unchanged.
     */
    @Override
    public void realm$injectObjectContext() {
        if (this.proxyState != null) {
            return;
        }

        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        columnInfo = (ColumnInfo) context.columnInfo;
        proxyState = new ProxyState<MissionSite>(this);
        proxyState.realm = context.realm;
        proxyState.row = context.row;
        proxyState.acceptDefaultValue = context.acceptDefaultValue;
        proxyState.excludeFields = context.excludeFields;
    }

    @Override
    @SuppressWarnings("cast")
    public long realmGet$missionId() {
        // missionId is required, so the long is read with no null check once the Realm passes
        // checkIfValid.
        proxyState.realm.checkIfValid();
        return (long) proxyState.row.getLong(columnInfo.missionIdIndex);
    }

    @Override
    public void realmSet$missionId(long value) {
        // Values set during construction are dropped, because the key is written when the row is
        // created. Afterwards every call throws, so an existing row keeps its missionId.
        if (proxyState.underConstruction) {
            // default value of the primary key is always ignored.
            return;
        }

        // Primary Key can only be changed before object is inserted into Realm.
        proxyState.realm.checkIfValid();
        throw new RealmException("Primary key field 'missionId' cannot be changed after object was created.");
    }

    @Override
    @SuppressWarnings("cast")
    public Event realmGet$mission() {
        proxyState.realm.checkIfValid();
        // A null link yields null; otherwise the stored row index is resolved through the Realm
        // into a managed Event.
        if (proxyState.row.isNullLink(columnInfo.missionIndex)) {
            return null;
        }
        return (Event) proxyState.realm.get(Event.class, proxyState.row.getLink(columnInfo.missionIndex), Collections.<String>emptyList());
    }

    @Override
    public void realmSet$mission(Event value) {
        // During construction the link is written only if defaults are accepted and mission is not
        // in excludeFields.
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            if (proxyState.excludeFields.contains("mission")) {
                return;
            }
            // An unmanaged Event is copied into this Realm first so the link has a real row to
            // point at.
            if (value != null && !RealmObject.isManaged(value)) {
                value = ((Realm) proxyState.realm).copyToRealm(value);
            }
            final Row row = proxyState.row;
            if (value == null) {
                row.nullifyLink(columnInfo.missionIndex);
            } else {
                // checkValidObject rejects a target that is not a valid object of this Realm
                // before its row index is stored.
                proxyState.checkValidObject(value);
                row.getTable().setLink(columnInfo.missionIndex, row.getIndex(), ((RealmObjectProxy)value).realmGet$proxyState().row.getIndex());
            }
            return;
        }

        // After construction no copy is made, so value must already be managed.
        proxyState.realm.checkIfValid();
        if (value == null) {
            proxyState.row.nullifyLink(columnInfo.missionIndex);
            return;
        }
        proxyState.checkValidObject(value);
        proxyState.row.setLink(columnInfo.missionIndex, ((RealmObjectProxy)value).realmGet$proxyState().row.getIndex());
    }

    @Override
    @SuppressWarnings("cast")
    public Site realmGet$site() {
        proxyState.realm.checkIfValid();
        // Same null check and lookup as mission, here resolving the site link into a managed Site.
        if (proxyState.row.isNullLink(columnInfo.siteIndex)) {
            return null;
        }
        return (Site) proxyState.realm.get(Site.class, proxyState.row.getLink(columnInfo.siteIndex), Collections.<String>emptyList());
    }

    /**
     * Same two-phase link write as realmSet$mission, here for the site column and the site entry
     * of excludeFields.
     */
    @Override
    public void realmSet$site(Site value) {
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            if (proxyState.excludeFields.contains("site")) {
                return;
            }
            if (value != null && !RealmObject.isManaged(value)) {
                value = ((Realm) proxyState.realm).copyToRealm(value);
            }
            final Row row = proxyState.row;
            if (value == null) {
                row.nullifyLink(columnInfo.siteIndex);
            } else {
                proxyState.checkValidObject(value);
                row.getTable().setLink(columnInfo.siteIndex, row.getIndex(), ((RealmObjectProxy)value).realmGet$proxyState().row.getIndex());
            }
            return;
        }

        proxyState.realm.checkIfValid();
        if (value == null) {
            proxyState.row.nullifyLink(columnInfo.siteIndex);
            return;
        }
        proxyState.checkValidObject(value);
        proxyState.row.setLink(columnInfo.siteIndex, ((RealmObjectProxy)value).realmGet$proxyState().row.getIndex());
    }

    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return expectedObjectSchemaInfo;
    }

    /**
     * Describes the MissionSiteMap table with three persisted properties and no computed ones; the
     * flags after the type are primary key, indexed and required.
     */
    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        final OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("MissionSiteMap", 3, 0);
        // missionId is the primary key, indexed and required, so copyOrUpdate looks it up with
        // findFirstLong and never needs a null search.
        builder.addPersistedProperty("missionId", RealmFieldType.INTEGER, true, true, true);
        // The mission link targets the schema class Mission and is read and written through the
        // Event type.
        builder.addPersistedLinkProperty("mission", RealmFieldType.OBJECT, "Mission");
        builder.addPersistedLinkProperty("site", RealmFieldType.OBJECT, "Site");
        return builder.build();
    }

    public static ColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new ColumnInfo(schemaInfo);
    }

    /**
     * Returns a managed MissionSite for the source object. A proxy already in this Realm is
     * returned unchanged, a proxy from another thread is rejected, and otherwise the row with the
     * same missionId is updated or a new row is created. The cache keeps each source mapped to one
     * managed object across the whole graph.
     */
    @SuppressWarnings("cast")
    public static MissionSite copyOrUpdate(Realm realm, ColumnInfo columnInfo, MissionSite object, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        if (object instanceof RealmObjectProxy) {
            final BaseRealm otherRealm = ((RealmObjectProxy)object).realmGet$proxyState().realm;
            if (otherRealm != null) {
                // Managed objects cannot cross threads, so this throws IllegalArgumentException.
                if (otherRealm.threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                // A matching file path means the object is already managed by this Realm.
                if (otherRealm.getPath().equals(realm.getPath())) {
                    return object;
                }
            }
        }
        final BaseRealm.RealmObjectContext cacheContext = BaseRealm.objectContext.get();
        // A source already copied earlier in this graph returns that same managed object.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (MissionSite) cachedRealmObject;
        }

        // Falls back to a plain copy when no row with the same primary key exists
        boolean canUpdate = update;
        MissionSite realmObject = null;
        // For example, a source with missionId 42 finds the row holding 42 and keeps canUpdate
        // true. An id with no row returns Table.NO_MATCH, and the call falls through to creating a
        // row.
        if (update) {
            Table table = realm.getTable(MissionSite.class);
            long pkColumnIndex = columnInfo.missionIdIndex;
            long value = ((MissionSiteMapRealmInterface) object).realmGet$missionId();
            long rowIndex = table.findFirstLong(pkColumnIndex, value);
            if (rowIndex != Table.NO_MATCH) {
                // The context exists only for the proxy's injection; the finally clears it even if
                // construction throws.
                try {
                    cacheContext.set(realm, table.getUncheckedRow(rowIndex), columnInfo, false, Collections.<String> emptyList());
                    realmObject = new MissionSiteMapRealmProxy();
                    cache.put(object, (RealmObjectProxy) realmObject);
                } finally {
                    cacheContext.clear();
                }
            } else {
                canUpdate = false;
            }
        }

        // Update path: the key and both links are written into the existing row that shares the
        // missionId.
        if (canUpdate) {
            MissionSiteMapRealmInterface realmObjectSource = (MissionSiteMapRealmInterface) object;
            Table table = realm.getTable(MissionSite.class);
            OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndexValue, flags);
            builder.addInteger(columnInfo.missionIdIndex, realmObjectSource.realmGet$missionId());

            // Each link reuses a cached managed copy or recurses into the target's copyOrUpdate,
            // always with update set to true here.
            Event missionObj = realmObjectSource.realmGet$mission();
            if (missionObj == null) {
                builder.addNull(columnInfo.missionIndex);
            } else {
                Event cachemission = (Event) cache.get(missionObj);
                if (cachemission != null) {
                    builder.addObject(columnInfo.missionIndex, cachemission);
                } else {
                    builder.addObject(columnInfo.missionIndex, MissionProxy.copyOrUpdate(realm, (MissionProxy.ColumnInfo) realm.schema.getColumnInfo(Event.class), missionObj, true, cache, flags));
                }
            }

            Site siteObj = realmObjectSource.realmGet$site();
            if (siteObj == null) {
                builder.addNull(columnInfo.siteIndex);
            } else {
                Site cachesite = (Site) cache.get(siteObj);
                if (cachesite != null) {
                    builder.addObject(columnInfo.siteIndex, cachesite);
                } else {
                    builder.addObject(columnInfo.siteIndex, SiteProxy.copyOrUpdate(realm, (SiteProxy.SiteColumnInfo) realm.schema.getColumnInfo(Site.class), siteObj, true, cache, flags));
                }
            }

            // Writes the collected values into the row with the matching key; the proxy from the
            // lookup already reads that row.
            builder.updateExistingObject();
            return realmObject;
        }

        RealmObjectProxy cachedCopy = cache.get(object);
        if (cachedCopy != null) {
            return (MissionSite) cachedCopy;
        }

        // Copy path: the key is written into a brand-new row before any links are set.
        MissionSiteMapRealmInterface realmObjectSource = (MissionSiteMapRealmInterface) object;
        Table table = realm.getTable(MissionSite.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndexValue, flags);

        // Add all non-"object reference" fields
        builder.addInteger(columnInfo.missionIdIndex, realmObjectSource.realmGet$missionId());

        // Create the underlying object and cache it before setting any object/objectlist references
        // This is needed for cyclic object graphs.
        UncheckedRow row = builder.createNewObject();
        // Binds a fresh proxy to the new row and clears the per-thread context right after
        // construction.
        final BaseRealm.RealmObjectContext copyContext = BaseRealm.objectContext.get();
        copyContext.set(realm, row, realm.getSchema().getColumnInfo(MissionSite.class), false, Collections.<String> emptyList());
        MissionSiteMapRealmProxy realmObjectCopy = new MissionSiteMapRealmProxy();
        copyContext.clear();
        cache.put(object, realmObjectCopy);

        // Finally add all fields that reference other Realm Objects, either directly or through a list
        Event missionObj = realmObjectSource.realmGet$mission();
        if (missionObj == null) {
            realmObjectCopy.realmSet$mission(null);
        } else {
            Event cachemission = (Event) cache.get(missionObj);
            if (cachemission != null) {
                realmObjectCopy.realmSet$mission(cachemission);
            } else {
                realmObjectCopy.realmSet$mission(MissionProxy.copyOrUpdate(realm, (MissionProxy.ColumnInfo) realm.schema.getColumnInfo(Event.class), missionObj, update, cache, flags));
            }
        }

        Site siteObj = realmObjectSource.realmGet$site();
        if (siteObj == null) {
            realmObjectCopy.realmSet$site(null);
        } else {
            Site cachesite = (Site) cache.get(siteObj);
            if (cachesite != null) {
                realmObjectCopy.realmSet$site(cachesite);
            } else {
                realmObjectCopy.realmSet$site(SiteProxy.copyOrUpdate(realm, (SiteProxy.SiteColumnInfo) realm.schema.getColumnInfo(Site.class), siteObj, update, cache, flags));
            }
        }

        return realmObjectCopy;
    }

    /**
     * Prints missionId and only the presence of each link, so linked objects are not expanded; an
     * invalid object prints a fixed marker without reading the row.
     */
    @Override
    @SuppressWarnings("ArrayToString")
    public String toString() {
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("MissionSiteMap = proxy[");
        stringBuilder.append("{missionId:");
        stringBuilder.append(realmGet$missionId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{mission:");
        stringBuilder.append(realmGet$mission() != null ? "Mission" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{site:");
        stringBuilder.append(realmGet$site() != null ? "Site" : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    /**
     * Combines path, table name and row index. For row index 7 the fold (7 ^ 0) adds 7 to 31 times
     * the partial result, and proxies of one row share a hash.
     */
    @Override
    public int hashCode() {
        String realmName = proxyState.realm.getPath();
        String tableName = proxyState.row.getTable().getName();
        long rowIndex = proxyState.row.getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Equal only for the same class, Realm file path, table and row index, matching hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MissionSiteMapRealmProxy aMissionSiteMap = (MissionSiteMapRealmProxy)o;

        String path = proxyState.realm.getPath();
        String otherPath = aMissionSiteMap.proxyState.realm.getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.row.getTable().getName();
        String otherTableName = aMissionSiteMap.proxyState.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (proxyState.row.getIndex() != aMissionSiteMap.proxyState.row.getIndex()) return false;

        return true;
    }
}
