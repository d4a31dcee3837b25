/*
 * Getter and setter pairs for a chat message's five stored fields, which the Realm proxy
 * implements by reading and writing one database row.
 */
package unnamed;

import java.util.Date;

public interface LocalChatMessageRealmInterface {
    public String realmGet$id();
    public Date realmGet$createdAt();
    public String realmGet$body();
    public String realmGet$mediaUri();
    public ChatChannel realmGet$chatChannel();
    public void realmSet$id(String id);
    public void realmSet$createdAt(Date createdAt);
    public void realmSet$body(String body);
    public void realmSet$mediaUri(String mediaUri);
    public void realmSet$chatChannel(ChatChannel chatChannel);
}
