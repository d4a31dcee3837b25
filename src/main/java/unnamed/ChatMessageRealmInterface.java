/*
 * Read accessors for a stored chat message: index, sid, local uuid, media and thumbnail URLs,
 * creation time, body, channel and channel member.
 */
package unnamed;

import java.util.Date;

public interface ChatMessageRealmInterface {
    long realmGet$messageIndex();
    String realmGet$sid();
    String realmGet$localUuid();
    String realmGet$mediaUrl();
    String realmGet$mediaThumbnailUrl();
    Date realmGet$createdAt();
    String realmGet$body();
    ChatChannel realmGet$chatChannel();
    ChannelMember realmGet$channelMember();
}
