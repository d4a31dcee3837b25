/*
 * Backs a Client object with a stored row: the getters and setters read and write columns through
 * the realm and row held in proxyState, at the indexes in ClientColumnInfo. copyOrUpdate is the
 * entry point for putting an object into a realm. It returns objects from the same realm path as
 * they are and reuses proxies already in the shared cache map. Otherwise it either rewrites the
 * row with the same id through updatePojo or adds a new row through copy. A proxy is constructed
 * only while BaseRealm.objectContext holds the realm, row and column info it should bind, and the
 * context is cleared right after. Site links are resolved through the same cache, recursing into
 * SiteProxy.copyOrUpdate for items not yet seen, so within one cache each source object maps to
 * one managed proxy.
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
import io.realm.internal.Row;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmModel;

/**
 * Proxy for a "Client" object. Every getter and setter goes through proxyState and columnInfo, and
 * both are set only in realm$injectObjectContext.
 */
public final class ClientProxy extends RealmObjectBase2
    implements ClientInterface, RealmObjectProxy {

  /**
   * Built once at class initialization; getExpectedObjectSchemaInfo returns this same instance on
   * every call.
   */
  private static final OsObjectSchemaInfo expectedSchemaInfo = createExpectedObjectSchemaInfo();

  @SuppressWarnings("all")
  private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
    // The 3 equals the number of properties added below; id gets all three boolean flags set, name
    // none of them, and userSites is a list of links to the Site type.
    OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("Client", 3, 0);
    builder.addPersistedProperty("id", RealmFieldType.INTEGER, true, true, true);
    builder.addPersistedProperty("name", RealmFieldType.STRING, false, false, false);
    builder.addPersistedLinkProperty("userSites", RealmFieldType.LIST, "Site");
    return builder.build();
  }

  /**
   * Column indexes for this object's table; every accessor dereferences them, so no getter or
   * setter may run before injection.
   */
  private ClientColumnInfo columnInfo;
  private ProxyState<RealmObjectBase2> proxyState;
  /**
   * Cached wrapper for the userSites column, created by the first realmGet$userSites call and
   * reused afterwards.
   */
  private RealmList<Site> userSitesList;

  /**
   * proxyState has no field initializer, so a value assigned to it before this body runs, during
   * superclass construction, is kept; if it is still null here, the call below throws
   * NullPointerException.
   */
  public ClientProxy() {
    proxyState.setConstructionFinished();
  }

  /**
   * Copies realm, row, column info, acceptDefaultValue and excludeFields from
   * BaseRealm.objectContext into a new ProxyState. Only the first call has any effect, so the
   * context must already hold this proxy's row at that moment; copy and copyOrUpdate set it just
   * before each new ClientProxy() and clear it right after.
   */
  @Override
  public void realm$injectObjectContext() {
    if (proxyState != null) {
      return;
    }
    final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
    columnInfo = (ClientColumnInfo) context.columnInfo;
    proxyState = new ProxyState<RealmObjectBase2>(this);
    proxyState.realm = context.realm;
    proxyState.row = context.row;
    proxyState.acceptDefaultValue = context.acceptDefaultValue;
    proxyState.excludeFields = context.excludeFields;
  }

  @Override
  @SuppressWarnings("cast")
  public long realmGet$id() {
    proxyState.realm.checkIfValid();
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
  public String realmGet$name() {
    proxyState.realm.checkIfValid();
    // name is added to the schema with every flag false, unlike id, so a stored null is possible;
    // toString prints it as the text null.
    return (java.lang.String) proxyState.row.getString(columnInfo.nameIndex);
  }

  @Override
  public void realmSet$name(String value) {
    if (proxyState.underConstruction) {
      // With acceptDefaultValue unset, the write is skipped without an error.
      if (!proxyState.acceptDefaultValue) {
        return;
      }
      final Row row = proxyState.row;

      // A null name is written with setNull and any other value with setString, both on this row's
      // table at index getIndex().
      if (value == null) {
        row.getTable().setNull(columnInfo.nameIndex, row.getIndex());
      } else {
        row.getTable().setString(columnInfo.nameIndex, row.getIndex(), value);
      }

    } else {
      // Outside construction the realm is checked first and the row's own setters write the value,
      // instead of going through the table.
      proxyState.realm.checkIfValid();
      if (value == null) {
        proxyState.row.setNull(columnInfo.nameIndex);
      } else {
        proxyState.row.setString(columnInfo.nameIndex, value);
      }
    }
  }

  /**
   * Returns one live list per proxy: the first call wraps the row's link list at userSitesIndex
   * and keeps it in userSitesList, so later calls, and copy, work on the same RealmList instance.
   */
  @Override
  @SuppressWarnings("cast")
  public RealmList<Site> realmGet$userSites() {
    proxyState.realm.checkIfValid();
    // use the cached value if available
    if (userSitesList != null) {
      return userSitesList;
    } else {
      OsList osList = proxyState.row.getModelList(columnInfo.userSitesIndex);
      userSitesList = new RealmList<Site>(Site.class, osList, proxyState.realm);
      return userSitesList;
    }
  }

  /**
   * Replaces the stored userSites links with the given items, in order; a null value empties the
   * list. During construction the call returns without writing when acceptDefaultValue is off or
   * the field is excluded.
   */
  @Override
  public void realmSet$userSites(RealmList<Site> value) {
    if (proxyState.underConstruction) {
      if (!proxyState.acceptDefaultValue) {
        return;
      }
      // if the list contains unmanaged RealmObjects, convert them to managed.
      if (proxyState.excludeFields.contains("userSites")) {
        // Named in excludeFields, so this column is left as it is.
        return;
      }
      // Builds a new list, so the caller's list is left unchanged. Null items and managed items
      // are kept as they are; all others are passed through realm.copyToRealm.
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

    // During construction this point is reached only with a value that is null, already managed,
    // or the rebuilt list of managed items.
    proxyState.realm.checkIfValid();
    OsList links = proxyState.row.getModelList(columnInfo.userSitesIndex);
    int objects = (value == null) ? 0 : value.size();
    // Equal sizes overwrite each slot in place with setRow; for example 2 stored links and a
    // 2-item value replace slots 0 and 1. A null value never takes this branch, since it is tested
    // first.
    if (value != null && objects == OsList.nativeSize(links.nativePtr)) {
      // For lists of equal lengths, set each element directly
      for (int i = 0; i < objects; i++) {
        Site linkedObject = value.get(i);
        proxyState.checkValidObject(linkedObject);
        // Every element is cast to RealmObjectProxy here, so each one must be a proxy by this point.
        links.setRow(i, ((RealmObjectProxy) linkedObject).realmGet$proxyState().row.getIndex());
      }
    } else {
      // Sizes differ or value is null: every link is removed first, then each item is appended.
      // Example: 3 stored links and a 2-item value leave exactly those 2; a null value leaves the
      // list empty.
      OsList.nativeRemoveAll(links.nativePtr);
      if (value == null) {
        return;
      }
      for (int i = 0; i < objects; i++) {
        Site linkedObject = value.get(i);
        proxyState.checkValidObject(linkedObject);
        links.addRow(((RealmObjectProxy) linkedObject).realmGet$proxyState().row.getIndex());
      }
    }
  }

  public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
    return expectedSchemaInfo;
  }

  /**
   * Resolves the indexes afresh from the given schema; each call returns a new ClientColumnInfo.
   */
  public static ClientColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
    return new ClientColumnInfo(schemaInfo);
  }

  /**
   * Returns the managed counterpart of object, checking in this order: same-realm objects, the
   * cache, then a row with the same id. Only when update is true and such a row exists is that row
   * overwritten by updatePojo; otherwise copy adds a new row. Example: update true with id 5
   * absent from the table makes findFirstLong return Table.NO_MATCH, canUpdate turns false, and
   * copy runs with update still true for the linked Sites.
   */
  @SuppressWarnings("cast")
  public static RealmObjectBase2 copyOrUpdate(Realm realm, ClientColumnInfo columnInfo,
      RealmObjectBase2 object, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
    // For an object already held by a realm, a different threadId throws, and the same getPath() path
    // returns the object unchanged.
    if (object instanceof RealmObjectProxy) {
      RealmObjectProxy proxy = (RealmObjectProxy) object;
      // An object whose proxyState has no realm skips these checks and is copied or updated like
      // any other source.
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
    // The cache maps each source object to its managed proxy for the whole operation, so an object
    // met twice, or again through a cycle, resolves to one proxy.
    RealmObjectProxy cachedRealmObject = cache.get(object);
    if (cachedRealmObject != null) {
      return (RealmObjectBase2) cachedRealmObject;
    }

    ClientProxy realmObject = null;
    boolean canUpdate = update;
    if (canUpdate) {
      Table table = realm.getTable(RealmObjectBase2.class);
      long pkColumnIndex = columnInfo.idIndex;
      ClientInterface source = (ClientInterface) object;
      long rowIndex = table.findFirstLong(pkColumnIndex, source.realmGet$id());
      if (rowIndex == Table.NO_MATCH) {
        canUpdate = false;
      } else {
        try {
          // The proxy is constructed while the context points at the found row, so it binds to
          // that row; it is cached before updatePojo runs so that links leading back to this
          // object find it.
          context.set(realm, table.getUncheckedRow(rowIndex), columnInfo, false, Collections.<String> emptyList());
          // Create proxy
          realmObject = new ClientProxy();
          cache.put(object, realmObject);
        } finally {
          context.clear();
        }
      }
    }
    if (canUpdate) {
      return updatePojo(realm, columnInfo, realmObject, object, cache, flags);
    }
    return copy(realm, columnInfo, object, update, cache, flags);
  }

  /**
   * Creates a new row from the source's id and name, wraps it in a proxy, then copies the
   * userSites links; update is passed unchanged to SiteProxy.copyOrUpdate for each list item.
   */
  private static RealmObjectBase2 copy(Realm realm, ClientColumnInfo columnInfo,
      RealmObjectBase2 newObject, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
    // return the cached copy if there is one
    RealmObjectProxy cachedRealmObject = cache.get(newObject);
    if (cachedRealmObject != null) {
      return (RealmObjectBase2) cachedRealmObject;
    } else {
      ClientInterface realmSource = (ClientInterface) newObject;
      Table table = realm.getTable(RealmObjectBase2.class);
      // The builder is sized by maxColumnIndex and collects values until createNewObject writes
      // them as one row.
      OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndex, flags);

      // Add all non-"object reference" fields
      builder.addInteger(columnInfo.idIndex, realmSource.realmGet$id());
      builder.addString(columnInfo.nameIndex, realmSource.realmGet$name());

      // Create the underlying object and cache it before setting any object/objectlist references
      // This will allow us to break any circular dependencies by using the object cache.
      UncheckedRow row = builder.createNewObject();
      // The context holds the new row only for the constructor call below, so the proxy binds to
      // this row and the context is empty again before any Site is copied.
      BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
      context.set(realm, row, realm.getSchema().getColumnInfo(RealmObjectBase2.class), false, Collections.<String> emptyList());
      ClientProxy realmObjectCopy = new ClientProxy();
      context.clear();
      cache.put(newObject, realmObjectCopy);

      // A null source list leaves the new row's list untouched; otherwise the managed list is
      // cleared and refilled in source order, taking cached proxies where they exist.
      RealmList<Site> userSitesList = realmSource.realmGet$userSites();
      if (userSitesList != null) {
        RealmList<Site> userSitesRealmList = realmObjectCopy.realmGet$userSites();
        userSitesRealmList.clear();
        for (int i = 0; i < userSitesList.size(); i++) {
          Site userSitesItem = userSitesList.get(i);
          Site cacheuserSites = (Site) cache.get(userSitesItem);
          if (cacheuserSites != null) {
            userSitesRealmList.add(cacheuserSites);
          } else {
            userSitesRealmList.add(SiteProxy.copyOrUpdate(realm, (SiteProxy.SiteColumnInfo) realm.schema.getColumnInfo(Site.class), userSitesItem, update, cache, flags));
          }
        }
      }

      return realmObjectCopy;
    }
  }

  /**
   * Collects every field, including the whole site list, into one builder and applies it once with
   * updateExistingObject. Returns the proxy that was passed in, not a new one.
   */
  private static RealmObjectBase2 updatePojo(Realm realm, ClientColumnInfo columnInfo, RealmObjectBase2 realmObject, RealmObjectBase2 newObject, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
    ClientInterface realmObjectSource = (ClientInterface) newObject;
    Table table = realm.getTable(RealmObjectBase2.class);
    OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndex, flags);
    // The id written here is the one copyOrUpdate matched with findFirstLong, so the key column
    // keeps its value.
    builder.addInteger(columnInfo.idIndex, realmObjectSource.realmGet$id());
    builder.addString(columnInfo.nameIndex, realmObjectSource.realmGet$name());

    RealmList<Site> userSitesList = realmObjectSource.realmGet$userSites();
    if (userSitesList != null) {
      RealmList<Site> userSitesManagedCopy = new RealmList<Site>();
      for (int i = 0; i < userSitesList.size(); i++) {
        Site userSitesItem = userSitesList.get(i);
        Site cacheuserSites = (Site) cache.get(userSitesItem);
        if (cacheuserSites != null) {
          userSitesManagedCopy.add(cacheuserSites);
        } else {
          // Unlike copy, which passes the caller's flag on, items not found in the cache go
          // through SiteProxy.copyOrUpdate with update fixed to true.
          userSitesManagedCopy.add(SiteProxy.copyOrUpdate(realm, (SiteProxy.SiteColumnInfo) realm.schema.getColumnInfo(Site.class), userSitesItem, true, cache, flags));
        }
      }
      builder.addObjectList(columnInfo.userSitesIndex, userSitesManagedCopy);
    } else {
      // A null source list stores an empty list, so every existing link of this row is dropped.
      builder.addObjectList(columnInfo.userSitesIndex, new RealmList<Site>());
    }

    builder.updateExistingObject();
    return realmObject;
  }

  /**
   * Shows id, name and only the size of userSites. Example: id 7, a null name and two sites give
   * Client = proxy[{id:7},{name:null},{userSites:RealmList<Site>[2]}]; an invalid object returns
   * Invalid object without reading any column.
   */
  @Override
  public String toString() {
    if (!RealmObject.isValid(this)) {
      return "Invalid object";
    }
    StringBuilder stringBuilder = new StringBuilder("Client = proxy[");
    stringBuilder.append("{id:");
    stringBuilder.append(realmGet$id());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{name:");
    stringBuilder.append(realmGet$name() != null ? realmGet$name() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{userSites:");
    stringBuilder.append("RealmList<Site>[").append(realmGet$userSites().size()).append("]");
    stringBuilder.append("}");
    stringBuilder.append("]");
    return stringBuilder.toString();
  }

  @Override
  public ProxyState<?> realmGet$proxyState() {
    return proxyState;
  }

  /**
   * Hashes where the row lives, not its field values: the realm path, the table name and the row
   * index, each folded in with the 17 and 31 scheme. The index is reduced to an int by XOR of its
   * high and low 32 bits; index 5 stays 5. The same three values decide equals, so equal proxies
   * hash alike.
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
   * Two proxies are equal when they are the same class and point at the same row index of the
   * same-named table in realms with the same path, even if they are different instances; a null
   * path or table name matches only null.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    ClientProxy aClient = (ClientProxy)o;

    String path = proxyState.realm.getPath();
    String otherPath = aClient.proxyState.realm.getPath();
    if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

    String tableName = proxyState.row.getTable().getName();
    String otherTableName = aClient.proxyState.row.getTable().getName();
    if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

    if (proxyState.row.getIndex() != aClient.proxyState.row.getIndex()) return false;

    return true;
  }

  /**
   * Column indexes for the Client table, looked up by property name in the schema passed in;
   * maxColumnIndex sizes the OsObjectBuilder in copy and updatePojo.
   */
  public static final class ClientColumnInfo extends ColumnInfo {
    long idIndex;
    long nameIndex;
    long userSitesIndex;
    long maxColumnIndex;

    ClientColumnInfo(OsSchemaInfo schemaInfo) {
      super(3);
      OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("Client");
      this.idIndex = addColumnDetails("id", "id", objectSchemaInfo);
      this.nameIndex = addColumnDetails("name", "name", objectSchemaInfo);
      this.userSitesIndex = addColumnDetails("userSites", "userSites", objectSchemaInfo);
      this.maxColumnIndex = OsObjectSchemaInfo.nativeGetMaxColumnIndex(objectSchemaInfo.nativePtr);
    }

    /**
     * Copies all four index fields from src to dst; both must be ClientColumnInfo or the casts
     * throw ClassCastException.
     */
    @Override
    public final void copy(ColumnInfo src, ColumnInfo dst) {
      final ClientColumnInfo srcInfo = (ClientColumnInfo) src;
      final ClientColumnInfo dstInfo = (ClientColumnInfo) dst;
      dstInfo.idIndex = srcInfo.idIndex;
      dstInfo.nameIndex = srcInfo.nameIndex;
      dstInfo.userSitesIndex = srcInfo.userSitesIndex;
      dstInfo.maxColumnIndex = srcInfo.maxColumnIndex;
    }
  }
}
