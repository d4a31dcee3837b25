package unnamed;

import java.util.List;

/**
 * User fields plus the list of sites that UserSiteMapper.create saves with them.
 */
public class UserSitesRequest extends User2 {

    @Exposed
    @JsonName("sites")
    public List<Site> sites;
}
