/*
 * Binds a User3 object to one row of the Realm "User" table: each getter and setter goes through
 * proxyState.row at a column index that UserColumnInfo looks up by property name in the schema. An
 * instance gets its Realm, row and column info from the thread's BaseRealm.objectContext, which
 * callers set just before constructing it and clear afterwards. copyOrUpdate is the entry point
 * for storing an object: it returns one already in this Realm, reuses a cached copy, updates the
 * row with a matching id, or inserts a new row through copy, recursing into linked Level and
 * Counters objects with one shared cache.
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
 * Extends User3 so a proxy can stand in for a User3, with the accessors below reading and writing
 * the stored row.
 */
public final class UserRealmProxy extends User3 implements RealmObjectProxy, UserRealmInterface {

    /**
     * Built once when the class loads and handed out unchanged by getExpectedObjectSchemaInfo; it
     * describes the table layout this proxy expects.
     */
    private static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();

    /**
     * Both fields stay null until realm$injectObjectContext runs, and every accessor dereferences
     * them, so a proxy must be injected before any getter or setter is called.
     */
    private UserColumnInfo columnInfo;
    private ProxyState<User3> proxyState;

    /**
     * Holds the native column index of each persisted field, resolved once by property name, so
     * accessors need no name lookup per call.
     */
    @SuppressWarnings("unused")
    public static final class UserColumnInfo extends ColumnInfo {
        long idIndex;
        long nameIndex;
        long usernameIndex;
        long emailIndex;
        long pointsIndex;
        long roleIndex;
        long levelIdIndex;
        long avatarIndex;
        long levelIndex;
        long nextLevelIndex;
        long countersIndex;
        /**
         * Highest column index in the table as reported by native code; copy and update pass it to
         * OsObjectBuilder to size the row being built.
         */
        long maxColumnIndexValue;

        /**
         * The 11 passed to super matches the eleven addColumnDetails calls below; the schema is
         * looked up under the name "User", so the table name differs from the User3 class name.
         */
        UserColumnInfo(OsSchemaInfo schemaInfo) {
            super(11);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("User");
            this.idIndex = addColumnDetails("id", "id", objectSchemaInfo);
            this.nameIndex = addColumnDetails("name", "name", objectSchemaInfo);
            this.usernameIndex = addColumnDetails("username", "username", objectSchemaInfo);
            this.emailIndex = addColumnDetails("email", "email", objectSchemaInfo);
            this.pointsIndex = addColumnDetails("points", "points", objectSchemaInfo);
            this.roleIndex = addColumnDetails("role", "role", objectSchemaInfo);
            this.levelIdIndex = addColumnDetails("levelId", "levelId", objectSchemaInfo);
            this.avatarIndex = addColumnDetails("avatar", "avatar", objectSchemaInfo);
            this.levelIndex = addColumnDetails("level", "level", objectSchemaInfo);
            this.nextLevelIndex = addColumnDetails("nextLevel", "nextLevel", objectSchemaInfo);
            this.countersIndex = addColumnDetails("counters", "counters", objectSchemaInfo);
            this.maxColumnIndexValue = OsObjectSchemaInfo.nativeGetMaxColumnIndex(objectSchemaInfo.nativePtr);
        }

