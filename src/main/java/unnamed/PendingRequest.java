package unnamed;

/**
 * Another name for PermissionRequest: the profile's gallery request waiting on its rationale.
 */
public interface PendingRequest extends PermissionRequest {
}
