/*
 * Queries ChatChannel rows of the given Realm instance; results are live objects tied to that
 * instance's thread.
 */
package unnamed;

import java.util.List;

import io.realm.Realm;

/**
 * Stored chat channels.
 */
public class ChannelRepository {

    private final Realm realm;

    public ChannelRepository(Realm realm) {
        this.realm = realm;
    }

    /** The stored channel, or null. */
    public ChatChannel getChannel(String sid) {
        return realm.where(ChatChannel.class).equalTo("sid", sid).findFirst();
    }

    /**
     * Same lookup as getChannel, null when no row has that SID.
     */
    public ChatChannel load(String sid) {
        return getChannel(sid);
    }

    public List<ChatChannel> getChannels() {
        // Never null: an empty live result when nothing is stored.
        return realm.where(ChatChannel.class).findAll();
    }
}
