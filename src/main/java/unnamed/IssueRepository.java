package unnamed;

import java.util.List;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.Sort;

/**
 * Stored likes of posts.
 */
public final class IssueRepository {

    public final Realm realm;

    public IssueRepository(Realm realm) {
        this.realm = realm;
    }

    public RealmQuery<IssueComment> query() {
        return realm.where(IssueComment.class);
    }

    public void saveAll(List<IssueComment> likes) {
        realm.executeTransaction(r -> r.copyToRealmOrUpdate(likes));
    }

    /**
     * The likes of one post, newest first, the order the server pages them in.
     */
    public List<IssueComment> findByIssueId(long issueId) {
        return query().equalTo("issueId", issueId).sort("id", Sort.DESCENDING).findAll();
    }
}
