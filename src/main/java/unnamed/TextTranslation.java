package unnamed;

/**
 * Text paired with its lang value, sent under the text and lang keys.
 */
public final class TextTranslation {

    @Exposed
    @JsonName("text")
    public String text;

    @Exposed
    @JsonName("lang")
    public String lang;

}
