/*
 * Binds a PendingMessage subclass to one row of the LocalChatMessage table, so every getter and
 * setter reads or writes that row instead of Java fields. The per-thread object context must hold
 * a realm, a row and a ColumnInfo before a proxy is constructed. realm$injectObjectContext copies
 * them into proxyState, and the constructor then ends the construction phase. ColumnInfo maps each
 * field to its column index, and the static schema description gives the table layout the proxy
 * expects. copyOrUpdate turns a source object into a managed one: it updates the row with the same
 * id when asked, or else creates a row, and it reaches the linked ChatChannel through a shared
 * cache.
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
import java.util.Date;
import java.util.Map;
import java.util.Set;
import io.realm.*;
import io.realm.internal.*;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmModel;

/**
 * Managed view of a LocalChatMessage row. Every accessor reads or writes the row held in
 * proxyState, so it only works once realm$injectObjectContext has filled that state.
 */
public final class LocalChatMessageRealmProxy extends PendingMessage implements RealmObjectProxy, LocalChatMessageRealmInterface {

    /**
     * Built once when the class loads; getExpectedObjectSchemaInfo hands out this same instance
     * every time.
     */
    private static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();

    /**
     * Column indices for this row's table, taken from the object context; every accessor looks up
     * its column here.
     */
    private ColumnInfo columnInfo;
    /**
     * Holds the realm, the row and the construction flags. It stays null until
     * realm$injectObjectContext runs, and every accessor dereferences it.
     */
    private ProxyState<PendingMessage> proxyState;

    /**
     * Maps each persisted field of the LocalChatMessage schema to its column index in the open
     * Realm.
     */
    public static final class ColumnInfo extends io.realm.internal.ColumnInfo {
        long idIndex;
        long createdAtIndex;
        long bodyIndex;
        long mediaUriIndex;
        long chatChannelIndex;
        /**
         * Read from the native schema and passed to each OsObjectBuilder in copyOrUpdate.
         */
        long maxColumnIndexValue;

        ColumnInfo(OsSchemaInfo schemaInfo) {
            super(5);
            // The schema must contain a LocalChatMessage class, and each index below is looked up
            // there by field name; five details are registered, matching the 5 given to the base
            // class.
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("LocalChatMessage");
            this.idIndex = addColumnDetails("id", "id", objectSchemaInfo);
            this.createdAtIndex = addColumnDetails("createdAt", "createdAt", objectSchemaInfo);
            this.bodyIndex = addColumnDetails("body", "body", objectSchemaInfo);
            this.mediaUriIndex = addColumnDetails("mediaUri", "mediaUri", objectSchemaInfo);
            this.chatChannelIndex = addColumnDetails("chatChannel", "chatChannel", objectSchemaInfo);
            this.maxColumnIndexValue = OsObjectSchemaInfo.nativeGetMaxColumnIndex(objectSchemaInfo.nativePtr);
        }

        /**
         * Overwrites every index in dst with the one in src, so afterwards dst resolves the same
         * columns. Both arguments must be this ColumnInfo type, or the casts throw
         * ClassCastException.
         */
        @Override
        public final void copy(io.realm.internal.ColumnInfo rawSrc, io.realm.internal.ColumnInfo rawDst) {
            ColumnInfo src = (ColumnInfo) rawSrc;
            ColumnInfo dst = (ColumnInfo) rawDst;
            dst.idIndex = src.idIndex;
            dst.createdAtIndex = src.createdAtIndex;
            dst.bodyIndex = src.bodyIndex;
            dst.mediaUriIndex = src.mediaUriIndex;
            dst.chatChannelIndex = src.chatChannelIndex;
            dst.maxColumnIndexValue = src.maxColumnIndexValue;
        }
    }

    /**
     * proxyState must already be set when this body runs, so the object context has to be injected
     * first. Ending the construction phase sends later setter calls down the managed branch, and
     * from then on realmSet$id throws.
     */
    public LocalChatMessageRealmProxy() {
        proxyState.setConstructionFinished();
    }

