package unnamed;

/**
 * Builds intent-extra and bundle keys from an owner name and a key name.
 */
public final class KeyFactory {

    private KeyFactory() {
    }

    public static String create(String owner, String name) {
        return "dk.torvador.app." + owner + "." + name;
    }

    public static String buildKey(String owner, String name) {
        return create(owner, name);
    }

    public static String createKey(String owner, String name) {
        return create(owner, name);
    }

    public static String key(String owner, String name) {
        return create(owner, name);
    }
}
