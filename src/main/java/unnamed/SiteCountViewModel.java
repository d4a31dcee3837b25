/*
 * Publishes how many sites the loaded user has, counted from the user's site map. A user with no
 * map counts as 0.
 */
package unnamed;

import android.app.Application;

import java.util.Collections;

public class SiteCountViewModel extends UserBoundViewModel {
    public LiveDataValue<Integer> siteCount;

    public SiteCountViewModel(Application application) {
        super(application);
    }

    /**
     * siteCount is created here, so onUserLoaded relies on initFields having run first.
     */
    @Override
    public final void initFields() {
        super.initFields();
        siteCount = new LiveDataValue<>();
    }

    @Override
    protected final void onUserLoaded(User3 user) {
        final UserSiteMapper userSiteMapper = getDtoService(User3.class);
        final UserSiteMap userSites = userSiteMapper.findByUserId(user.getId());
        siteCount.setValue((userSites == null ? Collections.<Organisation>emptyList() : userSites.getSites()).size());
    }
}