    /**
     * Copies the realm, row, column indices and construction flags from the per-thread object
     * context into a new proxyState. It needs that context set, which copyOrUpdate arranges around
     * each proxy it constructs.
     */
    @Override
    public void realm$injectObjectContext() {
        // Already injected: a second call leaves the existing row binding untouched.
        if (this.proxyState != null) {
            return;
        }

        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        columnInfo = (ColumnInfo) context.columnInfo;
        proxyState = new ProxyState<PendingMessage>(this);
        proxyState.realm = context.realm;
        proxyState.row = context.row;
        // acceptDefaultValue decides whether setters called during construction write to the row;
        // excludeFields names link fields those setters skip.
        proxyState.acceptDefaultValue = context.acceptDefaultValue;
        proxyState.excludeFields = context.excludeFields;
    }

    @Override
    @SuppressWarnings("cast")
    public String realmGet$id() {
        // checkIfValid throws before the row is touched if this Realm instance cannot be used
        // here.
        proxyState.realm.checkIfValid();
        return (java.lang.String) proxyState.row.getString(columnInfo.idIndex);
    }

    @Override
    public void realmSet$id(String value) {
        // During construction any value is dropped, because the id is written when the row is
        // created. After construction every call throws once the validity check passes, so the key
        // of an existing row never changes.
        if (proxyState.underConstruction) {
            // default value of the primary key is always ignored.
            return;
        }

        // Primary Key can only be changed before object is inserted into Realm.
        proxyState.realm.checkIfValid();
        throw new RealmException("Primary key field 'id' cannot be changed after object was created.");
    }

    @Override
    @SuppressWarnings("cast")
    public Date realmGet$createdAt() {
        proxyState.realm.checkIfValid();
        // createdAt is nullable in the schema, so a null cell is checked before the date is read.
        if (proxyState.row.isNull(columnInfo.createdAtIndex)) {
            return null;
        }
        return (java.util.Date) proxyState.row.getDate(columnInfo.createdAtIndex);
    }

    @Override
    public void realmSet$createdAt(Date value) {
        // Construction phase: the value is written only if the context accepted defaults, and it
        // goes through the table using this row's index.
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            final Row row = proxyState.row;
            if (value == null) {
                row.getTable().setNull(columnInfo.createdAtIndex, row.getIndex());
            } else {
                row.getTable().setDate(columnInfo.createdAtIndex, row.getIndex(), value);
            }
            return;
        }

