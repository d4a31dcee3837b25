package unnamed;

import dk.torvador.app.ui.notification.adapter.items.NotificationItem;

import java.util.List;

/**
 * A like, a mention or a change of a post's status: the user who did it and the post's picture.
 */
public class PostNotificationItem extends NotificationItem implements PostNotification {

    private final PostReference post;

    public PostNotificationItem(NotificationData data, Listener listener, NotificationHost host) {
        super(data, listener, host);
        Post p = data.getPost();
        post = p != null ? new PostReference(p.getId()) : null;
        coverUrl = p != null ? p.getFirstContentPreviewUrl() : null;
        List<ChannelMessage> users = data.getUserSubjects();
        if (users != null && !users.isEmpty()) {
            personId = users.get(0).getId();
            avatarUrl = users.get(0).getAvatar();
        }
    }

    @Override
    public PostReference getPost() {
        return post;
    }
}
