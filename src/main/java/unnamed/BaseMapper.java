package unnamed;

import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;

/**
 * Makes stored posts from the server's data (create, in the subclass) and reaches the stored
 * posts (mapper, store and repository are the same post store).
 */
public abstract class BaseMapper<DTO> implements DtoService<Object, Post> {

    protected final Realm realm;
    protected final Config config;
    public final IssueMapper mapper;
    public final IssueMapper store;
    public final IssueMapper repository;

    public BaseMapper(Realm realm, Config config) {
        this.realm = realm;
        this.config = config;
        this.mapper = new IssueMapper(realm);
        this.store = mapper;
        this.repository = mapper;
    }

    /** Stores what source holds and returns the stored model. */
    public abstract DtoModel create(Realm database, Object source);

    public Post map(Object source) {
        return (Post) create(realm, source);
    }

    public List<Post> mapAll(List<?> sources) {
        return mapAll(realm, sources);
    }

    public List<Post> mapAll(Realm database, List<?> sources) {
        List<Post> posts = new ArrayList<>();
        for (Object source : sources) {
            posts.add((Post) create(database, source));
        }
        return posts;
    }

    public List<Post> saveAll(List<?> sources) {
        return mapAll(realm, sources);
    }
}
