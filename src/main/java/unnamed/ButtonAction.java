package unnamed;

/**
 * The button of a ChoiceDialog that was pressed.
 */
public enum ButtonAction {
    POSITIVE, NEUTRAL, NEGATIVE
}
