/*
 * Builds a notification row about a mission's winners from its notification data: the mission's id
 * and image, and the author of the first post subject as the person shown.
 */
package unnamed;

import dk.torvador.app.ui.notification.adapter.items.NotificationItem;

import java.util.List;

/**
 * A mission with winners: the first winning post's author and picture.
 */
public class MissionWinnerNotificationItem extends NotificationItem implements MissionNotification {

    private final MissionReference mission;

    public MissionWinnerNotificationItem(NotificationData data, Listener listener, NotificationHost host) {
        super(data, listener, host);
        Event m = data.getMission();
        mission = m != null ? new MissionReference(m.getId()) : null;
        coverUrl = m != null ? m.getImageUrl() : null;
        List<Post> winners = data.getPostSubjects();
        // A null or empty list, or a first post with no user, leaves personId and avatarUrl unset
        // here.
        if (winners != null && !winners.isEmpty() && winners.get(0).getUser() != null) {
            ChannelMessage author = winners.get(0).getUser();
            personId = author.getId();
            avatarUrl = author.getAvatar();
        }
    }

    @Override
    public MissionReference getMission() {
        return mission;
    }
}
