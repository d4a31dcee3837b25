/*
 * Declares read accessors for a Realm object's id and its feed lists of Event, Post, Comment,
 * Notification and Level objects.
 */
package unnamed;

import io.realm.RealmList;

public interface FeedsRealmInterface {

    public long realmGet$id();
    public RealmList<Event> realmGet$missionsFeed();
    public RealmList<Event> realmGet$missionsHomeFeed();
    public RealmList<Post> realmGet$issuesFeed();
    public RealmList<Comment> realmGet$commentsFeed();
    public RealmList<Notification> realmGet$notificationsFeed();
    public RealmList<Level> realmGet$trophyFeed();
}
