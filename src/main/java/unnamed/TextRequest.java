package unnamed;

/**
 * Body holding a single text string under the text key.
 */
public final class TextRequest {

    @Exposed
    @JsonName("text")
    public String text;
}
