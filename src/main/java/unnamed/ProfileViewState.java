package unnamed;

/**
 * The own user as the profile header shows it.
 */
public class ProfileViewState {

    public long id;
    public String name;
}
