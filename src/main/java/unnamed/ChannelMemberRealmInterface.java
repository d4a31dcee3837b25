/*
 * Realm-style read accessors of a stored channel member: ids, last read index, user, channel and
 * flags.
 */
package unnamed;

public interface ChannelMemberRealmInterface {
    String realmGet$compositeId();
    String realmGet$sid();
    long realmGet$userId();
    Long realmGet$lastConsumedMessageIndex();
    ChannelMessage realmGet$user();
    ChatChannel realmGet$chatChannel();
    boolean realmGet$isAdmin();
    boolean realmGet$isMember();
}
