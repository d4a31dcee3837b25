/*
 * Builds a notification row from NotificationData. It keeps the post's id and first preview
 * picture. When comment subjects exist, it takes the first comment's author as person and avatar
 * and appends that comment to the text.
 */
package unnamed;

import dk.torvador.app.ui.notification.adapter.items.NotificationItem;

import java.util.List;

/**
 * A comment on a post, or a mention in one: the commenting user, the comment and the post's
 * picture.
 */
public class CommentNotificationItem extends NotificationItem implements PostNotification {

    private final PostReference post;

    public CommentNotificationItem(NotificationData data, Listener listener, NotificationHost host) {
        super(data, listener, host);
        Post p = data.getPost();
        // Without a post, both the post reference and the cover stay null.
        post = p != null ? new PostReference(p.getId()) : null;
        coverUrl = p != null ? p.getFirstContentPreviewUrl() : null;
        List<Comment> comments = data.getCommentSubjects();
        if (comments != null && !comments.isEmpty()) {
            Comment comment = comments.get(0);
            personId = comment.getUserId();
            avatarUrl = comment.getUserAvatar();
            // Adds a line with the commenter's name from host and the comment text, so text X
            // becomes X, a newline, then Name: comment.
            text = text + "\n" + host.getUserName(comment.getUserId()) + ": " + comment.getText();
        }
    }

    @Override
    public PostReference getPost() {
        return post;
    }
}