        // After construction a null clears the cell, and any other value overwrites it.
        proxyState.realm.checkIfValid();
        if (value == null) {
            proxyState.row.setNull(columnInfo.createdAtIndex);
            return;
        }
        proxyState.row.setDate(columnInfo.createdAtIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public String realmGet$body() {
        proxyState.realm.checkIfValid();
        return (java.lang.String) proxyState.row.getString(columnInfo.bodyIndex);
    }

    /**
     * Same two-phase write as createdAt, here for the nullable body string.
     */
    @Override
    public void realmSet$body(String value) {
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            final Row row = proxyState.row;
            if (value == null) {
                row.getTable().setNull(columnInfo.bodyIndex, row.getIndex());
            } else {
                row.getTable().setString(columnInfo.bodyIndex, row.getIndex(), value);
            }
            return;
        }

        proxyState.realm.checkIfValid();
        if (value == null) {
            proxyState.row.setNull(columnInfo.bodyIndex);
            return;
        }
        proxyState.row.setString(columnInfo.bodyIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public String realmGet$mediaUri() {
        proxyState.realm.checkIfValid();
        return (java.lang.String) proxyState.row.getString(columnInfo.mediaUriIndex);
    }

    /**
     * Same two-phase write as body, here for the nullable mediaUri string.
     */
    @Override
    public void realmSet$mediaUri(String value) {
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            final Row row = proxyState.row;
            if (value == null) {
                row.getTable().setNull(columnInfo.mediaUriIndex, row.getIndex());
            } else {
                row.getTable().setString(columnInfo.mediaUriIndex, row.getIndex(), value);
            }
            return;
        }

        proxyState.realm.checkIfValid();
        if (value == null) {
            proxyState.row.setNull(columnInfo.mediaUriIndex);
            return;
        }
        proxyState.row.setString(columnInfo.mediaUriIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public ChatChannel realmGet$chatChannel() {
        proxyState.realm.checkIfValid();
        // A null link yields null; otherwise the stored target row index is resolved through the
        // Realm into a managed ChatChannel.
        if (proxyState.row.isNullLink(columnInfo.chatChannelIndex)) {
            return null;
        }
        return (ChatChannel) proxyState.realm.get(ChatChannel.class, proxyState.row.getLink(columnInfo.chatChannelIndex), Collections.<String>emptyList());
    }

    @Override
    public void realmSet$chatChannel(ChatChannel value) {
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            // During construction the link is also skipped when the context excludes the
            // chatChannel field.
            if (proxyState.excludeFields.contains("chatChannel")) {
                return;
            }
            // An unmanaged channel is first copied into this Realm so the link can point at a real
            // row; the cast requires the proxy's realm to be a Realm.
            if (value != null && !RealmObject.isManaged(value)) {
                value = ((Realm) proxyState.realm).copyToRealm(value);
            }
            final Row row = proxyState.row;
            if (value == null) {
                row.nullifyLink(columnInfo.chatChannelIndex);
            } else {
                // checkValidObject rejects a target that is not a valid object of this Realm
                // before its row index is stored as the link.
                proxyState.checkValidObject(value);
                row.getTable().setLink(columnInfo.chatChannelIndex, row.getIndex(), ((RealmObjectProxy)value).realmGet$proxyState().row.getIndex());
            }
            return;
        }

        // After construction no copy is made, so value must already be a managed ChatChannel, and
        // its row index becomes the link.
        proxyState.realm.checkIfValid();
        if (value == null) {
            proxyState.row.nullifyLink(columnInfo.chatChannelIndex);
            return;
        }
        proxyState.checkValidObject(value);
        proxyState.row.setLink(columnInfo.chatChannelIndex, ((RealmObjectProxy)value).realmGet$proxyState().row.getIndex());
    }

    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return expectedObjectSchemaInfo;
    }

    /**
     * Describes the LocalChatMessage table with five persisted properties and no computed ones;
     * the three flags after each type are primary key, indexed and required.
     */
    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        final OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("LocalChatMessage", 5, 0);
        // id is the primary key, indexed and nullable, which is why copyOrUpdate can search for a
        // null key with findFirstNull.
        builder.addPersistedProperty("id", RealmFieldType.STRING, true, true, false);
        // createdAt is indexed but is not a key; body and mediaUri below are plain nullable
        // strings.
        builder.addPersistedProperty("createdAt", RealmFieldType.DATE, false, true, false);
        builder.addPersistedProperty("body", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("mediaUri", RealmFieldType.STRING, false, false, false);
        // chatChannel links to a single row of the ChatChannel class.
        builder.addPersistedLinkProperty("chatChannel", RealmFieldType.OBJECT, "ChatChannel");
        return builder.build();
    }

    public static ColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new ColumnInfo(schemaInfo);
    }

