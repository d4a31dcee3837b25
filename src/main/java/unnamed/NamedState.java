package unnamed;

/**
 * Pairs a name with a boolean state in one body.
 */
public final class NamedState {

    @Exposed
    @JsonName("state")
    public boolean state;

    @Exposed
    @JsonName("name")
    public String name;
}
