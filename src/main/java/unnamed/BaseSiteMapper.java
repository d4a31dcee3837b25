package unnamed;

import io.realm.Realm;

/**
 * Makes stored users from the server's data (create, in the subclass).
 */
public abstract class BaseSiteMapper<DTO> implements DtoService<Object, User3> {

    protected final Realm realm;
    protected final Config config;
    protected final UserDao userMapper;

    public BaseSiteMapper(Realm realm, Config config) {
        this.realm = realm;
        this.config = config;
        this.userMapper = new UserDao(realm);
    }

    /** Stores what source holds and returns the stored model. */
    public abstract DtoModel create(Realm database, Object source);

    /** Stores the server's user and returns the stored one. */
    public User3 save(Object source) {
        return (User3) create(realm, source);
    }
}