    /**
     * Returns a managed PendingMessage for the source object. A proxy already in this Realm is
     * returned unchanged. Otherwise the row with the same id is updated (only when update is true
     * and that row exists), or a new row is created. The cache maps each source object to its
     * managed counterpart, so an object met more than once in one graph resolves to a single row.
     */
    @SuppressWarnings("cast")
    public static PendingMessage copyOrUpdate(Realm realm, ColumnInfo columnInfo, PendingMessage object, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // Only a proxy that is already bound to a Realm can return early or be rejected here;
        // unmanaged objects go on to the copy.
        if (object instanceof RealmObjectProxy) {
            final BaseRealm otherRealm = ((RealmObjectProxy)object).realmGet$proxyState().realm;
            if (otherRealm != null) {
                // Managed objects cannot cross threads, so a source from another thread's Realm
                // throws IllegalArgumentException.
                if (otherRealm.threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                // A matching file path means the object already lives in this Realm, so there is
                // nothing to copy.
                if (otherRealm.getPath().equals(realm.getPath())) {
                    return object;
                }
            }
        }
        final BaseRealm.RealmObjectContext cacheContext = BaseRealm.objectContext.get();
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (PendingMessage) cachedRealmObject;
        }

        // Falls back to a plain copy when no row with the same primary key exists
        boolean canUpdate = update;
        PendingMessage realmObject = null;
        // Looks up an existing row by primary key. For example, a source whose id "m1" is already
        // stored makes findFirstString return that row's index, and canUpdate stays true. An id
        // with no row returns Table.NO_MATCH, which turns the call into a plain copy.
        if (update) {
            Table table = realm.getTable(PendingMessage.class);
            long pkColumnIndex = columnInfo.idIndex;
            long rowIndex;
            Object value = ((LocalChatMessageRealmInterface) object).realmGet$id();
            // A null id matches the row whose id is null, which the nullable key column allows.
            if (value == null) {
                rowIndex = table.findFirstNull(pkColumnIndex);
            } else {
                rowIndex = table.findFirstString(pkColumnIndex, (String)value);
            }
            if (rowIndex != Table.NO_MATCH) {
                // The context is set only so the new proxy can inject it. The finally clears it
                // even if construction throws, so no later proxy on this thread picks up this row.
                try {
                    cacheContext.set(realm, table.getUncheckedRow(rowIndex), columnInfo, false, Collections.<String> emptyList());
                    realmObject = new LocalChatMessageRealmProxy();
                    cache.put(object, (RealmObjectProxy) realmObject);
                } finally {
                    cacheContext.clear();
                }
            } else {
                canUpdate = false;
            }
        }

        // Update path: every column is rewritten from the source into the existing row that shares
        // its id.
        if (canUpdate) {
            LocalChatMessageRealmInterface realmObjectSource = (LocalChatMessageRealmInterface) object;
            Table table = realm.getTable(PendingMessage.class);
            OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndexValue, flags);
            builder.addString(columnInfo.idIndex, realmObjectSource.realmGet$id());
            builder.addDate(columnInfo.createdAtIndex, realmObjectSource.realmGet$createdAt());
            builder.addString(columnInfo.bodyIndex, realmObjectSource.realmGet$body());
            builder.addString(columnInfo.mediaUriIndex, realmObjectSource.realmGet$mediaUri());

            // The channel is linked by reference: a cached managed copy is reused, otherwise it is
            // copied or updated recursively, always with update set to true in this branch.
            ChatChannel chatChannelObj = realmObjectSource.realmGet$chatChannel();
            if (chatChannelObj == null) {
                builder.addNull(columnInfo.chatChannelIndex);
            } else {
                ChatChannel cachechatChannel = (ChatChannel) cache.get(chatChannelObj);
                if (cachechatChannel != null) {
                    builder.addObject(columnInfo.chatChannelIndex, cachechatChannel);
                } else {
                    builder.addObject(columnInfo.chatChannelIndex, ChatChannelProxy.copyOrUpdate(realm, (ChatChannelProxy.ColumnInfo) realm.schema.getColumnInfo(ChatChannel.class), chatChannelObj, true, cache, flags));
                }
            }

            // Writes the collected values into the row with the matching primary key. The proxy
            // built during the lookup already reads that row, so the caller sees the new values.
            builder.updateExistingObject();
            return realmObject;
        }

        RealmObjectProxy cachedCopy = cache.get(object);
        if (cachedCopy != null) {
            return (PendingMessage) cachedCopy;
        }

