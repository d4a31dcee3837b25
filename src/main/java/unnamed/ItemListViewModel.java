/*
 * Specialises FeedViewModel for events bound to sites. Pending ids are mapped through their sites
 * to event ids to filter the query, and each event becomes an EventViewState that carries its
 * site.
 */
package unnamed;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;
import io.realm.Realm;
import io.realm.RealmQuery;

public class ItemListViewModel extends FeedViewModel {
    public ItemListViewModel(Application application, Event.Filter filter) {
        super(application, filter);
    }

    /**
     * The ids are looked up as site records, and each record's mission id is collected, so the
     * query is narrowed with an in filter on the event id.
     */
    @Override
    protected final void applyPendingIds(List<Long> ids, RealmQuery<Event> query) {
        EventSiteMapper mapper = getDtoService(Event.class);
        List<MissionSite> sites = mapper.findByIds(ids.toArray(new Long[0]));
        List<Long> eventIds = new ArrayList<>();
        for (MissionSite site : sites)
            eventIds.add(site.getMissionId());
        query.in("id", eventIds.toArray(new Long[0]));
    }

    @Override
    protected final List<EventViewState> buildItems(Realm instance, List<Event> eventList) {
        // The mapper is built on the passed Realm instance rather than taken from getDtoService,
        // and it is shared by every event in the loop.
        EventSiteMapper mapper = new EventSiteMapper(instance, ((AppComponent) application).config);
        List<EventViewState> items = new ArrayList<>();
        for (Event event : eventList) {
            final EventViewStateBuilder builder = new EventViewStateBuilder();
            builder.site = mapper.findByEventId(event.getId());
            items.add(builder.build(event));
        }
        return items;
    }
}
