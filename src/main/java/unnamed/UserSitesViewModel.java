/*
 * Edits an event's site. Requests are SiteBoundRequest objects, and their siteId is filled either
 * from the given id or from the edited mission's site. The site choices come from SiteService.
 * withEventId and withPhoto cast the request, so they expect one made by newEventRequest.
 */
package unnamed;

import android.app.Application;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class UserSitesViewModel extends EventEditor {
    public UserSitesViewModel(Application application, Long eventId) {
        super(application, eventId);
    }

    @Override
    protected final BaseModel newEventRequest() {
        return new SiteBoundRequest();
    }

    /**
     * The id passed in is written into siteId unchanged.
     */
    @Override
    protected final BaseModel withEventId(BaseModel request, Long eventId) {
        ((SiteBoundRequest) request).siteId = eventId;
        return request;
    }

    @Override
    protected final BaseModel withPhoto(BaseModel request, IssueSiteRequest mission) {
        // An edited post stays on the site it was shared to.
        ((SiteBoundRequest) request).siteId = mission.site.getId();
        return request;
    }

    @Override
    protected final void loadChoices() {
        // Loads the site choices. Only user sites are listed, without
        // organisation rows.
        addDisposable(getService(SiteService.class).getSites()
                .subscribe(this::onSitesFetched, this::onChoicesError));
    }

    /**
     * Choices keep response order: all sites of the first organisation, then those of the next.
     */
    private void onSitesFetched(ListResponse response) throws Exception {
        // choicesLoadFailed is false after a successful load and true after a failure.
        choicesLoadFailed.setValue(false);

        final List<Organisation> organisations = response.getData();
        List<Choice> list = new ArrayList<>();

        for (Organisation organisation : organisations) {
            for (Site site : organisation.getUserSites()) {
                SiteFilterItemBuilder item = new SiteFilterItemBuilder();
                item.id = site.getId();
                list.add(item.name(site.getName()));
            }
        }

        choices.setValue(list);
    }

    /**
     * Errors are only logged and flagged; choices keep their last value and setError is not
     * called.
     */
    private void onChoicesError(Throwable e) throws Exception {
        Log.e("UserSitesViewModel", Log.getStackTraceString(e));
        choicesLoadFailed.setValue(true);
    }
}
