/*
 * Builds the detail view state for one event, attaching the site that the event mapper from
 * getDtoService finds for that event id.
 */
package unnamed;

import android.app.Application;

public class ItemViewModel extends EventDetailViewModel {
    public ItemViewModel(Application application, long eventId) {
        super(application, eventId);
    }

    @Override
    protected final EventViewState buildEventView(Event event) {
        final EventSiteMapper mapper = getDtoService(Event.class);
        EventViewStateBuilder builder = new EventViewStateBuilder();
        builder.site = mapper.findByEventId(event.getId());
        return builder.build(event);
    }
}
