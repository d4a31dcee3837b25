package unnamed;

/**
 * Folds a server id and the kind of row it stands for into one list identifier, so a post and a
 * comment with the same server id never share an identifier.
 */
public final class IdCodec {

    public enum IdType {
        POST,
        COMMENT
    }

    private IdCodec() {
    }

    public static long toKey(long id, IdType type) {
        return (id << 3) | (type.ordinal() + 1);
    }

    public static long toRawId(long key, IdType type) {
        return key >> 3;
    }
}
