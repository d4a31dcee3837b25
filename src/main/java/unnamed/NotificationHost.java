package unnamed;

/**
 * What the notification rows ask of the screen that shows them.
 */
public interface NotificationHost {

    /** The name to show for a user. */
    String getUserName(long id);

    void onUserClick(long id);
}
