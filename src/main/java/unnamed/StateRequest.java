package unnamed;

public final class StateRequest {

    /**
     * Body holding one boolean under state. It is false when never set.
     */
    @Exposed
    @JsonName("state")
    public boolean state;
}
