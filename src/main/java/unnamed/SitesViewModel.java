/*
 * Edits the site option of an event form. loadOptions lists every user site of every organisation
 * from SiteService as choices. applyEvent takes the current site id from an event that carries
 * one, and addEventParams sends it as site_id.
 */
package unnamed;

import android.app.Application;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SitesViewModel extends EventForm {
    /**
     * Stays null until applyEvent sees a MissionWithSite; while it is null, no site_id is added to
     * the body.
     */
    private Long siteId;

    public SitesViewModel(Application application, Long eventId) {
        super(application, eventId);
    }

    @Override
    protected final String getParamKey() {
        return "sites";
    }

    @Override
    protected final void addEventParams(HashMap<String, String> body) {
        if (siteId == null) return;

        body.put("site_id", String.valueOf(siteId));
    }

    @Override
    protected final void loadOptions() {
        addDisposable(getService(SiteService.class).getSites()
                .subscribe(this::onSitesReceived, this::onOptionsError));
    }

    private void onSitesReceived(ListResponse response) throws Exception {
        // optionsLoadFailed is false on success and true on error, mirroring UserSitesViewModel's
        // choicesLoadFailed.
        optionsLoadFailed.setValue(false);
        // Organisation rows themselves are not offered; only their user sites become options, in
        // response order.
        final List<Organisation> organisations = response.getData();
        List<Choice> items = new ArrayList<>();
        for (Organisation organisation : organisations) {
            for (Site site : organisation.getUserSites()) {
                SiteFilterItemBuilder item = new SiteFilterItemBuilder();
                item.id = site.getId();
                items.add(item.name(site.getName()));
            }
        }
        options.setValue(items);
    }

    /**
     * Failures are logged and flagged rather than passed to setError; options keep their previous
     * value.
     */
    private void onOptionsError(Throwable e) throws Exception {
        Log.e("SitesViewModel", Log.getStackTraceString(e));
        optionsLoadFailed.setValue(true);
    }

    /**
     * Other mission types leave siteId unchanged.
     */
    @Override
    protected final void applyEvent(Mission event) {
        if (event instanceof MissionWithSite)
            siteId = ((MissionWithSite) event).getSiteId();
    }

    @Override
    protected final Long getCurrentUserId() {
        return 0L;
    }
}
