/*
 * Maps a ClientScoreboard object onto a stored row with an integer id and a list of links, using
 * the indexes in ClientScoreboardColumnInfo and the realm and row kept in proxyState. Objects
 * enter a realm through copyOrUpdate, which passes through objects from the same realm path and
 * reuses proxies from the cache map. It then either rewrites the row with a matching id through
 * updatePojo or adds a new row through copy. Proxies are constructed only while
 * BaseRealm.objectContext holds the realm and row to bind, and the context is cleared afterwards.
 * List items are resolved through the same cache or handed to ShortUserRealmProxy.copyOrUpdate, so
 * each source object gets one managed counterpart per cache.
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
import io.realm.RealmModel;

/**
 * Proxy for a "ClientScoreboard" object. proxyState and columnInfo are set only in
 * realm$injectObjectContext.
 */
public final class ClientScoreboardProxy extends ScoreboardRealmObjectBase
    implements ClientScoreboardInterface, RealmObjectProxy {

  /**
   * Created once when the class loads and returned as is by getExpectedObjectSchemaInfo.
   */
  private static final OsObjectSchemaInfo expectedSchemaInfo = createExpectedObjectSchemaInfo();

  @SuppressWarnings("all")
  private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
    // The 2 equals the number of properties added below; id gets all three boolean flags set,
    // while users is a list of links to the type named ShortUser in the schema.
    OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("ClientScoreboard", 2, 0);
    builder.addPersistedProperty("id", RealmFieldType.INTEGER, true, true, true);
    builder.addPersistedLinkProperty("users", RealmFieldType.LIST, "ShortUser");
    return builder.build();
  }

  /**
   * Column indexes for the bound table; accessors dereference them, so injection must happen
   * before any getter or setter runs.
   */
  private ClientScoreboardColumnInfo columnInfo;
  private ProxyState<ScoreboardRealmObjectBase> proxyState;
  /**
   * Live list for the users column, made by the first realmGet$users call and returned by later
   * ones.
   */
  private RealmList<ChannelMessage> usersList;

  /**
   * Nothing resets proxyState before this body, since it has no initializer, so a value assigned
   * during superclass construction is kept; if it is still null here, setConstructionFinished
   * throws NullPointerException.
   */
  public ClientScoreboardProxy() {
    proxyState.setConstructionFinished();
  }

  /**
   * Takes realm, row, column info, acceptDefaultValue and excludeFields from
   * BaseRealm.objectContext. A second call returns at once, so a proxy stays bound to the row of
   * its first injection; copy and copyOrUpdate set the context immediately before constructing a
   * proxy and clear it after.
   */
  @Override
  public void realm$injectObjectContext() {
    if (proxyState != null) {
      return;
    }
    final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
    columnInfo = (ClientScoreboardColumnInfo) context.columnInfo;
    proxyState = new ProxyState<ScoreboardRealmObjectBase>(this);
    proxyState.realm = context.realm;
    proxyState.row = context.row;
    proxyState.acceptDefaultValue = context.acceptDefaultValue;
    proxyState.excludeFields = context.excludeFields;
  }

  @Override
  @SuppressWarnings("cast")
  public long realmGet$id() {
    proxyState.realm.checkIfValid();
    // Reads idIndex from the bound row; the realm is checked on every call, not once per proxy.
    return (long) proxyState.row.getLong(columnInfo.idIndex);
  }

  @Override
  public void realmSet$id(long value) {
    // When underConstruction is set, the call does nothing. Otherwise it always throws, so id can never be
    // changed through this setter.
    if (!proxyState.underConstruction) {
      proxyState.realm.checkIfValid();
      // Primary key
      throw new RealmException("Primary key field 'id' cannot be changed after object was created.");
    }
  }

  @Override
  @SuppressWarnings("cast")
  public RealmList<ChannelMessage> realmGet$users() {
    proxyState.realm.checkIfValid();
    // use the cached value if available
    if (usersList != null) {
      return usersList;
    } else {
      OsList osList = proxyState.row.getModelList(columnInfo.usersIndex);
      usersList = new RealmList<ChannelMessage>(ChannelMessage.class, osList, proxyState.realm);
      return usersList;
    }
  }

  /**
   * Replaces the stored users links with the given items in order, and a null value empties the
   * list. Under construction it may return without writing: when acceptDefaultValue is off or
   * users is excluded.
   */
  @Override
  public void realmSet$users(RealmList<ChannelMessage> value) {
    if (proxyState.underConstruction) {
      if (!proxyState.acceptDefaultValue) {
        return;
      }
      // if the list contains unmanaged RealmObjects, convert them to managed.
      if (proxyState.excludeFields.contains("users")) {
        // The users column is excluded, so nothing is written.
        return;
      }
      // Builds a new list, so the caller's list is left unchanged. Null items and managed items
      // are kept as they are; all others are passed through realm.copyToRealm.
      if (value != null && !value.isManaged()) {
        Realm realm = (Realm) proxyState.realm;
        RealmList<ChannelMessage> original = value;
        value = new RealmList<ChannelMessage>();
        for (ChannelMessage item : original) {
          if (item == null || RealmObject.isManaged(item)) {
            value.add(item);
          } else {
            value.add(realm.copyToRealm(item));
          }
        }
      }
    }

    // When reached during construction, value is null, already managed, or the freshly built list
    // of managed items.
    proxyState.realm.checkIfValid();
    OsList links = proxyState.row.getModelList(columnInfo.usersIndex);
    int objects = (value == null) ? 0 : value.size();
    // Equal sizes reuse each slot with setRow; for example 4 stored links and 4 new items
    // overwrite indexes 0 to 3. An empty value against an empty stored list also lands here and
    // changes nothing.
    if (value != null && objects == OsList.nativeSize(links.nativePtr)) {
      // For lists of equal lengths, set each element directly
      for (int i = 0; i < objects; i++) {
        ChannelMessage linkedObject = value.get(i);
        proxyState.checkValidObject(linkedObject);
        // Every element is cast to RealmObjectProxy, so each one must be a proxy by this point.
        links.setRow(i, ((RealmObjectProxy) linkedObject).realmGet$proxyState().row.getIndex());
      }
    } else {
      // Sizes differ or value is null: the stored list is emptied, a null value stops there, and
      // any other value is appended item by item. Example: 1 stored link and 3 items end with 3
      // links.
      OsList.nativeRemoveAll(links.nativePtr);
      if (value == null) {
        return;
      }
      for (int i = 0; i < objects; i++) {
        ChannelMessage linkedObject = value.get(i);
        proxyState.checkValidObject(linkedObject);
        links.addRow(((RealmObjectProxy) linkedObject).realmGet$proxyState().row.getIndex());
      }
    }
  }

  public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
    return expectedSchemaInfo;
  }

  /**
   * Each call resolves the indexes from the given schema into a new ClientScoreboardColumnInfo.
   */
  public static ClientScoreboardColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
    return new ClientScoreboardColumnInfo(schemaInfo);
  }

  /**
   * Returns the managed counterpart of object. Checks run in order: same-realm objects come back
   * unchanged, a cached proxy is reused, then with update true the table is searched for the same
   * id. A found row is bound to a new proxy and overwritten by updatePojo; otherwise, including
   * update false, copy adds a new row. Example: update true and id 9 not stored gives
   * Table.NO_MATCH, so copy runs with update still true.
   */
  @SuppressWarnings("cast")
  public static ScoreboardRealmObjectBase copyOrUpdate(Realm realm,
      ClientScoreboardColumnInfo columnInfo, ScoreboardRealmObjectBase object, boolean update,
      Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
    // For an object already held by a realm, a different threadId throws, and the same getPath() path
    // returns the object unchanged.
    if (object instanceof RealmObjectProxy) {
      RealmObjectProxy proxy = (RealmObjectProxy) object;
      // Objects with no realm in their proxyState skip the thread and path checks and continue as
      // ordinary sources.
      if (proxy.realmGet$proxyState().realm != null) {
        final BaseRealm otherRealm = proxy.realmGet$proxyState().realm;
        if (otherRealm.threadId != realm.threadId) {
          throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
        }
        if (otherRealm.getPath().equals(realm.getPath())) {
          return object;
        }
      }
    }
    final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
    // One cache spans the whole operation, so a source reached twice, or through a cycle, yields
    // the same proxy.
    RealmObjectProxy cachedRealmObject = cache.get(object);
    if (cachedRealmObject != null) {
      return (ScoreboardRealmObjectBase) cachedRealmObject;
    }

    ClientScoreboardProxy realmObject = null;
    boolean canUpdate = update;
    if (canUpdate) {
      Table table = realm.getTable(ScoreboardRealmObjectBase.class);
      long pkColumnIndex = columnInfo.idIndex;
      ClientScoreboardInterface source = (ClientScoreboardInterface) object;
      long rowIndex = table.findFirstLong(pkColumnIndex, source.realmGet$id());
      if (rowIndex == Table.NO_MATCH) {
        canUpdate = false;
      } else {
        try {
          // Binding the found row in the context makes the next constructor attach to it; the
          // proxy is cached before updatePojo so that links pointing back to this object resolve
          // to it.
          context.set(realm, table.getUncheckedRow(rowIndex), columnInfo, false, Collections.<String> emptyList());
          // Create proxy
          realmObject = new ClientScoreboardProxy();
          cache.put(object, realmObject);
        } finally {
          // clear runs even if building the proxy throws.
          context.clear();
        }
      }
    }
    if (canUpdate) {
      return updatePojo(realm, columnInfo, realmObject, object, cache, flags);
    }
    // Reached when update is false or no row matched the id.
    return copy(realm, columnInfo, object, update, cache, flags);
  }

  /**
   * Adds a new row holding the source's id, wraps it in a proxy, caches it, then fills its users
   * links; the caller's update flag is passed on to ShortUserRealmProxy.copyOrUpdate.
   */
  private static ScoreboardRealmObjectBase copy(Realm realm, ClientScoreboardColumnInfo columnInfo,
      ScoreboardRealmObjectBase newObject, boolean update, Map<RealmModel,RealmObjectProxy> cache,
      Set<ImportFlag> flags) {
    // return the cached copy if there is one
    RealmObjectProxy cachedRealmObject = cache.get(newObject);
    if (cachedRealmObject != null) {
      return (ScoreboardRealmObjectBase) cachedRealmObject;
    } else {
      ClientScoreboardInterface realmSource = (ClientScoreboardInterface) newObject;
      Table table = realm.getTable(ScoreboardRealmObjectBase.class);
      // The builder, sized by maxColumnIndex, collects the values that createNewObject then writes
      // as a single new row.
      OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndex, flags);

      // Add all non-"object reference" fields
      builder.addInteger(columnInfo.idIndex, realmSource.realmGet$id());

      // Create the underlying object and cache it before setting any object/objectlist references
      // This will allow us to break any circular dependencies by using the object cache.
      UncheckedRow row = builder.createNewObject();
      // The context carries the new row only for the constructor call below, and is empty again
      // before any list item is copied.
      BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
      context.set(realm, row, realm.getSchema().getColumnInfo(ScoreboardRealmObjectBase.class), false, Collections.<String> emptyList());
      ClientScoreboardProxy realmObjectCopy = new ClientScoreboardProxy();
      context.clear();
      cache.put(newObject, realmObjectCopy);

      // A null source list leaves the new row's list as created; otherwise it is cleared and
      // refilled in source order, using cached proxies first.
      RealmList<ChannelMessage> usersList = realmSource.realmGet$users();
      if (usersList != null) {
        RealmList<ChannelMessage> usersRealmList = realmObjectCopy.realmGet$users();
        usersRealmList.clear();
        for (int i = 0; i < usersList.size(); i++) {
          ChannelMessage usersItem = usersList.get(i);
          ChannelMessage cacheusers = (ChannelMessage) cache.get(usersItem);
          if (cacheusers != null) {
            usersRealmList.add(cacheusers);
          } else {
            usersRealmList.add(ShortUserRealmProxy.copyOrUpdate(realm, (ShortUserRealmProxy.ShortUserColumnInfo) realm.schema.getColumnInfo(ChannelMessage.class), usersItem, update, cache, flags));
          }
        }
      }

      return realmObjectCopy;
    }
  }

  /**
   * Collects id and the whole users list into one builder and applies it once with updateExistingObject. Returns
   * the proxy that was passed in.
   */
  private static ScoreboardRealmObjectBase updatePojo(Realm realm,
      ClientScoreboardColumnInfo columnInfo, ScoreboardRealmObjectBase realmObject,
      ScoreboardRealmObjectBase newObject, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
    ClientScoreboardInterface realmObjectSource = (ClientScoreboardInterface) newObject;
    Table table = realm.getTable(ScoreboardRealmObjectBase.class);
    OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndex, flags);
    // Writes back the same id that copyOrUpdate found with findFirstLong, so the key column is
    // unchanged.
    builder.addInteger(columnInfo.idIndex, realmObjectSource.realmGet$id());

    RealmList<ChannelMessage> usersList = realmObjectSource.realmGet$users();
    if (usersList != null) {
      RealmList<ChannelMessage> usersManagedCopy = new RealmList<ChannelMessage>();
      for (int i = 0; i < usersList.size(); i++) {
        ChannelMessage usersItem = usersList.get(i);
        ChannelMessage cacheusers = (ChannelMessage) cache.get(usersItem);
        if (cacheusers != null) {
          usersManagedCopy.add(cacheusers);
        } else {
          // Cache misses are passed to ShortUserRealmProxy.copyOrUpdate with update always true
          // here, whereas copy forwards the caller's flag.
          usersManagedCopy.add(ShortUserRealmProxy.copyOrUpdate(realm, (ShortUserRealmProxy.ShortUserColumnInfo) realm.schema.getColumnInfo(ChannelMessage.class), usersItem, true, cache, flags));
        }
      }
      builder.addObjectList(columnInfo.usersIndex, usersManagedCopy);
    } else {
      // A null source list is stored as an empty list, which removes all existing links of the
      // row.
      builder.addObjectList(columnInfo.usersIndex, new RealmList<ChannelMessage>());
    }

    builder.updateExistingObject();
    return realmObject;
  }

  /**
   * Reports id and only the size of users. Example: id 3 with no users gives ClientScoreboard =
   * proxy[{id:3},{users:RealmList<ShortUser>[0]}]; an invalid object returns Invalid object before
   * any column is read.
   */
  @Override
  public String toString() {
    if (!RealmObject.isValid(this)) {
      return "Invalid object";
    }
    StringBuilder stringBuilder = new StringBuilder("ClientScoreboard = proxy[");
    stringBuilder.append("{id:");
    stringBuilder.append(realmGet$id());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{users:");
    stringBuilder.append("RealmList<ShortUser>[").append(realmGet$users().size()).append("]");
    stringBuilder.append("}");
    stringBuilder.append("]");
    return stringBuilder.toString();
  }

  @Override
  public ProxyState<?> realmGet$proxyState() {
    return proxyState;
  }

  /**
   * Combines the realm path, table name and row index with the 17 and 31 scheme, so the hash
   * follows the row's location, not its contents. The long index is folded to an int by XOR of its
   * two 32-bit halves; index 12 stays 12. equals compares the same three values.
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
   * Equal means same class, same realm path, same table name and same row index, so two separate
   * proxy instances over one row compare equal; a null path or table name equals only null.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    ClientScoreboardProxy aClientScoreboard = (ClientScoreboardProxy)o;

    String path = proxyState.realm.getPath();
    String otherPath = aClientScoreboard.proxyState.realm.getPath();
    if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

    String tableName = proxyState.row.getTable().getName();
    String otherTableName = aClientScoreboard.proxyState.row.getTable().getName();
    if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

    if (proxyState.row.getIndex() != aClientScoreboard.proxyState.row.getIndex()) return false;

    return true;
  }

  /**
   * Indexes of the ClientScoreboard columns, looked up by property name; maxColumnIndex sizes the
   * builders in copy and updatePojo.
   */
  public static final class ClientScoreboardColumnInfo extends ColumnInfo {
    long idIndex;
    long usersIndex;
    long maxColumnIndex;

    ClientScoreboardColumnInfo(OsSchemaInfo schemaInfo) {
      super(2);
      OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("ClientScoreboard");
      this.idIndex = addColumnDetails("id", "id", objectSchemaInfo);
      this.usersIndex = addColumnDetails("users", "users", objectSchemaInfo);
      this.maxColumnIndex = OsObjectSchemaInfo.nativeGetMaxColumnIndex(objectSchemaInfo.nativePtr);
    }

    /**
     * Copies all three index fields from src to dst; both must be ClientScoreboardColumnInfo or
     * the casts throw ClassCastException.
     */
    @Override
    public final void copy(ColumnInfo src, ColumnInfo dst) {
      final ClientScoreboardColumnInfo srcInfo = (ClientScoreboardColumnInfo) src;
      final ClientScoreboardColumnInfo dstInfo = (ClientScoreboardColumnInfo) dst;
      dstInfo.idIndex = srcInfo.idIndex;
      dstInfo.usersIndex = srcInfo.usersIndex;
      dstInfo.maxColumnIndex = srcInfo.maxColumnIndex;
    }
  }
}
