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
import io.realm.internal.Row;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmModel;

/**
 * Proxy for a "Client" object. Every getter and setter goes through proxyState and columnInfo, and
 * both are set only in injectRealmContext.
 */
public final class ClientProxy extends RealmObjectBase2
    implements ClientInterface, RealmProxy {

  private static final OsObjectSchemaInfo expectedSchemaInfo = createExpectedObjectSchemaInfo();

  @SuppressWarnings("all")
  private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
    OsObjectSchemaInfo.aux builder = new OsObjectSchemaInfo.aux("Client", 3, 0);
    builder.do__2("id", RealmFieldType.INTEGER, true, true, true);
    builder.do__2("name", RealmFieldType.STRING, false, false, false);
    builder.do__3("userSites", RealmFieldType.LIST, "Site");
    return builder.do__5();
  }

  private ClientColumnInfo columnInfo;
  private ProxyState<RealmObjectBase2> proxyState;
  private RealmList<Site> userSitesList;

  public ClientProxy() {
    proxyState.do__3();
  }

  @Override
  public void injectRealmContext() {
    // Only the first call takes effect. Later calls keep the context captured then.
    if (proxyState != null) {
      return;
    }
    final BaseRealm.aux context = BaseRealm.try_.get();
    columnInfo = (ClientColumnInfo) context.for_;
    proxyState = new ProxyState<RealmObjectBase2>(this);
    proxyState.new_ = context.do__2;
    proxyState.for_ = context.if__2;
    proxyState.try_ = context.int_;
    proxyState.byte_ = context.new_;
  }

  @Override
  @SuppressWarnings("cast")
  public long realmGet$id() {
    proxyState.new_.try_();
    return (long) proxyState.for_.byte_(columnInfo.idIndex);
  }

  @Override
  public void realmSet$id(long value) {
    // When if__2 is set, the call does nothing. Otherwise it always throws, so id can never be
    // changed through this setter.
    if (!proxyState.if__2) {
      proxyState.new_.try_();
      // Primary key
      throw new RealmException("Primary key field 'id' cannot be changed after object was created.");
    }
  }

  @Override
  @SuppressWarnings("cast")
  public String realmGet$name() {
    proxyState.new_.try_();
    return (java.lang.String) proxyState.for_.long_(columnInfo.nameIndex);
  }

  @Override
  public void realmSet$name(String value) {
    if (proxyState.if__2) {
      // With try_ unset, the write is skipped without an error.
      if (!proxyState.try_) {
        return;
      }
      final Row row = proxyState.for_;

      // A null name is written with do__10 and any other value with do__9, both on this row's
      // table at index for__2().
      if (value == null) {
        row.if__3().do__10(columnInfo.nameIndex, row.for__2());
      } else {
        row.if__3().do__9(columnInfo.nameIndex, row.for__2(), value);
      }

    } else {
      proxyState.new_.try_();
      // Same null and non-null split as above, but written directly to the row.
      if (value == null) {
        proxyState.for_.for_(columnInfo.nameIndex);
      } else {
        proxyState.for_.do__2(columnInfo.nameIndex, value);
      }
    }
  }

  @Override
  @SuppressWarnings("cast")
  public RealmList<Site> realmGet$userSites() {
    proxyState.new_.try_();
    // use the cached value if available
    if (userSitesList != null) {
      return userSitesList;
    } else {
      OsList osList = proxyState.for_.int__2(columnInfo.userSitesIndex);
      userSitesList = new RealmList<Site>(Site.class, osList, proxyState.new_);
      return userSitesList;
    }
  }

  @Override
  public void realmSet$userSites(RealmList<Site> value) {
    if (proxyState.if__2) {
      if (!proxyState.try_) {
        return;
      }
      // if the list contains unmanaged RealmObjects, convert them to managed.
      if (proxyState.byte_.contains("userSites")) {
        return;
      }
      // Builds a new list, so the caller's list is left unchanged. Null items and managed items
      // are kept as they are; all others are passed through realm.do__10.
      if (value != null && !value.do__2()) {
        Realm realm = (Realm) proxyState.new_;
        RealmList<Site> original = value;
        value = new RealmList<Site>();
        for (Site item : original) {
          if (item == null || RealmObjectUtils.isManaged(item)) {
            value.add(item);
          } else {
            value.add(realm.do__10(item));
          }
        }
      }
    }

    proxyState.new_.try_();
    OsList links = proxyState.for_.int__2(columnInfo.userSitesIndex);
    // A null value counts as zero items.
    int objects = (value == null) ? 0 : value.size();
    // Equal sizes overwrite each position in place. For example, 3 existing links and 3 new items
    // give 3 overwrites, while 2 new items clear the list and append 2.
    if (value != null && objects == OsList.nativeSize(links.do__2)) {
      // For lists of equal lengths, set each element directly
      for (int i = 0; i < objects; i++) {
        Site linkedObject = value.get(i);
        proxyState.do__4(linkedObject);
        // Every element is cast to RealmProxy here, so each one must be a proxy by this point.
        links.do__3(i, ((RealmProxy) linkedObject).getProxyState().for_.for__2());
      }
    } else {
      OsList.nativeRemoveAll(links.do__2);
      // A null value leaves the list empty.
      if (value == null) {
        return;
      }
      for (int i = 0; i < objects; i++) {
        Site linkedObject = value.get(i);
        proxyState.do__4(linkedObject);
        links.do__2(((RealmProxy) linkedObject).getProxyState().for_.for__2());
      }
    }
  }

  public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
    return expectedSchemaInfo;
  }

  public static ClientColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
    return new ClientColumnInfo(schemaInfo);
  }

  @SuppressWarnings("cast")
  public static RealmObjectBase2 copyOrUpdate(Realm realm, ClientColumnInfo columnInfo,
      RealmObjectBase2 object, boolean update, Map<RealmModel,RealmProxy> cache, Set<ImportFlag> flags) {
    // For an object already held by a realm, a different for_ throws, and the same byte_() path
    // returns the object unchanged.
    if (object instanceof RealmProxy) {
      RealmProxy proxy = (RealmProxy) object;
      if (proxy.getProxyState().new_ != null) {
        final BaseRealm otherRealm = proxy.getProxyState().new_;
        if (otherRealm.for_ != realm.for_) {
          throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
        }
        if (otherRealm.byte_().equals(realm.byte_())) {
          return object;
        }
      }
    }
    final BaseRealm.aux context = BaseRealm.try_.get();
    // A cache hit returns the proxy already made for this source, so repeated or cyclic references
    // are copied once per object.
    RealmProxy cachedRealmObject = cache.get(object);
    if (cachedRealmObject != null) {
      return (RealmObjectBase2) cachedRealmObject;
    }

    ClientProxy realmObject = null;
    boolean canUpdate = update;
    if (canUpdate) {
      Table table = realm.for__3(RealmObjectBase2.class);
      long pkColumnIndex = columnInfo.idIndex;
      ClientInterface source = (ClientInterface) object;
      // Looks up an existing row by id. A result of -1 means no such row, and the call falls back
      // to a plain copy.
      long rowIndex = table.if__5(pkColumnIndex, source.realmGet$id());
      if (rowIndex == -1) {
        canUpdate = false;
      } else {
        try {
          context.do__2(realm, table.int_(rowIndex), columnInfo, false, Collections.<String> emptyList());
          // Create proxy
          realmObject = new ClientProxy();
          // Cached before updatePojo recurses into the sites, so any link back to this client
          // resolves to this proxy.
          cache.put(object, realmObject);
        } finally {
          context.do__3();
        }
      }
    }
    if (canUpdate) {
      return updatePojo(realm, columnInfo, realmObject, object, cache, flags);
    }
    return copy(realm, columnInfo, object, update, cache, flags);
  }

  private static RealmObjectBase2 copy(Realm realm, ClientColumnInfo columnInfo,
      RealmObjectBase2 newObject, boolean update, Map<RealmModel,RealmProxy> cache, Set<ImportFlag> flags) {
    // return the cached copy if there is one
    RealmProxy cachedRealmObject = cache.get(newObject);
    if (cachedRealmObject != null) {
      return (RealmObjectBase2) cachedRealmObject;
    } else {
      ClientInterface realmSource = (ClientInterface) newObject;
      Table table = realm.for__3(RealmObjectBase2.class);
      OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndex, flags);

      // Add all non-"object reference" fields
      builder.do__3(columnInfo.idIndex, realmSource.realmGet$id());
      builder.do__4(columnInfo.nameIndex, realmSource.realmGet$name());

      // Create the underlying object and cache it before setting any object/objectlist references
      // This will allow us to break any circular dependencies by using the object cache.
      UncheckedRow row = builder.if__2();
      BaseRealm.aux context = BaseRealm.try_.get();
      context.do__2(realm, row, realm.goto_().for_(RealmObjectBase2.class), false, Collections.<String> emptyList());
      ClientProxy realmObjectCopy = new ClientProxy();
      context.do__3();
      cache.put(newObject, realmObjectCopy);

      RealmList<Site> userSitesList = realmSource.realmGet$userSites();
      // A null source list leaves the new object's list as created. Items already in the cache are
      // linked directly; the rest are copied with the caller's update flag.
      if (userSitesList != null) {
        RealmList<Site> userSitesRealmList = realmObjectCopy.realmGet$userSites();
        userSitesRealmList.clear();
        for (int i = 0; i < userSitesList.size(); i++) {
          Site userSitesItem = userSitesList.get(i);
          Site cacheuserSites = (Site) cache.get(userSitesItem);
          if (cacheuserSites != null) {
            userSitesRealmList.add(cacheuserSites);
          } else {
            userSitesRealmList.add(SiteProxy.copyOrUpdate(realm, (SiteProxy.SiteColumnInfo) realm.byte__2.for_(Site.class), userSitesItem, update, cache, flags));
          }
        }
      }

      return realmObjectCopy;
    }
  }

  /**
   * Collects every field, including the whole site list, into one builder and applies it once with
   * do__10. Returns the proxy that was passed in, not a new one.
   */
  private static RealmObjectBase2 updatePojo(Realm realm, ClientColumnInfo columnInfo, RealmObjectBase2 realmObject, RealmObjectBase2 newObject, Map<RealmModel,RealmProxy> cache, Set<ImportFlag> flags) {
    ClientInterface realmObjectSource = (ClientInterface) newObject;
    Table table = realm.for__3(RealmObjectBase2.class);
    OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndex, flags);
    builder.do__3(columnInfo.idIndex, realmObjectSource.realmGet$id());
    builder.do__4(columnInfo.nameIndex, realmObjectSource.realmGet$name());

    RealmList<Site> userSitesList = realmObjectSource.realmGet$userSites();
    if (userSitesList != null) {
      RealmList<Site> userSitesManagedCopy = new RealmList<Site>();
      for (int i = 0; i < userSitesList.size(); i++) {
        Site userSitesItem = userSitesList.get(i);
        Site cacheuserSites = (Site) cache.get(userSitesItem);
        if (cacheuserSites != null) {
          userSitesManagedCopy.add(cacheuserSites);
        } else {
          // Sites here are always copied with update set to true, whatever the caller passed.
          userSitesManagedCopy.add(SiteProxy.copyOrUpdate(realm, (SiteProxy.SiteColumnInfo) realm.byte__2.for_(Site.class), userSitesItem, true, cache, flags));
        }
      }
      builder.do__9(columnInfo.userSitesIndex, userSitesManagedCopy);
    } else {
      // A null source list is written as an empty list, so any existing links are removed.
      builder.do__9(columnInfo.userSitesIndex, new RealmList<Site>());
    }

    builder.do__10();
    return realmObject;
  }

  @Override
  public String toString() {
    // An invalid object is reported without reading any field.
    if (!RealmObjectUtils.isValid(this)) {
      return "Invalid object";
    }
    // For example, id 5, no name and two sites give "Client =
    // proxy[{id:5},{name:null},{userSites:RealmList<Site>[2]}]".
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
  public ProxyState<?> getProxyState() {
    return proxyState;
  }

  @Override
  public int hashCode() {
    // Built from the same three values that equals compares, so equal proxies get equal hashes.
    String realmName = proxyState.new_.byte_();
    String tableName = proxyState.for_.if__3().for__2();
    long rowIndex = proxyState.for_.for__2();

    int result = 17;
    result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
    result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
    // Folds the 64-bit index into 32 bits. For example, 4294967297 (2^32 + 1) gives 1 ^ 1 = 0.
    result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
    return result;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Because of the getClass check, this never equals an object of any other class.
    if (o == null || getClass() != o.getClass()) return false;

    ClientProxy aClient = (ClientProxy)o;

    String path = proxyState.new_.byte_();
    String otherPath = aClient.proxyState.new_.byte_();
    // Two null paths count as equal.
    if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

    String tableName = proxyState.for_.if__3().for__2();
    String otherTableName = aClient.proxyState.for_.if__3().for__2();
    if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

    if (proxyState.for_.for__2() != aClient.proxyState.for_.for__2()) return false;

    return true;
  }

  /**
   * Holds the "Client" column indexes looked up in the given schema. maxColumnIndex sizes each
   * OsObjectBuilder.
   */
  public static final class ClientColumnInfo extends ColumnInfoBase {
    long idIndex;
    long nameIndex;
    long userSitesIndex;
    long maxColumnIndex;

    ClientColumnInfo(OsSchemaInfo schemaInfo) {
      super(3);
      OsObjectSchemaInfo objectSchemaInfo = schemaInfo.do__3("Client");
      this.idIndex = addColumnDetails("id", "id", objectSchemaInfo);
      this.nameIndex = addColumnDetails("name", "name", objectSchemaInfo);
      this.userSitesIndex = addColumnDetails("userSites", "userSites", objectSchemaInfo);
      this.maxColumnIndex = OsObjectSchemaInfo.nativeGetMaxColumnIndex(objectSchemaInfo.do__2);
    }

    @Override
    public final void copyColumnInfo(ColumnInfoBase src, ColumnInfoBase dst) {
      // Every index field must be copied here. A field left out keeps its old value in dst.
      final ClientColumnInfo srcInfo = (ClientColumnInfo) src;
      final ClientColumnInfo dstInfo = (ClientColumnInfo) dst;
      dstInfo.idIndex = srcInfo.idIndex;
      dstInfo.nameIndex = srcInfo.nameIndex;
      dstInfo.userSitesIndex = srcInfo.userSitesIndex;
      dstInfo.maxColumnIndex = srcInfo.maxColumnIndex;
    }
  }
}
