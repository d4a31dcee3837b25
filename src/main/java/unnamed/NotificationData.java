package unnamed;

import dk.torvador.app.ui.notification.adapter.items.NotificationItem;

import java.util.List;

/**
 * One stored notification as the list rows read it.
 */
public interface NotificationData {

    NotificationItem.Type getType();

    long getId();

    String getText();

    long getCreatedAt();

    boolean isViewed();

    /** The post it is about, null for mission notifications. */
    Post getPost();

    /** The mission it is about, null for post notifications. */
    Event getMission();

    /** The users who did it. */
    List<ChannelMessage> getUserSubjects();

    /** The comments it is about. */
    List<Comment> getCommentSubjects();

    /** The winning posts of a mission. */
    List<Post> getPostSubjects();
}
