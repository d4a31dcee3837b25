/*
 * Stores server missions as Event rows on a Realm and returns the stored copies. create does each
 * write inside one transaction: the Event, and when a MissionWithSite carries a site, also the
 * Site and a MissionSite linking them. save, map and getEvents use the holder's own realm, while
 * mapAll and convert take the realm to write to. EventDao reads and deletes Event rows by id on
 * the holder's realm.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;

/**
 * Makes stored missions (Event) from the server's Mission, with the link to the mission's site.
 */
public class EventHolder<T> implements DtoService<Object, Event> {

    /**
     * Realm used by save, map, getEvents and eventDao.
     */
    protected final Realm realm;
    protected final Config config;
    public final EventDao eventDao;

    public EventHolder(Realm realm, Config config) {
        this.realm = realm;
        this.config = config;
        this.eventDao = new EventDao(realm);
    }

    /** Stored missions by id. */
    public static final class EventDao {
        private final Realm realm;

        EventDao(Realm realm) {
            this.realm = realm;
        }

        /** The stored mission, or null. */
        public Event getById(long id) {
            // findFirst gives null when no row has this id.
            return realm.where(Event.class).equalTo("id", id).findFirst();
        }

        public void delete(long id) {
            realm.beginTransaction();
            try {
                // Removes every row with the id. With no match nothing is removed, but the
                // transaction is still opened and committed.
                realm.where(Event.class).equalTo("id", id).findAll().deleteAllFromRealm();
            } finally {
                realm.commitTransaction();
            }
        }
    }

    /**
     * Stores the mission (a Mission, or a MissionWithSite whose site is stored and linked too)
     * and returns the stored Event.
     */
    public DtoModel create(Realm database, Object source) {
        // A source that is not a Mission throws ClassCastException here, before any transaction
        // begins.
        Mission mission = (Mission) source;
        database.beginTransaction();
        try {
            // copyToRealmOrUpdate upserts by primary key, so storing the same mission again
            // overwrites the stored row.
            Event event = database.copyToRealmOrUpdate(Event.newInstance(mission));
            // A plain Mission, or a MissionWithSite whose site is null, stores only the Event and
            // no link.
            if (mission instanceof MissionWithSite && ((MissionWithSite) mission).site != null) {
                Site site = database.copyToRealmOrUpdate(((MissionWithSite) mission).site);
                // The link is built from the managed Event and Site just stored, so it points at
                // stored rows.
                database.copyToRealmOrUpdate(MissionSite.newInstance(event, site));
            }
            return event;
        } finally {
            database.commitTransaction();
        }
    }

    public Event save(Object source) {
        return (Event) create(realm, source);
    }

    public Event map(Object source) {
        return save(source);
    }

    public List<Event> mapAll(Realm database, List<?> sources) {
        List<Event> events = new ArrayList<>();
        for (Object source : sources) {
            // Each source gets its own transaction in create, and the output keeps input order. An
            // empty list gives an empty list.
            events.add((Event) create(database, source));
        }
        return events;
    }

    public List<Event> convert(Realm database, List<?> sources) {
        return mapAll(database, sources);
    }

    public List<Event> getEvents(List<?> sources) {
        return mapAll(realm, sources);
    }
}
