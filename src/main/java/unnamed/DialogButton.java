package unnamed;

/**
 * The button of an AlertPopup that was pressed.
 */
public enum DialogButton {
    POSITIVE, NEUTRAL, NEGATIVE
}
