package unnamed;

/**
 * Body holding a single token string under the token key.
 */
public final class TokenRequest {

    @Exposed
    @JsonName("token")
    public String token;
}
