package unnamed;

/**
 * Uses the same text key as TextRequest, but in a separate type.
 */
public final class TextBody {

    @Exposed
    @JsonName("text")
    public String text;

}
