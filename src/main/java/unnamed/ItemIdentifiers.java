package unnamed;

/**
 * List identifiers of rows, built the same way as IdCodec keys.
 */
public final class ItemIdentifiers {

    public enum Type {
        COMMENT
    }

    private ItemIdentifiers() {
    }

    public static long create(long id, Type type) {
        return IdCodec.toKey(id, IdCodec.IdType.valueOf(type.name()));
    }
}
