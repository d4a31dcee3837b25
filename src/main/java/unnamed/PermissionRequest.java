package unnamed;

/**
 * A permission request waiting on the user's answer to a rationale.
 */
public interface PermissionRequest {
    void proceed();

    void cancel();
}
