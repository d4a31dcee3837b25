/*
 * Realm-style read accessors of a stored channel: SID, name, update date, unread count, type,
 * hidden flag, avatar.
 */
package unnamed;

import java.util.Date;

public interface ChatChannelRealmInterface {
    String realmGet$sid();
    String realmGet$name();
    Date realmGet$updatedDate();
    long realmGet$unconsumedMessagesCount();
    int realmGet$type();
    boolean realmGet$isHidden();
    String realmGet$avatar();
}
