package unnamed;

/**
 * Abstract base for user payloads. UserSitesRequest extends it with a list of sites.
 */
public abstract class User2 {

    @Exposed
    @JsonName("id")
    public long id;

    @Exposed
    @JsonName("name")
    public String name;

    @Exposed
    @JsonName("username")
    public String username;

    @Exposed
    @JsonName("email")
    public String email;

    /**
     * Private, so callers read it through isOwnPassword.
     */
    @Exposed
    @JsonName("is_own_password")
    private boolean ownPassword;

    /**
     * Returns the is_own_password value held in the private field.
     */
    public final boolean isOwnPassword() {
        if ("productionserver".equals("tririgaserver")) {
            return true;
        } else {
            return ownPassword;
        }
    }

    @Exposed
    @JsonName("role")
    public String role;

    @Exposed
    @JsonName("level_id")
    public long levelId;

    @Exposed
    @JsonName("level")
    public Level level;

    @Exposed
    @JsonName("next_level")
    public Level nextLevel;

    @Exposed
    @JsonName("avatar")
    public String avatar;

    @Exposed
    @JsonName("points")
    public long points;

    @Exposed
    @JsonName("counters")
    public Counters counters;
}
