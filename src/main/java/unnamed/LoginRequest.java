package unnamed;

/**
 * Credentials body with the username and password keys.
 */
public final class LoginRequest {

    @Exposed
    @JsonName("username")
    public String username;

    @Exposed
    @JsonName("password")
    public String password;
}
