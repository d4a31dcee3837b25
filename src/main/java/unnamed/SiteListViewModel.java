package unnamed;

import android.app.Application;

import java.util.List;

/**
 * Site filter rows for the affinity pickers: refreshSites fetches, buildSiteList publishes items.
 */
public abstract class SiteListViewModel extends BaseViewModel {

    public final LiveDataValue<List<SiteFilterItem>> items = new LiveDataValue<>();

    public SiteListViewModel(Application application) {
        super(application);
    }

    public abstract void refreshSites();

    protected abstract void buildSiteList();
}
