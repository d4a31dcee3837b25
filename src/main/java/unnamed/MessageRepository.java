/*
 * Each call to where starts a new query over the ChatMessage objects of the Realm given at
 * construction.
 */
package unnamed;

import io.realm.Realm;
import io.realm.RealmQuery;

/**
 * Stored chat messages.
 */
public class MessageRepository {

    private final Realm realm;

    public MessageRepository(Realm realm) {
        this.realm = realm;
    }

    public RealmQuery<ChatMessage> where() {
        return realm.where(ChatMessage.class);
    }
}
