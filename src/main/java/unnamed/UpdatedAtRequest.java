package unnamed;

public final class UpdatedAtRequest {

    /**
     * A boxed Long, unlike LastLikeRequest and LastMessageRequest, so it can stay null.
     */
    @Exposed
    @JsonName("last_updated_at")
    public Long lastUpdatedAt;
}
