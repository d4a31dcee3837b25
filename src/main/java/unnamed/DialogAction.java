package unnamed;

/**
 * The button of a ConfirmDialog that was pressed.
 */
public enum DialogAction {
    POSITIVE, NEUTRAL, NEGATIVE
}
