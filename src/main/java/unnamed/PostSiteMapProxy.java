/*
 * Backs a stored PostSiteMap object: an integer primary key plus links to one Post and one Site,
 * read and written through a row of a realm table. A static schema built once describes the three
 * columns, and PostSiteMapColumnInfo maps their names to column indices read from the live schema.
 * A proxy is constructed only after the creating code puts the realm, row and column info into a
 * thread-local object context, and realm$injectObjectContext copies them from there. copyOrUpdate
 * chooses between copy, which inserts a new row, and update, which rewrites the row already
 * holding the same postId. Both share a cache, so a source object reached twice in one pass maps
 * to one row.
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

public final class PostSiteMapProxy extends PostSite
        implements RealmObjectProxy, PostSiteMapInterface {

    /**
     * Holds the column indices for the three persisted properties plus the highest column index;
     * each index is looked up by property name in the PostSiteMap schema, not fixed in code.
     */
    public static final class PostSiteMapColumnInfo extends ColumnInfo {
        long postIdIndex;
        long postIndex;
        long siteIndex;
        /**
         * Highest column index in the table, passed to OsObjectBuilder in copy and update as the
         * width of the row it assembles.
         */
        long maxColumnIndex;

        PostSiteMapColumnInfo(OsSchemaInfo schemaInfo) {
            // Reserves room for three column entries, one for each addColumnDetails call below.
            super(3);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("PostSiteMap");
            this.postIdIndex = addColumnDetails("postId", "postId", objectSchemaInfo);
            this.postIndex = addColumnDetails("post", "post", objectSchemaInfo);
            this.siteIndex = addColumnDetails("site", "site", objectSchemaInfo);
            this.maxColumnIndex = OsObjectSchemaInfo.nativeGetMaxColumnIndex(objectSchemaInfo.nativePtr);
        }

        @Override
        public final void copy(ColumnInfo src, ColumnInfo dst) {
            final PostSiteMapColumnInfo srcInfo = (PostSiteMapColumnInfo) src;
            final PostSiteMapColumnInfo dstInfo = (PostSiteMapColumnInfo) dst;
            dstInfo.postIdIndex = srcInfo.postIdIndex;
            dstInfo.postIndex = srcInfo.postIndex;
            dstInfo.siteIndex = srcInfo.siteIndex;
            dstInfo.maxColumnIndex = srcInfo.maxColumnIndex;
        }
    }

    /**
     * Column indices for this proxy's table; set together with proxyState by
     * realm$injectObjectContext.
     */
    private PostSiteMapColumnInfo columnInfo;
    /**
     * Realm, row and construction flags for this object; every getter and setter goes through it.
     */
    private ProxyState<PostSite> proxyState;

    /**
     * Schema for the PostSiteMap table, built once when the class loads and returned by
     * getSchemaInfo.
     */
    private static final io.realm.internal.OsObjectSchemaInfo schemaInfo;
    static {
        // Three persisted properties and no computed ones.
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("PostSiteMap", 3, 0);
        // postId is a required, indexed integer primary key; realmSet$postId refuses to change it
        // once construction ends.
        builder.addPersistedProperty("postId", RealmFieldType.INTEGER, true, true, true);
        // post and site are single-object links to the Post and Site tables, stored as row links
        // that may be null.
        builder.addPersistedLinkProperty("post", RealmFieldType.OBJECT, "Post");
        builder.addPersistedLinkProperty("site", RealmFieldType.OBJECT, "Site");
        schemaInfo = builder.build();
    }

    /**
     * Relies on proxyState already being filled from the object context; copyOrUpdate and copy
     * call context.set just before constructing. Marking construction finished switches the
     * setters from the default-value path to the normal write path.
     */
    public PostSiteMapProxy() {
        proxyState.setConstructionFinished();
    }

    @Override
    public void realm$injectObjectContext() {
        // Returns early once state is set, so a second injection does not rebind this proxy to
        // another realm or row.
        if (this.proxyState != null) {
            return;
        }
        // Reads the context that the creating code placed in the thread-local immediately before
        // calling the constructor.
        final BaseRealm.RealmObjectContext context = (BaseRealm.RealmObjectContext) BaseRealm.objectContext.get();
        this.columnInfo = (PostSiteMapColumnInfo) context.columnInfo;

        this.proxyState = new ProxyState<>(this);
        proxyState.realm = context.realm;
        proxyState.row = context.row;
        // These two values decide whether setters called during construction store default values
        // and which fields they skip.
        proxyState.acceptDefaultValue = context.acceptDefaultValue;
        proxyState.excludeFields = context.excludeFields;
    }

    @Override
    public long realmGet$postId() {
        // Fails before touching the row if the realm cannot be used here, for instance after it is
        // closed.
        proxyState.realm.checkIfValid();
        return proxyState.row.getLong(columnInfo.postIdIndex);
    }

    @Override
    public void realmSet$postId(long value) {
        // During construction a default assigned to the key is dropped; the value already written
        // to the row stands.
        if (proxyState.underConstruction) {
            // default value of the primary key field if defined, is ignored.
            return;
        }

        proxyState.realm.checkIfValid();
        // After construction the key is fixed: every call throws, even one passing the current
        // value.
        throw new RealmException("Primary key field 'postId' cannot be changed after object was created.");
    }

    @Override
    public Post realmGet$post() {
        proxyState.realm.checkIfValid();
        // A null link maps straight to null; otherwise the linked row index becomes a managed Post
        // with no excluded fields.
        if (proxyState.row.isNullLink(columnInfo.postIndex)) {
            return null;
        }
        return proxyState.realm.get(Post.class, proxyState.row.getLink(columnInfo.postIndex), Collections.<String>emptyList());
    }

    @Override
    public void realmSet$post(Post value) {
        // Construction path: field defaults are stored only when acceptDefaultValue is set and
        // post is not in excludeFields.
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) return;
            if (proxyState.excludeFields.contains("post")) {
                return;
            }
            // An unmanaged Post is copied into this realm first, because a link can only point at
            // a stored row.
            if (value != null && !RealmObject.isManaged(value)) {
                value = ((Realm) proxyState.realm).copyToRealm(value);
            }

            final Row row = proxyState.row;
            if (value == null) {
                row.nullifyLink(columnInfo.postIndex);
            } else {
                proxyState.checkValidObject(value);
                // Writes through the table at this row's index, pointing at the target's row
                // index.
                row.getTable().setLink(columnInfo.postIndex, row.getIndex(), ((RealmObjectProxy)value).realmGet$proxyState().row.getIndex());
            }
            return;
        }

        // Normal path: null clears the link; otherwise checkValidObject must accept the value
        // before its row index is stored.
        proxyState.realm.checkIfValid();
        if (value == null) {
            proxyState.row.nullifyLink(columnInfo.postIndex);
            return;
        }
        proxyState.checkValidObject(value);
        proxyState.row.setLink(columnInfo.postIndex, ((RealmObjectProxy) value).realmGet$proxyState().row.getIndex());
    }

    @Override
    public Site realmGet$site() {
        proxyState.realm.checkIfValid();
        // Same lookup as realmGet$post, resolving the link to a managed Site.
        if (proxyState.row.isNullLink(columnInfo.siteIndex)) {
            return null;
        }
        return proxyState.realm.get(Site.class, proxyState.row.getLink(columnInfo.siteIndex), Collections.<String>emptyList());
    }

    @Override
    public void realmSet$site(Site value) {
        // Mirrors the post setter: defaults apply only if accepted and site is not excluded, and
        // an unmanaged Site is copied in first.
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) return;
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

        // Normal path for site, with the same null and validity handling as post.
        proxyState.realm.checkIfValid();
        if (value == null) {
            proxyState.row.nullifyLink(columnInfo.siteIndex);
            return;
        }
        proxyState.checkValidObject(value);
        proxyState.row.setLink(columnInfo.siteIndex, ((RealmObjectProxy) value).realmGet$proxyState().row.getIndex());
    }

    public static OsObjectSchemaInfo getSchemaInfo() {
        return schemaInfo;
    }

    /**
     * Resolves each column index by property name from the schema passed in.
     */
    public static PostSiteMapColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new PostSiteMapColumnInfo(schemaInfo);
    }

    /**
     * Returns the managed counterpart of object. One already managed by a realm on the same path
     * comes back unchanged. With update true the table is searched for the same postId: a hit
     * wraps that row and goes to update, a miss goes to copy. Example: update true, postId 7
     * stored at row 4 rewrites row 4; postId 8 absent inserts a new row.
     */
    public static PostSite copyOrUpdate(Realm realm, PostSiteMapColumnInfo columnInfo, PostSite object, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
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
        // A source already handled earlier in this copy pass returns its stored proxy, so shared
        // or cyclic references yield one row.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (PostSite) cachedRealmObject;
        }

        PostSiteMapProxy realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(PostSite.class);
            long pkColumnIndex = columnInfo.postIdIndex;
            long rowIndex = table.findFirstLong(pkColumnIndex, ((PostSiteMapInterface) object).realmGet$postId());
            if (rowIndex != Table.NO_MATCH) {
                try {
                    // The proxy constructor reads this context, so it is set first; the finally
                    // clears it even if construction throws, leaving no row in the thread-local.
                    context.set(realm, table.getUncheckedRow(rowIndex), columnInfo, false, Collections.<String>emptyList());
                    realmObject = new PostSiteMapProxy();
                    // Cached before update runs, so nested copies that reach this object again
                    // reuse this proxy.
                    cache.put(object, (RealmObjectProxy) realmObject);
                } finally {
                    context.clear();
                }
            } else {
                // No row holds this key, so a plain insert follows; copy still gets the original
                // update flag to pass on to linked objects.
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
     * Inserts a new row for newObject: the primary key is written, the row created and wrapped in
     * a proxy, then links are set through the proxy's setters, copying or updating Post and Site
     * values not yet in the cache.
     */
    private static PostSite copy(Realm realm, PostSiteMapColumnInfo columnInfo, PostSite newObject, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (PostSite) cachedRealmObject;
        }

        PostSiteMapInterface realmObjectSource = (PostSiteMapInterface) newObject;
        Table table = realm.getTable(PostSite.class);
        // Collects column values until createNewObject writes them as one new row.
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndex, flags);

        // Add all non-"object reference" fields
        builder.addInteger(columnInfo.postIdIndex, realmObjectSource.realmGet$postId());

        // Create the underlying object and cache it before setting any object/objectlist references
        // This will allow us to break any circular dependencies by using the object cache.
        UncheckedRow row = builder.createNewObject();
        // Same context handoff as in copyOrUpdate, with column info taken from the realm's schema.
        BaseRealm.RealmObjectContext context = (BaseRealm.RealmObjectContext) BaseRealm.objectContext.get();
        context.set(realm, row, realm.getSchema().getColumnInfo(PostSite.class), false, Collections.<String>emptyList());
        PostSiteMapProxy realmObjectCopy = new PostSiteMapProxy();
        cache.put(newObject, (RealmObjectProxy) realmObjectCopy);
        context.clear();

        // Finally add all fields that reference other Realm Objects, either directly or through a list
        Post postObj = realmObjectSource.realmGet$post();
        if (postObj == null) {
            // These setters run after construction has finished, so they take the normal path and
            // need managed values; cache hits and copyOrUpdate results both are.
            realmObjectCopy.realmSet$post(null);
        } else {
            Post cachepost = (Post) cache.get(postObj);
            if (cachepost != null) {
                realmObjectCopy.realmSet$post(cachepost);
            } else {
                // An uncached Post goes through PostCopier with the same update flag and lands in
                // the shared cache.
                realmObjectCopy.realmSet$post(PostCopier.copyOrUpdate(realm, (PostCopier.PostColumnInfo) realm.schema.getColumnInfo(Post.class), postObj, update, cache, flags));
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
                // An uncached Site goes through SiteProxy the same way.
                realmObjectCopy.realmSet$site(SiteProxy.copyOrUpdate(realm, (SiteProxy.SiteColumnInfo) realm.schema.getColumnInfo(Site.class), siteObj, update, cache, flags));
            }
        }

        return realmObjectCopy;
    }

    /**
     * Rewrites the existing row found by primary key: every column, postId and both links
     * included, is collected in a builder and applied at once. Linked objects are always copied
     * with update true, and a null link in the source is written as null, clearing the stored
     * link.
     */
    private static PostSite update(Realm realm, PostSiteMapColumnInfo columnInfo, PostSite realmObject, PostSite newObject, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        PostSiteMapInterface realmObjectSource = (PostSiteMapInterface) newObject;
        Table table = realm.getTable(PostSite.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndex, flags);

        // Add all non-"object reference" fields
        builder.addInteger(columnInfo.postIdIndex, realmObjectSource.realmGet$postId());

        // Add all object references, copying objects that are not cached yet into the Realm
        Post postObj = realmObjectSource.realmGet$post();
        if (postObj == null) {
            builder.addNull(columnInfo.postIndex);
        } else {
            Post cachepost = (Post) cache.get(postObj);
            if (cachepost != null) {
                builder.addObject(columnInfo.postIndex, cachepost);
            } else {
                builder.addObject(columnInfo.postIndex, PostCopier.copyOrUpdate(realm, (PostCopier.PostColumnInfo) realm.schema.getColumnInfo(Post.class), postObj, true, cache, flags));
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

        // Applies the collected values to the row matching postId; realmObject already wraps that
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
        StringBuilder stringBuilder = new StringBuilder("PostSiteMap = proxy[");
        stringBuilder.append("{postId:");
        stringBuilder.append(realmGet$postId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{post:");
        // Links print only as a type name or null, e.g. PostSiteMap =
        // proxy[{postId:7},{post:Post},{site:null}].
        stringBuilder.append(realmGet$post() != null ? "Post" : "null");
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
        // Only another PostSiteMapProxy can be equal, and identity is the stored row, not field
        // values.
        if (o == null || getClass() != o.getClass()) return false;

        PostSiteMapProxy aPostSiteMap = (PostSiteMapProxy)o;

        String path = proxyState.realm.getPath();
        String otherPath = aPostSiteMap.proxyState.realm.getPath();
        // Null-safe comparison: two null paths count as equal.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.row.getTable().getName();
        String otherTableName = aPostSiteMap.proxyState.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (proxyState.row.getIndex() != aPostSiteMap.proxyState.row.getIndex()) return false;

        return true;
    }

}