        @Override
        public final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final UserColumnInfo src = (UserColumnInfo) rawSrc;
            final UserColumnInfo dst = (UserColumnInfo) rawDst;
            dst.idIndex = src.idIndex;
            dst.nameIndex = src.nameIndex;
            dst.usernameIndex = src.usernameIndex;
            dst.emailIndex = src.emailIndex;
            dst.pointsIndex = src.pointsIndex;
            dst.roleIndex = src.roleIndex;
            dst.levelIdIndex = src.levelIdIndex;
            dst.avatarIndex = src.avatarIndex;
            dst.levelIndex = src.levelIndex;
            dst.nextLevelIndex = src.nextLevelIndex;
            dst.countersIndex = src.countersIndex;
            dst.maxColumnIndexValue = src.maxColumnIndexValue;
        }
    }

    /**
     * Marks construction finished, after which the setters leave their under-construction branch
     * and write through the Realm; proxyState must already be set by realm$injectObjectContext,
     * which is why copyOrUpdate and copy fill BaseRealm.objectContext before calling new
     * UserRealmProxy().
     */
    public UserRealmProxy() {
        proxyState.setConstructionFinished();
    }

    @Override
    public void realm$injectObjectContext() {
        // Returns early once set, so a second call keeps the first Realm and row instead of taking
        // whatever context the thread holds at that moment.
        if (this.proxyState != null) {
            return;
        }

        // objectContext is per thread; its values are only meaningful between a caller's set and
        // clear, as done around each constructor call in this class.
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.columnInfo = (UserColumnInfo) context.columnInfo;
        this.proxyState = new ProxyState<User3>(this);
        proxyState.realm = context.realm;
        proxyState.row = context.row;
        // acceptDefaultValue and excludeFields decide what the setters do while underConstruction
        // is true; the callers in this class pass false and an empty list, so in those paths every
        // setter returns without writing during construction.
        proxyState.acceptDefaultValue = context.acceptDefaultValue;
        proxyState.excludeFields = context.excludeFields;
    }

    @Override
    @SuppressWarnings("cast")
    public long realmGet$id() {
        // Validates the owning Realm before touching the row; every getter and every setter
        // outside construction begins with this call.
        proxyState.realm.checkIfValid();
        return (long) proxyState.row.getLong(columnInfo.idIndex);
    }

    @Override
    public void realmSet$id(long value) {
        // The id can only be written through OsObjectBuilder in copy or update; outside
        // construction this setter always throws after the validity check, even when the value
        // equals the stored one.
        if (proxyState.underConstruction) {
            // default value of the primary key is always ignored.
            return;
        }

        proxyState.realm.checkIfValid();
        throw new RealmException("Primary key field 'id' cannot be changed after object was created.");
    }

    @Override
    @SuppressWarnings("cast")
    public String realmGet$name() {
        proxyState.realm.checkIfValid();
        return (java.lang.String) proxyState.row.getString(columnInfo.nameIndex);
    }

    @Override
    public void realmSet$name(String value) {
        // During construction the value is a default coming from object creation: it is dropped
        // unless acceptDefaultValue is set, and otherwise written through the table at this row's
        // index without a Realm validity check.
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            final Row row = proxyState.row;
            if (value == null) {
                // name is nullable in the schema (required is false), so null is stored as a null
                // cell rather than being rejected.
                row.getTable().setNull(columnInfo.nameIndex, row.getIndex());
            } else {
                row.getTable().setString(columnInfo.nameIndex, row.getIndex(), value);
            }
            return;
        }
        // After construction writes go straight through the row; a Realm that fails checkIfValid
        // throws before anything is written.
        proxyState.realm.checkIfValid();
        if (value == null) {
            proxyState.row.setNull(columnInfo.nameIndex);
            return;
        }
        proxyState.row.setString(columnInfo.nameIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public String realmGet$username() {
        proxyState.realm.checkIfValid();
        return (java.lang.String) proxyState.row.getString(columnInfo.usernameIndex);
    }

    /**
     * username follows the same default-value and null handling as realmSet$name and is likewise
     * nullable in the schema.
     */
    @Override
    public void realmSet$username(String value) {
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            final Row row = proxyState.row;
            if (value == null) {
                row.getTable().setNull(columnInfo.usernameIndex, row.getIndex());
            } else {
                row.getTable().setString(columnInfo.usernameIndex, row.getIndex(), value);
            }
            return;
        }
        proxyState.realm.checkIfValid();
        if (value == null) {
            proxyState.row.setNull(columnInfo.usernameIndex);
            return;
        }
        proxyState.row.setString(columnInfo.usernameIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public String realmGet$email() {
        proxyState.realm.checkIfValid();
        return (java.lang.String) proxyState.row.getString(columnInfo.emailIndex);
    }

    @Override
    public void realmSet$email(String value) {
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            final Row row = proxyState.row;
            if (value == null) {
                row.getTable().setNull(columnInfo.emailIndex, row.getIndex());
            } else {
                row.getTable().setString(columnInfo.emailIndex, row.getIndex(), value);
            }
            return;
        }
        proxyState.realm.checkIfValid();
        if (value == null) {
            proxyState.row.setNull(columnInfo.emailIndex);
            return;
        }
        proxyState.row.setString(columnInfo.emailIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public long realmGet$points() {
        proxyState.realm.checkIfValid();
        return (long) proxyState.row.getLong(columnInfo.pointsIndex);
    }

    @Override
    public void realmSet$points(long value) {
        // points is a primitive long declared required in the schema, so unlike the String setters
        // there is no null branch; the same default-value rules apply during construction.
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            final Row row = proxyState.row;
            row.getTable().setLong(columnInfo.pointsIndex, row.getIndex(), value);
            return;
        }
        proxyState.realm.checkIfValid();
        proxyState.row.setLong(columnInfo.pointsIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public String realmGet$role() {
        proxyState.realm.checkIfValid();
        return (java.lang.String) proxyState.row.getString(columnInfo.roleIndex);
    }

    @Override
    public void realmSet$role(String value) {
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            final Row row = proxyState.row;
            if (value == null) {
                row.getTable().setNull(columnInfo.roleIndex, row.getIndex());
            } else {
                row.getTable().setString(columnInfo.roleIndex, row.getIndex(), value);
            }
            return;
        }
        proxyState.realm.checkIfValid();
        if (value == null) {
            proxyState.row.setNull(columnInfo.roleIndex);
            return;
        }
        proxyState.row.setString(columnInfo.roleIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public long realmGet$levelId() {
        proxyState.realm.checkIfValid();
        return (long) proxyState.row.getLong(columnInfo.levelIdIndex);
    }

    @Override
    public void realmSet$levelId(long value) {
        // levelId is an independent integer column: setting it does not change the level link, and
        // realmSet$level does not update it, so callers must keep the two in step themselves.
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            final Row row = proxyState.row;
            row.getTable().setLong(columnInfo.levelIdIndex, row.getIndex(), value);
            return;
        }
        proxyState.realm.checkIfValid();
        proxyState.row.setLong(columnInfo.levelIdIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public String realmGet$avatar() {
        proxyState.realm.checkIfValid();
        return (java.lang.String) proxyState.row.getString(columnInfo.avatarIndex);
    }

    @Override
    public void realmSet$avatar(String value) {
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            final Row row = proxyState.row;
            if (value == null) {
                row.getTable().setNull(columnInfo.avatarIndex, row.getIndex());
            } else {
                row.getTable().setString(columnInfo.avatarIndex, row.getIndex(), value);
            }
            return;
        }
        proxyState.realm.checkIfValid();
        if (value == null) {
            proxyState.row.setNull(columnInfo.avatarIndex);
            return;
        }
        proxyState.row.setString(columnInfo.avatarIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public Level realmGet$level() {
        proxyState.realm.checkIfValid();
        // A null link returns null; otherwise realm.get builds a Level proxy for the row index
        // stored in the link column.
        if (proxyState.row.isNullLink(columnInfo.levelIndex)) {
            return null;
        }
        return proxyState.realm.get(Level.class, proxyState.row.getLink(columnInfo.levelIndex), Collections.<String>emptyList());
    }

    @Override
    public void realmSet$level(Level value) {
        // During construction the link is skipped when acceptDefaultValue is false or "level" is
        // in excludeFields; an unmanaged Level is first stored with copyToRealm, which needs
        // proxyState.realm to be a Realm or the cast throws ClassCastException.
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            if (proxyState.excludeFields.contains("level")) {
                return;
            }
            if (value != null) {
                boolean isManaged = RealmObject.isManaged(value);
                if (!isManaged) {
                    value = ((Realm) proxyState.realm).copyToRealm(value);
                }
            }

            final Row row = proxyState.row;
            if (value == null) {
                row.nullifyLink(columnInfo.levelIndex);
            } else {
                // checkValidObject validates the target before its row index is read for the link.
                proxyState.checkValidObject(value);
                // The link stores the target's row index taken from its own proxyState, so value
                // must be a RealmObjectProxy by now; the copyToRealm step above ensures that for
                // unmanaged input.
                row.getTable().setLink(columnInfo.levelIndex, row.getIndex(), ((RealmObjectProxy) value).realmGet$proxyState().row.getIndex());
            }
            return;
        }
        // After construction an unmanaged Level is not copied in; it goes straight to
        // checkValidObject, while null clears the link with nullifyLink.
        proxyState.realm.checkIfValid();
        if (value == null) {
            proxyState.row.nullifyLink(columnInfo.levelIndex);
            return;
        }

        proxyState.checkValidObject(value);
        proxyState.row.setLink(columnInfo.levelIndex, ((RealmObjectProxy) value).realmGet$proxyState().row.getIndex());
    }

    @Override
    @SuppressWarnings("cast")
    public Level realmGet$nextLevel() {
        proxyState.realm.checkIfValid();
        // Reads a second, separate link into the Level table; it may point at the same row as
        // level or at a different one.
        if (proxyState.row.isNullLink(columnInfo.nextLevelIndex)) {
            return null;
        }
        return proxyState.realm.get(Level.class, proxyState.row.getLink(columnInfo.nextLevelIndex), Collections.<String>emptyList());
    }

    @Override
    public void realmSet$nextLevel(Level value) {
        // Same steps as realmSet$level, but for the nextLevel column and the "nextLevel" entry in
        // excludeFields.
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            if (proxyState.excludeFields.contains("nextLevel")) {
                return;
            }
            if (value != null) {
                boolean isManaged = RealmObject.isManaged(value);
                if (!isManaged) {
                    value = ((Realm) proxyState.realm).copyToRealm(value);
                }
            }

            final Row row = proxyState.row;
            if (value == null) {
                row.nullifyLink(columnInfo.nextLevelIndex);
            } else {
                proxyState.checkValidObject(value);
                row.getTable().setLink(columnInfo.nextLevelIndex, row.getIndex(), ((RealmObjectProxy) value).realmGet$proxyState().row.getIndex());
            }
            return;
        }
        proxyState.realm.checkIfValid();
        if (value == null) {
            proxyState.row.nullifyLink(columnInfo.nextLevelIndex);
            return;
        }

        proxyState.checkValidObject(value);
        proxyState.row.setLink(columnInfo.nextLevelIndex, ((RealmObjectProxy) value).realmGet$proxyState().row.getIndex());
    }

    @Override
    @SuppressWarnings("cast")
    public Counters realmGet$counters() {
        proxyState.realm.checkIfValid();
        // Same link lookup as realmGet$level, but builds a Counters proxy from the counters
        // column.
        if (proxyState.row.isNullLink(columnInfo.countersIndex)) {
            return null;
        }
        return proxyState.realm.get(Counters.class, proxyState.row.getLink(columnInfo.countersIndex), Collections.<String>emptyList());
    }

    @Override
    public void realmSet$counters(Counters value) {
        // Same rules as realmSet$level for the counters link: skipped when excluded during
        // construction, unmanaged values copied in first, null clears the link.
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            if (proxyState.excludeFields.contains("counters")) {
                return;
            }
            if (value != null) {
                boolean isManaged = RealmObject.isManaged(value);
                if (!isManaged) {
                    value = ((Realm) proxyState.realm).copyToRealm(value);
                }
            }

            final Row row = proxyState.row;
            if (value == null) {
                row.nullifyLink(columnInfo.countersIndex);
            } else {
                proxyState.checkValidObject(value);
                row.getTable().setLink(columnInfo.countersIndex, row.getIndex(), ((RealmObjectProxy) value).realmGet$proxyState().row.getIndex());
            }
            return;
        }
        proxyState.realm.checkIfValid();
        if (value == null) {
            proxyState.row.nullifyLink(columnInfo.countersIndex);
            return;
        }

        proxyState.checkValidObject(value);
        proxyState.row.setLink(columnInfo.countersIndex, ((RealmObjectProxy) value).realmGet$proxyState().row.getIndex());
    }

    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        // Callers get the same shared instance each time; it is not rebuilt per call.
        return expectedObjectSchemaInfo;
    }

    public static UserColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        // Resolves column indexes against the given schema on every call; the result is not cached
        // here.
        return new UserColumnInfo(schemaInfo);
    }

    /**
     * Decides between returning, reusing, updating and inserting. Example with update true: an
     * unmanaged User3 with id 42 and a stored row whose id is 42 leads to update on that row; with
     * no such row, or with update false, copy inserts a new row.
     */
    public static User3 copyOrUpdate(Realm realm, UserColumnInfo columnInfo, User3 object, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy proxy = (RealmObjectProxy) object;
            if (proxy.realmGet$proxyState().realm != null) {
                final BaseRealm otherRealm = proxy.realmGet$proxyState().realm;
                // The thread check comes first, so a managed object from another thread fails even
                // when its Realm has the same path.
                if (otherRealm.threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                // Already managed by this Realm
                if (otherRealm.getPath().equals(realm.getPath())) {
                    return object;
                }
            }
        }
        // Fetched here because the update branch must set it around the proxy constructor.
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // A cache hit means this object was already stored earlier in the same call tree, for
        // example through a link from another object, so the same managed copy is reused.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (User3) cachedRealmObject;
        }

        UserRealmProxy realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(User3.class);
            long pkColumnIndex = columnInfo.idIndex;
            long primaryKeyValue = ((UserRealmInterface) object).realmGet$id();
            // Searches the primary key column for the id; Table.NO_MATCH turns the update into an
            // insert.
            long rowIndex = table.findFirstLong(pkColumnIndex, primaryKeyValue);
            if (rowIndex == Table.NO_MATCH) {
                canUpdate = false;
            } else {
                try {
                    // acceptDefaultValue false with an empty exclude list makes every setter a
                    // no-op during construction, so building the proxy leaves the existing row
                    // untouched; the finally clears the context even if construction throws, so
                    // later proxies on this thread do not pick up this row.
                    objectContext.set(realm, table.getUncheckedRow(rowIndex), columnInfo, false, Collections.<String>emptyList());
                    realmObject = new UserRealmProxy();
                    // Cached before update runs so a link cycle back to this object resolves to
                    // this proxy instead of recursing again.
                    cache.put(object, realmObject);
                } finally {
                    objectContext.clear();
                }
            }
        }

        if (canUpdate) {
            return update(realm, columnInfo, realmObject, object, cache, flags);
        } else {
            // update is passed on so that linked Level and Counters objects are themselves copied
            // or updated by the same rule.
            return copy(realm, columnInfo, object, update, cache, flags);
        }
    }

    /**
     * Inserts a new row: plain fields, including the primary key, go into the builder first, the
     * row is created and cached, and only then are links set through the managed setters, which
     * can recurse into copyOrUpdate for linked objects.
     */
    private static User3 copy(Realm realm, UserColumnInfo columnInfo, User3 newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            // Has already been been added in the context of this query (Child object or recursive link)
            return (User3) cachedRealmObject;
        }

        // The cast needs newObject to implement UserRealmInterface; its getters supply every value
        // written below.
        UserRealmInterface unmanagedSource = (UserRealmInterface) newObject;

        Table table = realm.getTable(User3.class);
        // flags go to this builder and on to every child copyOrUpdate call below.
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndexValue, flags);

        // Add all non-"object reference" fields
        builder.addInteger(columnInfo.idIndex, unmanagedSource.realmGet$id());
        builder.addString(columnInfo.nameIndex, unmanagedSource.realmGet$name());
        builder.addString(columnInfo.usernameIndex, unmanagedSource.realmGet$username());
        builder.addString(columnInfo.emailIndex, unmanagedSource.realmGet$email());
        builder.addInteger(columnInfo.pointsIndex, unmanagedSource.realmGet$points());
        builder.addString(columnInfo.roleIndex, unmanagedSource.realmGet$role());
        builder.addInteger(columnInfo.levelIdIndex, unmanagedSource.realmGet$levelId());
        builder.addString(columnInfo.avatarIndex, unmanagedSource.realmGet$avatar());

        // Create the underlying object and cache it before setting any object/objectlist references
        // This will allow us to break any circular dependencies by using the object cache.
        UncheckedRow row = builder.createNewObject();
        // The row already exists when the proxy is built; the context is set only around the
        // constructor call so the proxy attaches to this row.
        BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // Column info here comes from the Realm schema rather than the columnInfo parameter;
        // acceptDefaultValue false with no excluded fields keeps the setters from writing defaults
        // during construction.
        objectContext.set(realm, row, realm.getSchema().getColumnInfo(User3.class), false, Collections.<String> emptyList());
        UserRealmProxy managedCopy = new UserRealmProxy();
        // Caching before links are set means a child that links back to newObject finds this copy
        // in the cache instead of inserting a second row.
        cache.put(newObject, managedCopy);
        objectContext.clear();

        // Finally add all fields that reference other Realm Objects
        Level levelObj = unmanagedSource.realmGet$level();
        // Construction is finished by now, so realmSet$level takes its managed branch: null clears
        // the link, a cached Level is linked directly, and otherwise LevelRealmProxy.copyOrUpdate
        // stores the Level first and returns its managed object.
        if (levelObj == null) {
            managedCopy.realmSet$level(null);
        } else {
            Level cachelevel = (Level) cache.get(levelObj);
            if (cachelevel != null) {
                managedCopy.realmSet$level(cachelevel);
            } else {
                // The current update flag is passed on, so the Level is copied or updated by the
                // same rule as this User3.
                managedCopy.realmSet$level(LevelRealmProxy.copyOrUpdate(realm, (LevelRealmProxy.LevelColumnInfo) realm.schema.getColumnInfo(Level.class), levelObj, update, cache, flags));
            }
        }

        Level nextLevelObj = unmanagedSource.realmGet$nextLevel();
        // nextLevel is handled separately from level; if both hold the same unmanaged Level, the
        // cache makes this lookup reuse the copy made for level instead of storing it twice.
        if (nextLevelObj == null) {
            managedCopy.realmSet$nextLevel(null);
        } else {
            Level cachenextLevel = (Level) cache.get(nextLevelObj);
            if (cachenextLevel != null) {
                managedCopy.realmSet$nextLevel(cachenextLevel);
            } else {
                managedCopy.realmSet$nextLevel(LevelRealmProxy.copyOrUpdate(realm, (LevelRealmProxy.LevelColumnInfo) realm.schema.getColumnInfo(Level.class), nextLevelObj, update, cache, flags));
            }
        }

        Counters countersObj = unmanagedSource.realmGet$counters();
        // Counters go through the same null, cache and copyOrUpdate steps, using
        // CountersRealmProxy and the Counters column info.
        if (countersObj == null) {
            managedCopy.realmSet$counters(null);
        } else {
            Counters cachecounters = (Counters) cache.get(countersObj);
            if (cachecounters != null) {
                managedCopy.realmSet$counters(cachecounters);
            } else {
                managedCopy.realmSet$counters(CountersRealmProxy.copyOrUpdate(realm, (CountersRealmProxy.CountersColumnInfo) realm.schema.getColumnInfo(Counters.class), countersObj, update, cache, flags));
            }
        }

        // Returns the new proxy, not newObject; callers must use this result to work with the
        // stored row.
        return managedCopy;
    }

    /**
     * Overwrites an existing row: every field, links included, is staged in one builder and
     * applied by updateExistingObject, so a null on newObject clears that column rather than
     * keeping the stored value.
     */
    private static User3 update(Realm realm, UserColumnInfo columnInfo, User3 realmObject, User3 newObject, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        UserRealmInterface unmanagedSource = (UserRealmInterface) newObject;

        Table table = realm.getTable(User3.class);
        // The builder starts empty for this row; the id added next equals the key copyOrUpdate
        // matched, so the primary key does not change.
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndexValue, flags);

        // Add all non-"object reference" fields
        builder.addInteger(columnInfo.idIndex, unmanagedSource.realmGet$id());
        builder.addString(columnInfo.nameIndex, unmanagedSource.realmGet$name());
        builder.addString(columnInfo.usernameIndex, unmanagedSource.realmGet$username());
        builder.addString(columnInfo.emailIndex, unmanagedSource.realmGet$email());
        builder.addInteger(columnInfo.pointsIndex, unmanagedSource.realmGet$points());
        builder.addString(columnInfo.roleIndex, unmanagedSource.realmGet$role());
        builder.addInteger(columnInfo.levelIdIndex, unmanagedSource.realmGet$levelId());
        builder.addString(columnInfo.avatarIndex, unmanagedSource.realmGet$avatar());

        // Add all fields that reference other Realm Objects
        Level levelObj = unmanagedSource.realmGet$level();
        // Unlike copy, links here go into the builder instead of through setters; addNull stages
        // clearing the link.
        if (levelObj == null) {
            builder.addNull(columnInfo.levelIndex);
        } else {
            Level cachelevel = (Level) cache.get(levelObj);
            if (cachelevel != null) {
                builder.addObject(columnInfo.levelIndex, cachelevel);
            } else {
                // Children always get update true here, whatever flag the top-level call was
                // given, because this path is only reached when update was requested and a
                // matching row was found.
                builder.addObject(columnInfo.levelIndex, LevelRealmProxy.copyOrUpdate(realm, (LevelRealmProxy.LevelColumnInfo) realm.schema.getColumnInfo(Level.class), levelObj, true, cache, flags));
            }
        }

        Level nextLevelObj = unmanagedSource.realmGet$nextLevel();
        if (nextLevelObj == null) {
            builder.addNull(columnInfo.nextLevelIndex);
        } else {
            Level cachenextLevel = (Level) cache.get(nextLevelObj);
            if (cachenextLevel != null) {
                builder.addObject(columnInfo.nextLevelIndex, cachenextLevel);
            } else {
                builder.addObject(columnInfo.nextLevelIndex, LevelRealmProxy.copyOrUpdate(realm, (LevelRealmProxy.LevelColumnInfo) realm.schema.getColumnInfo(Level.class), nextLevelObj, true, cache, flags));
            }
        }

        Counters countersObj = unmanagedSource.realmGet$counters();
        if (countersObj == null) {
            builder.addNull(columnInfo.countersIndex);
        } else {
            Counters cachecounters = (Counters) cache.get(countersObj);
            if (cachecounters != null) {
                builder.addObject(columnInfo.countersIndex, cachecounters);
            } else {
                builder.addObject(columnInfo.countersIndex, CountersRealmProxy.copyOrUpdate(realm, (CountersRealmProxy.CountersColumnInfo) realm.schema.getColumnInfo(Counters.class), countersObj, true, cache, flags));
            }
        }

        // The staged columns are written to the existing row by this single call.
        builder.updateExistingObject();
        // Returns the proxy cached in copyOrUpdate, which points at the row just rewritten.
        return realmObject;
    }

    @Override
    public String toString() {
        // An invalid or deleted object prints as "Invalid object" instead of throwing from the
        // getters below.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        // Example: id 7, levelId 2, points 0, only level set and every String null gives User =
        // proxy[{id:7},{name:null},{username:null},{email:null},{points:0},{role:null},{levelId:2},{avatar:null},{level:Level},{nextLevel:null},{counters:null}].
        StringBuilder stringBuilder = new StringBuilder("User = proxy[");
        stringBuilder.append("{id:");
        stringBuilder.append(realmGet$id());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{name:");
        // Each String getter is called twice, once for the null test and once for the value, so
        // each field is read from the row twice.
        stringBuilder.append(realmGet$name() != null ? realmGet$name() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{username:");
        stringBuilder.append(realmGet$username() != null ? realmGet$username() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{email:");
        stringBuilder.append(realmGet$email() != null ? realmGet$email() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{points:");
        stringBuilder.append(realmGet$points());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{role:");
        stringBuilder.append(realmGet$role() != null ? realmGet$role() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{levelId:");
        stringBuilder.append(realmGet$levelId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{avatar:");
        stringBuilder.append(realmGet$avatar() != null ? realmGet$avatar() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{level:");
        // Linked objects print only as their type name or "null", which keeps links between
        // objects from recursing through toString.
        stringBuilder.append(realmGet$level() != null ? "Level" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{nextLevel:");
        stringBuilder.append(realmGet$nextLevel() != null ? "Level" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{counters:");
        stringBuilder.append(realmGet$counters() != null ? "Counters" : "null");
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
        // Identity is the Realm path, table name and row index, not field values, so two proxies
        // on the same row hash alike and field changes leave the hash unchanged.
        String realmName = proxyState.realm.getPath();
        String tableName = proxyState.row.getTable().getName();
        long rowIndex = proxyState.row.getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit row index into an int: for row index 3 the high half is 0, so 3 ^ 0 = 3
        // and the last step is 31 * result + 3.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        // Equal only to another UserRealmProxy on the same row: path, table name and row index
        // must all match, and an unmanaged User3 never equals a proxy because the classes differ.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        UserRealmProxy aUser = (UserRealmProxy)o;

        String path = proxyState.realm.getPath();
        String otherPath = aUser.proxyState.realm.getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.row.getTable().getName();
        String otherTableName = aUser.proxyState.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (proxyState.row.getIndex() != aUser.proxyState.row.getIndex()) return false;

        return true;
    }

    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        // Declares the "User" object with 11 persisted properties and 0 computed ones; the
        // property names must match the names UserColumnInfo looks up.
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("User", 11, 0);
        // arguments: primary key, indexed, required
        builder.addPersistedProperty("id", RealmFieldType.INTEGER, true, true, true);
        // The String properties are neither indexed nor required, so they accept null, matching
        // the null branches in their setters.
        builder.addPersistedProperty("name", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("username", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("email", RealmFieldType.STRING, false, false, false);
        // points and levelId are required integers, which is why their setters have no null
        // branch.
        builder.addPersistedProperty("points", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("role", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("levelId", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("avatar", RealmFieldType.STRING, false, false, false);
        // Link properties name their target tables: level and nextLevel both point at "Level", and
        // counters at "Counters".
        builder.addPersistedLinkProperty("level", RealmFieldType.OBJECT, "Level");
        builder.addPersistedLinkProperty("nextLevel", RealmFieldType.OBJECT, "Level");
        builder.addPersistedLinkProperty("counters", RealmFieldType.OBJECT, "Counters");
        return builder.build();
    }

}
