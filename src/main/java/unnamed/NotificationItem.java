/*
 * Stores one notification as a Realm row and shows it to the list rows through NotificationData.
 * Values go in through the setters, each returning the same item so calls chain, and come out
 * through the getters, which return the fields as stored. The row type is not stored: getType
 * recomputes it from key on every call.
 */
package unnamed;

import java.util.List;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A notification as it is stored: its key names its type, and it links the post or mission it is
 * about and the users, comments or posts that make it. The setters return the item, so they
 * chain.
 */
public class NotificationItem extends RealmObject implements NotificationData {

    /**
     * Primary key, so NotificationDao.saveAll overwrites a stored row with the same id instead of
     * adding another.
     */
    @PrimaryKey
    long id;
    long createdAt;
    long updatedAt;
    String key;
    String name;
    String text;
    boolean viewed;
    /**
     * Per NotificationData, a post notification fills postObject and leaves missionObject null,
     * and a mission notification does the reverse.
     */
    Post postObject;
    Event missionObject;
    /**
     * Each list holds links to other stored rows; the getters hand them out typed as plain List.
     */
    RealmList<ChannelMessage> shortUserSubjects;
    RealmList<Comment> commentSubjects;
    RealmList<Post> postSubjects;

    public NotificationItem id(long id) {
        this.id = id;
        return this;
    }

    public NotificationItem createdAt(long createdAt) {
        this.createdAt = createdAt;
        return this;
    }

    public NotificationItem updatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
        return this;
    }

    public NotificationItem key(String key) {
        this.key = key;
        return this;
    }

    public NotificationItem name(String name) {
        this.name = name;
        return this;
    }

    public NotificationItem text(String text) {
        this.text = text;
        return this;
    }

    public NotificationItem isViewed(boolean viewed) {
        this.viewed = viewed;
        return this;
    }

    public NotificationItem postObject(Post post) {
        this.postObject = post;
        return this;
    }

    public NotificationItem missionObject(Event mission) {
        this.missionObject = mission;
        return this;
    }

    /**
     * Replaces the list reference as a whole rather than adding to the current list.
     */
    public NotificationItem shortUserSubjects(RealmList<ChannelMessage> users) {
        this.shortUserSubjects = users;
        return this;
    }

    public NotificationItem commentSubjects(RealmList<Comment> comments) {
        this.commentSubjects = comments;
        return this;
    }

    public NotificationItem postSubjects(RealmList<Post> posts) {
        this.postSubjects = posts;
        return this;
    }

    /**
     * Not part of NotificationData, so code that reads items through that interface cannot see it.
     */
    public long getUpdatedAt() {
        return updatedAt;
    }

    /**
     * Passes key to the list's NotificationItem.Type.of on each call, so changing key is enough to
     * change the type.
     */
    @Override
    public dk.torvador.app.ui.notification.adapter.items.NotificationItem.Type getType() {
        return dk.torvador.app.ui.notification.adapter.items.NotificationItem.Type.of(key);
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public long getCreatedAt() {
        return createdAt;
    }

    @Override
    public boolean isViewed() {
        return viewed;
    }

    @Override
    public Post getPost() {
        return postObject;
    }

    @Override
    public Event getMission() {
        return missionObject;
    }

    @Override
    public List<ChannelMessage> getUserSubjects() {
        return shortUserSubjects;
    }

    @Override
    public List<Comment> getCommentSubjects() {
        return commentSubjects;
    }

    @Override
    public List<Post> getPostSubjects() {
        return postSubjects;
    }
}
