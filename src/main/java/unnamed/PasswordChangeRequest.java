package unnamed;

/**
 * Carries the new password and its confirmation. Nothing here checks that they match.
 */
public final class PasswordChangeRequest {

    @Exposed
    @JsonName("password")
    public String password;

    @Exposed
    @JsonName("password_confirmation")
    public String passwordConfirmation;
}
