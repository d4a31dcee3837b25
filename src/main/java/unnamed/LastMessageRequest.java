package unnamed;

public final class LastMessageRequest {

    /**
     * A primitive long, so it defaults to 0 when unset.
     */
    @Exposed
    @JsonName("last_message")
    public long lastMessage;
}
