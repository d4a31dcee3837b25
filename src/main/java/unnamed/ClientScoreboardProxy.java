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
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmModel;

/**
 * Proxy for a "ClientScoreboard" object. proxyState and columnInfo are set only in
 * injectRealmContext.
 */
public final class ClientScoreboardProxy extends ScoreboardRealmObjectBase
    implements ClientScoreboardInterface, RealmProxy {

  private static final OsObjectSchemaInfo expectedSchemaInfo = createExpectedObjectSchemaInfo();

  @SuppressWarnings("all")
  private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
    OsObjectSchemaInfo.aux builder = new OsObjectSchemaInfo.aux("ClientScoreboard", 2, 0);
    builder.do__2("id", RealmFieldType.INTEGER, true, true, true);
    builder.do__3("users", RealmFieldType.LIST, "ShortUser");
    return builder.do__5();
  }

  private ClientScoreboardColumnInfo columnInfo;
  private ProxyState<ScoreboardRealmObjectBase> proxyState;
  private RealmList<ChannelMessage> usersList;

  public ClientScoreboardProxy() {
    proxyState.do__3();
  }

  @Override
  public void injectRealmContext() {
    // Only the first call takes effect. Later calls keep the context captured then.
    if (proxyState != null) {
      return;
    }
    final BaseRealm.aux context = BaseRealm.try_.get();
    columnInfo = (ClientScoreboardColumnInfo) context.for_;
    proxyState = new ProxyState<ScoreboardRealmObjectBase>(this);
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
  public RealmList<ChannelMessage> realmGet$users() {
    proxyState.new_.try_();
    // use the cached value if available
    if (usersList != null) {
      return usersList;
    } else {
      OsList osList = proxyState.for_.int__2(columnInfo.usersIndex);
      usersList = new RealmList<ChannelMessage>(ChannelMessage.class, osList, proxyState.new_);
      return usersList;
    }
  }

  @Override
  public void realmSet$users(RealmList<ChannelMessage> value) {
    if (proxyState.if__2) {
      if (!proxyState.try_) {
        return;
      }
      // if the list contains unmanaged RealmObjects, convert them to managed.
      if (proxyState.byte_.contains("users")) {
        return;
      }
      // Builds a new list, so the caller's list is left unchanged. Null items and managed items
      // are kept as they are; all others are passed through realm.do__10.
      if (value != null && !value.do__2()) {
        Realm realm = (Realm) proxyState.new_;
        RealmList<ChannelMessage> original = value;
        value = new RealmList<ChannelMessage>();
        for (ChannelMessage item : original) {
          if (item == null || RealmObjectUtils.isManaged(item)) {
            value.add(item);
          } else {
            value.add(realm.do__10(item));
          }
        }
      }
    }

    proxyState.new_.try_();
    OsList links = proxyState.for_.int__2(columnInfo.usersIndex);
    // A null value counts as zero items.
    int objects = (value == null) ? 0 : value.size();
    // Equal sizes overwrite each position in place. For example, 4 existing links and 4 items give
    // 4 overwrites, while 1 item clears the list and appends 1.
    if (value != null && objects == OsList.nativeSize(links.do__2)) {
      // For lists of equal lengths, set each element directly
      for (int i = 0; i < objects; i++) {
        ChannelMessage linkedObject = value.get(i);
        proxyState.do__4(linkedObject);
        // Every element is cast to RealmProxy, so each one must be a proxy by this point.
        links.do__3(i, ((RealmProxy) linkedObject).getProxyState().for_.for__2());
      }
    } else {
      OsList.nativeRemoveAll(links.do__2);
      // A null value leaves the list empty.
      if (value == null) {
        return;
      }
      for (int i = 0; i < objects; i++) {
        ChannelMessage linkedObject = value.get(i);
        proxyState.do__4(linkedObject);
        links.do__2(((RealmProxy) linkedObject).getProxyState().for_.for__2());
      }
    }
  }

  public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
    return expectedSchemaInfo;
  }

  public static ClientScoreboardColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
    return new ClientScoreboardColumnInfo(schemaInfo);
  }

  @SuppressWarnings("cast")
  public static ScoreboardRealmObjectBase copyOrUpdate(Realm realm,
      ClientScoreboardColumnInfo columnInfo, ScoreboardRealmObjectBase object, boolean update,
      Map<RealmModel,RealmProxy> cache, Set<ImportFlag> flags) {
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
      return (ScoreboardRealmObjectBase) cachedRealmObject;
    }

    ClientScoreboardProxy realmObject = null;
    boolean canUpdate = update;
    if (canUpdate) {
      Table table = realm.for__3(ScoreboardRealmObjectBase.class);
      long pkColumnIndex = columnInfo.idIndex;
      ClientScoreboardInterface source = (ClientScoreboardInterface) object;
      // Looks up an existing row by id. A result of -1 means no such row, and the call falls back
      // to a plain copy.
      long rowIndex = table.if__5(pkColumnIndex, source.realmGet$id());
      if (rowIndex == -1) {
        canUpdate = false;
      } else {
        try {
          context.do__2(realm, table.int_(rowIndex), columnInfo, false, Collections.<String> emptyList());
          // Create proxy
          realmObject = new ClientScoreboardProxy();
          // Cached before updatePojo recurses into the users, so any link back to this scoreboard
          // resolves to this proxy.
          cache.put(object, realmObject);
        } finally {
          // do__3 runs even if building the proxy throws.
          context.do__3();
        }
      }
    }
    if (canUpdate) {
      return updatePojo(realm, columnInfo, realmObject, object, cache, flags);
    }
    return copy(realm, columnInfo, object, update, cache, flags);
  }

  private static ScoreboardRealmObjectBase copy(Realm realm, ClientScoreboardColumnInfo columnInfo,
      ScoreboardRealmObjectBase newObject, boolean update, Map<RealmModel,RealmProxy> cache,
      Set<ImportFlag> flags) {
    // return the cached copy if there is one
    RealmProxy cachedRealmObject = cache.get(newObject);
    if (cachedRealmObject != null) {
      return (ScoreboardRealmObjectBase) cachedRealmObject;
    } else {
      ClientScoreboardInterface realmSource = (ClientScoreboardInterface) newObject;
      Table table = realm.for__3(ScoreboardRealmObjectBase.class);
      OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndex, flags);

      // Add all non-"object reference" fields
      builder.do__3(columnInfo.idIndex, realmSource.realmGet$id());

      // Create the underlying object and cache it before setting any object/objectlist references
      // This will allow us to break any circular dependencies by using the object cache.
      UncheckedRow row = builder.if__2();
      BaseRealm.aux context = BaseRealm.try_.get();
      context.do__2(realm, row, realm.goto_().for_(ScoreboardRealmObjectBase.class), false, Collections.<String> emptyList());
      ClientScoreboardProxy realmObjectCopy = new ClientScoreboardProxy();
      context.do__3();
      cache.put(newObject, realmObjectCopy);

      RealmList<ChannelMessage> usersList = realmSource.realmGet$users();
      // A null source list leaves the new object's list as created. Cached items are linked
      // directly; the rest are copied with the caller's update flag.
      if (usersList != null) {
        RealmList<ChannelMessage> usersRealmList = realmObjectCopy.realmGet$users();
        usersRealmList.clear();
        for (int i = 0; i < usersList.size(); i++) {
          ChannelMessage usersItem = usersList.get(i);
          ChannelMessage cacheusers = (ChannelMessage) cache.get(usersItem);
          if (cacheusers != null) {
            usersRealmList.add(cacheusers);
          } else {
            usersRealmList.add(ShortUserRealmProxy.copyOrUpdate(realm, (ShortUserRealmProxy.ShortUserColumnInfo) realm.byte__2.for_(ChannelMessage.class), usersItem, update, cache, flags));
          }
        }
      }

      return realmObjectCopy;
    }
  }

  /**
   * Collects id and the whole users list into one builder and applies it once with do__10. Returns
   * the proxy that was passed in.
   */
  private static ScoreboardRealmObjectBase updatePojo(Realm realm,
      ClientScoreboardColumnInfo columnInfo, ScoreboardRealmObjectBase realmObject,
      ScoreboardRealmObjectBase newObject, Map<RealmModel,RealmProxy> cache, Set<ImportFlag> flags) {
    ClientScoreboardInterface realmObjectSource = (ClientScoreboardInterface) newObject;
    Table table = realm.for__3(ScoreboardRealmObjectBase.class);
    OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndex, flags);
    builder.do__3(columnInfo.idIndex, realmObjectSource.realmGet$id());

    RealmList<ChannelMessage> usersList = realmObjectSource.realmGet$users();
    if (usersList != null) {
      RealmList<ChannelMessage> usersManagedCopy = new RealmList<ChannelMessage>();
      for (int i = 0; i < usersList.size(); i++) {
        ChannelMessage usersItem = usersList.get(i);
        ChannelMessage cacheusers = (ChannelMessage) cache.get(usersItem);
        if (cacheusers != null) {
          usersManagedCopy.add(cacheusers);
        } else {
          // Users here are always copied with update set to true, whatever the caller passed.
          usersManagedCopy.add(ShortUserRealmProxy.copyOrUpdate(realm, (ShortUserRealmProxy.ShortUserColumnInfo) realm.byte__2.for_(ChannelMessage.class), usersItem, true, cache, flags));
        }
      }
      builder.do__9(columnInfo.usersIndex, usersManagedCopy);
    } else {
      // A null source list is written as an empty list, so any existing links are removed.
      builder.do__9(columnInfo.usersIndex, new RealmList<ChannelMessage>());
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
    // For example, id 3 with two users gives "ClientScoreboard =
    // proxy[{id:3},{users:RealmList<ShortUser>[2]}]".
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
    // Folds the 64-bit index into 32 bits. For example, 2^32 + 1 gives 0.
    result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
    return result;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Because of the getClass check, this never equals an object of any other class.
    if (o == null || getClass() != o.getClass()) return false;

    ClientScoreboardProxy aClientScoreboard = (ClientScoreboardProxy)o;

    String path = proxyState.new_.byte_();
    String otherPath = aClientScoreboard.proxyState.new_.byte_();
    // Two null paths count as equal.
    if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

    String tableName = proxyState.for_.if__3().for__2();
    String otherTableName = aClientScoreboard.proxyState.for_.if__3().for__2();
    if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

    if (proxyState.for_.for__2() != aClientScoreboard.proxyState.for_.for__2()) return false;

    return true;
  }

  /**
   * Holds the "ClientScoreboard" column indexes looked up in the given schema. maxColumnIndex
   * sizes each OsObjectBuilder.
   */
  public static final class ClientScoreboardColumnInfo extends ColumnInfoBase {
    long idIndex;
    long usersIndex;
    long maxColumnIndex;

    ClientScoreboardColumnInfo(OsSchemaInfo schemaInfo) {
      super(2);
      OsObjectSchemaInfo objectSchemaInfo = schemaInfo.do__3("ClientScoreboard");
      this.idIndex = addColumnDetails("id", "id", objectSchemaInfo);
      this.usersIndex = addColumnDetails("users", "users", objectSchemaInfo);
      this.maxColumnIndex = OsObjectSchemaInfo.nativeGetMaxColumnIndex(objectSchemaInfo.do__2);
    }

    @Override
    public final void copyColumnInfo(ColumnInfoBase src, ColumnInfoBase dst) {
      // Every index field must be copied here. A field left out keeps its old value in dst.
      final ClientScoreboardColumnInfo srcInfo = (ClientScoreboardColumnInfo) src;
      final ClientScoreboardColumnInfo dstInfo = (ClientScoreboardColumnInfo) dst;
      dstInfo.idIndex = srcInfo.idIndex;
      dstInfo.usersIndex = srcInfo.usersIndex;
      dstInfo.maxColumnIndex = srcInfo.maxColumnIndex;
    }
  }
}
