/*
 * Fills a filter list of organisations and their user sites from the local store, and syncs the
 * store from SiteService on refresh. The repository is created in postInit, so refreshSites and
 * buildSiteList need postInit to have run.
 */
package unnamed;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

public class SiteFilterViewModel extends SiteListViewModel {
    private SiteRepository siteDao;

    public SiteFilterViewModel(Application application) {
        super(application);
    }

    @Override
    public final void postInit() {
        super.postInit();
        siteDao = new SiteRepository(session);
    }

    @Override
    public final void refreshSites() {
        addDisposable(getService(SiteService.class).getSites()
                .subscribe(this::onSitesLoaded, this::setError));
    }

    /**
     * Upserts the fetched organisations, then deletes any stored organisation that is not among
     * the returned managed copies, so the store mirrors the response. For example, stored A and B
     * with a response of B and C leaves B and C.
     */
    private void onSitesLoaded(ListResponse response) throws Exception {
        final List data = response.getData();
        siteDao.realm.beginTransaction();
        final List<Organisation> resolved = siteDao.realm.copyToRealmOrUpdate(data);
        siteDao.realm.commitTransaction();

        final List<Organisation> storedData = siteDao.findAll();
        siteDao.realm.beginTransaction();
        for (Organisation organisation : storedData)
            if (!resolved.contains(organisation))
                organisation.deleteFromRealm();
        siteDao.realm.commitTransaction();

        buildSiteList();
    }

    /**
     * Each organisation row, with type 0, is followed by its user sites, with type 1, in store
     * order.
     */
    @Override
    protected final void buildSiteList() {
        final List<Organisation> organisations = siteDao.findAll();

        List<SiteFilterItem> list = new ArrayList<>();

        for (Organisation organisation : organisations) {
            SiteFilterItemBuilder organisationItem = new SiteFilterItemBuilder();
            organisationItem.id = organisation.getId();
            list.add(organisationItem.name(organisation.getName())
                    .type(0L));
            for (Site site : organisation.getUserSites()) {
                SiteFilterItemBuilder siteItem = new SiteFilterItemBuilder();
                siteItem.id = site.getId();
                list.add(siteItem.name(site.getName()).type(1L));
            }
        }

        items.setValue(list);
    }
}
