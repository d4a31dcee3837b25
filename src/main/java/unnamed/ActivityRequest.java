package unnamed;

public final class ActivityRequest {

    /**
     * Sent under last_activity as a primitive long, so an unset value is 0.
     */
    @Exposed
    @JsonName("last_activity")
    public long lastActivity;
}
