package unnamed;

public final class LastLikeRequest {

    /**
     * A primitive long, so it defaults to 0 when unset.
     */
    @Exposed
    @JsonName("last_like")
    public long lastLike;
}
