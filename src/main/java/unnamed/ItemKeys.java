package unnamed;

/** Row identifiers of a conversation: one value space per kind of row. */
public final class ItemKeys {

    public enum KeyType {
        MESSAGE,
        DATE,
        UNREAD_MARKER
    }

    private ItemKeys() {
    }

    /** Distinct for every pair of value and kind. */
    public static long create(long value, KeyType type) {
        return value * KeyType.values().length + type.ordinal();
    }
}
