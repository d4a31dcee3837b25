package unnamed;

/**
 * Another name for PermissionRequest: the mission form's gallery request waiting on its rationale.
 */
public interface ConfirmAction extends PermissionRequest {
}
