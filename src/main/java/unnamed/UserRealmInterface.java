/*
 * Declares read accessors for the stored fields of a user record: its id, names, email, points,
 * role, level links, avatar and counters.
 */
package unnamed;

public interface UserRealmInterface {

    public long realmGet$id();
    public String realmGet$name();
    public String realmGet$username();
    public String realmGet$email();
    public long realmGet$points();
    public String realmGet$role();
    public long realmGet$levelId();
    public String realmGet$avatar();
    public Level realmGet$level();
    public Level realmGet$nextLevel();
    public Counters realmGet$counters();
}
