package unnamed;

/**
 * A screen that takes the moderator's manage-post actions.
 */
public interface ManageActionHandler {
}
