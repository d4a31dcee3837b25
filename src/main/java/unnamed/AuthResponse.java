package unnamed;

/**
 * Response pairing a user with a token string.
 */
public final class AuthResponse {

    @Exposed
    @JsonName("user")
    public User2 user;

    @Exposed
    @JsonName("token")
    public String token;
}