        // Copy path: the scalar columns, including the id, are written into a brand-new row.
        LocalChatMessageRealmInterface realmObjectSource = (LocalChatMessageRealmInterface) object;
        Table table = realm.getTable(PendingMessage.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndexValue, flags);

        // Add all non-"object reference" fields
        builder.addString(columnInfo.idIndex, realmObjectSource.realmGet$id());
        builder.addDate(columnInfo.createdAtIndex, realmObjectSource.realmGet$createdAt());
        builder.addString(columnInfo.bodyIndex, realmObjectSource.realmGet$body());
        builder.addString(columnInfo.mediaUriIndex, realmObjectSource.realmGet$mediaUri());

        // Create the underlying object and cache it before setting any object/objectlist references
        // This is needed for cyclic object graphs.
        UncheckedRow row = builder.createNewObject();
        // Binds a fresh proxy to the new row through the per-thread context, which is cleared as
        // soon as the proxy exists.
        final BaseRealm.RealmObjectContext copyContext = BaseRealm.objectContext.get();
        copyContext.set(realm, row, realm.getSchema().getColumnInfo(PendingMessage.class), false, Collections.<String> emptyList());
        LocalChatMessageRealmProxy realmObjectCopy = new LocalChatMessageRealmProxy();
        copyContext.clear();
        cache.put(object, realmObjectCopy);

        // Finally add all fields that reference other Realm Objects, either directly or through a list
        ChatChannel chatChannelObj = realmObjectSource.realmGet$chatChannel();
        // Construction has already finished, so realmSet$chatChannel takes the managed branch and
        // needs a managed channel. Both the cache and the recursive copyOrUpdate supply one, and
        // the caller's update flag is passed on unchanged.
        if (chatChannelObj == null) {
            realmObjectCopy.realmSet$chatChannel(null);
        } else {
            ChatChannel cachechatChannel = (ChatChannel) cache.get(chatChannelObj);
            if (cachechatChannel != null) {
                realmObjectCopy.realmSet$chatChannel(cachechatChannel);
            } else {
                realmObjectCopy.realmSet$chatChannel(ChatChannelProxy.copyOrUpdate(realm, (ChatChannelProxy.ColumnInfo) realm.schema.getColumnInfo(ChatChannel.class), chatChannelObj, update, cache, flags));
            }
        }

        return realmObjectCopy;
    }

    /**
     * Prints each scalar field but only the presence of the channel link, so no linked object is
     * expanded. An invalid object prints a fixed marker without reading the row.
     */
    @Override
    @SuppressWarnings("ArrayToString")
    public String toString() {
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("LocalChatMessage = proxy[");
        stringBuilder.append("{id:");
        stringBuilder.append(realmGet$id() != null ? realmGet$id() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{createdAt:");
        stringBuilder.append(realmGet$createdAt() != null ? realmGet$createdAt() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{body:");
        stringBuilder.append(realmGet$body() != null ? realmGet$body() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{mediaUri:");
        stringBuilder.append(realmGet$mediaUri() != null ? realmGet$mediaUri() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{chatChannel:");
        stringBuilder.append(realmGet$chatChannel() != null ? "ChatChannel" : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    /**
     * Hashes the Realm file path, the table name and the row index, so any two proxies of one row
     * share a hash. For row index 5 the high word is zero, so the fold adds 5 to 31 times the
     * partial result.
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
     * Two proxies are equal only when both are this class and point at the same row index of the
     * same table in the same Realm file, which keeps equals consistent with hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LocalChatMessageRealmProxy aLocalChatMessage = (LocalChatMessageRealmProxy)o;

        String path = proxyState.realm.getPath();
        String otherPath = aLocalChatMessage.proxyState.realm.getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.row.getTable().getName();
        String otherTableName = aLocalChatMessage.proxyState.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (proxyState.row.getIndex() != aLocalChatMessage.proxyState.row.getIndex()) return false;

        return true;
    }
}
