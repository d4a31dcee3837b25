package unnamed;

/**
 * A reply whose body the caller reads itself, as raw JSON text.
 */
public final class VoidResult {

    private final String body;

    public VoidResult(String body) {
        this.body = body;
    }

    public final String getBody() {
        return body;
    }
}
