package unnamed;

/**
 * The text shown in an entry's badge.
 */
public final class TabBadge {
    public final String text;

    public TabBadge(String text) {
        this.text = text;
    }
}
