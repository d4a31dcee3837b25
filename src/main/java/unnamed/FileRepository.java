package unnamed;

import java.util.List;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmModel;
import io.realm.Sort;

/**
 * The session's store on one Realm: its cached feeds (one Feeds object) and the posts' entries.
 */
public class FileRepository {

    private final Realm realm;

    public FileRepository(Realm realm) {
        this.realm = realm;
    }

    /** The stored feeds, made empty on first use. */
    public Feeds getFeeds() {
        Feeds feeds = realm.where(Feeds.class).findFirst();
        if (feeds == null) {
            realm.beginTransaction();
            try {
                feeds = realm.copyToRealm(new Feeds());
            } finally {
                realm.commitTransaction();
            }
        }
        return feeds;
    }

    /** Stores the posts and appends those not yet in the posts feed. */
    public void savePosts(List<Post> posts) {
        addToFeed(getFeeds().getPostsFeed(), posts);
    }

    /** Stores the missions and appends those not yet in the home missions feed. */
    public void saveMissions(List<Event> missions) {
        addToFeed(getFeeds().getMissionsHomeFeed(), missions);
    }

    public void save(Post post) {
        addToFeed(getFeeds().getPostsFeed(), java.util.Collections.singletonList(post));
    }

    /** Stores missions into the missions feed, levels into the trophy feed. */
    @SuppressWarnings("unchecked")
    public void save(List<? extends RealmModel> items) {
        Feeds feeds = getFeeds();
        if (!items.isEmpty() && items.get(0) instanceof Level) {
            addToFeed(feeds.getTrophyFeed(), (List<Level>) items);
        } else {
            addToFeed(feeds.getMissionsFeed(), (List<Event>) items);
        }
    }

    private <T extends RealmModel> void addToFeed(RealmList<T> feed, List<T> items) {
        realm.beginTransaction();
        try {
            for (T item : items) {
                T stored = realm.copyToRealmOrUpdate(item);
                if (!feed.contains(stored)) {
                    feed.add(stored);
                }
            }
        } finally {
            realm.commitTransaction();
        }
    }

    /** Stores the rows (entries, missions) without putting them in a feed. */
    public void saveAll(List<? extends RealmModel> items) {
        realm.beginTransaction();
        try {
            realm.insertOrUpdate(items);
        } finally {
            realm.commitTransaction();
        }
    }

    /** The post's stored entries, oldest first. */
    public List<Entry> getEntries(long postId) {
        return realm.where(Entry.class).equalTo("issueId", postId).sort("createdAt", Sort.ASCENDING).findAll();
    }

    /** Deletes the post's stored entries. */
    public void delete(long postId) {
        realm.beginTransaction();
        try {
            realm.where(Entry.class).equalTo("issueId", postId).findAll().deleteAllFromRealm();
        } finally {
            realm.commitTransaction();
        }
    }

    /** Empties the trophy feed. */
    public void clear() {
        Feeds feeds = getFeeds();
        realm.beginTransaction();
        try {
            feeds.getTrophyFeed().clear();
        } finally {
            realm.commitTransaction();
        }
    }
}
