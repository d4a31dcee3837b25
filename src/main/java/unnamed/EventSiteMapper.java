package unnamed;

import java.util.List;

import io.realm.Realm;

/**
 * Missions with their sites: which missions belong to which sites.
 */
public class EventSiteMapper extends EventHolder<Mission> {

    public EventSiteMapper(Realm realm, Config config) {
        super(realm, config);
    }

    /** The links of missions on any of the sites. */
    public List<MissionSite> findBySiteIds(Long[] siteIds) {
        return realm.where(MissionSite.class).in("site.id", siteIds).findAll();
    }

    public List<MissionSite> findByIds(Long[] siteIds) {
        return findBySiteIds(siteIds);
    }

    /** The site of the mission, or null. */
    public Site findByEventId(long eventId) {
        MissionSite missionSite = realm.where(MissionSite.class).equalTo("missionId", eventId).findFirst();
        return missionSite == null ? null : missionSite.getSite();
    }
}
