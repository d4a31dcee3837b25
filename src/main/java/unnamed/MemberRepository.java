package unnamed;

import io.realm.Realm;
import io.realm.RealmQuery;

/**
 * The chat outbox: messages written here that the chat service has not taken yet.
 */
public class MemberRepository {
    private final Realm session;

    public MemberRepository(Realm session) {
        this.session = session;
    }

    public final RealmQuery<PendingMessage> where() {
        return session.where(PendingMessage.class);
    }
}
