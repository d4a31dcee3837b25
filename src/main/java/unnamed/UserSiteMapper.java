/*
 * Saves a user with its sites and the UserSiteMap linking them. It also reads back that link, or
 * the site ids, for a user id.
 */
package unnamed;

import java.util.List;
import io.realm.Realm;

public final class UserSiteMapper extends BaseSiteMapper{

    private final SiteRepository siteRepository;
    private final UserSiteRepository userRepository;

    public UserSiteMapper(Realm database, unnamed.Config config) {
        super(database, config);
        siteRepository = new SiteRepository(database);
        userRepository = new UserSiteRepository(database);
    }

    @Override
    public final DtoModel create(Realm database, Object source) {
        // Accepts only a UserSitesRequest; the user goes through the inherited userMapper, while
        // the sites use the repository bound to the constructor's database.
        UserSitesRequest request = (UserSitesRequest) source;
        User3 user = User3.newInstance(request);
        User3 savedUser = this.userMapper.save(user);
        List<Site> sites = request.sites;
        UserSiteMap userSiteMap = UserSiteMap.newInstance(savedUser, siteRepository.saveAll(sites));
        userRepository.save(userSiteMap);
        return savedUser;
    }

    public final UserSiteMap findByUserId(long userId) {
        return userRepository.query().equalTo("userId", userId).findFirst();
    }

    public final Long[] findSiteIdsByUserId(long userId){
        UserSiteMap userSiteMap = findByUserId(userId);
        // Returns an empty array, never null, when the user has no link.
        return userSiteMap != null ? userSiteMap.computeSiteIds() : new Long[0];
    }
}
