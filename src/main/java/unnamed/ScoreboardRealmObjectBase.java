/*
 * Holds a scoreboard's id and its ordered users behind realmGet$/realmSet$ accessor pairs. The
 * public getter and the fluent id setter go through those accessors rather than the fields, so a
 * subclass that overrides the accessors changes what they read and write.
 */
package unnamed;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * A scoreboard (table "ClientScoreboard", proxy ClientScoreboardProxy): its users in order.
 */
public class ScoreboardRealmObjectBase extends RealmObject implements ClientScoreboardInterface {

    private long id;
    private RealmList<ChannelMessage> users;

    /**
     * Returns this so calls can chain.
     */
    public ScoreboardRealmObjectBase id(long id) {
        realmSet$id(id);
        return this;
    }

    public RealmList<ChannelMessage> getUsers() {
        return realmGet$users();
    }

    @Override
    public long realmGet$id() {
        return id;
    }

    public void realmSet$id(long id) {
        this.id = id;
    }

    @Override
    public RealmList<ChannelMessage> realmGet$users() {
        return users;
    }

    public void realmSet$users(RealmList<ChannelMessage> users) {
        this.users = users;
    }
}
