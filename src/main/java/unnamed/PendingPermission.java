package unnamed;

/**
 * A permission request held back until the user has seen why it is needed.
 */
public interface PendingPermission {

    void proceed();

    void cancel();
}
