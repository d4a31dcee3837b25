/*
 * Builds a notification row about a launched mission from its notification data: the mission's id
 * and image, and the first user subject as the person shown.
 */
package unnamed;

import dk.torvador.app.ui.notification.adapter.items.NotificationItem;

import java.util.List;

/**
 * A new mission: who launched it and the mission's picture.
 */
public class MissionLaunchNotificationItem extends NotificationItem implements MissionNotification {

    private final MissionReference mission;

    public MissionLaunchNotificationItem(NotificationData data, Listener listener, NotificationHost host) {
        super(data, listener, host);
        Event m = data.getMission();
        mission = m != null ? new MissionReference(m.getId()) : null;
        coverUrl = m != null ? m.getImageUrl() : null;
        List<ChannelMessage> users = data.getUserSubjects();
        // Only the first user is used; a null or empty list leaves personId and avatarUrl unset
        // here.
        if (users != null && !users.isEmpty()) {
            personId = users.get(0).getId();
            avatarUrl = users.get(0).getAvatar();
        }
    }

    @Override
    public MissionReference getMission() {
        return mission;
    }
}
