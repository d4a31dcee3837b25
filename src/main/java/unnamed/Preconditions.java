package unnamed;

public final class Preconditions {
    private Preconditions() {
    }

    /**
     * Throws NullPointerException naming the argument when value is null.
     */
    public static <T> T checkNotNull(T value, String name) {
        if (value == null) {
            throw new NullPointerException(name + " must not be null");
        }
        return value;
    }
}
