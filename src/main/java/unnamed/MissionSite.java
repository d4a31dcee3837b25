/*
 * Persistable pairing of one Event with one Site, storing the event's id in missionId beside the
 * event link itself. newInstance sets the id and the link together, while the plain and fluent
 * setters can change them independently.
 */
package unnamed;

import io.realm.Realm;
import io.realm.RealmObject;

public class MissionSite extends RealmObject implements MissionSiteMapRealmInterface {

	private long missionId;

	private Event mission;

	private Site site;

	/**
	 * Reads event.getId() before anything else, so a null event throws NullPointerException; the
	 * site is stored as given, null included.
	 */
	public static MissionSite newInstance(Event event, Site site) {
		return new MissionSite().missionId(event.getId()).mission(event).site(site);
	}

	public long getMissionId() {
		return realmGet$missionId();
	}

	public void setMissionId(long missionId) {
		realmSet$missionId(missionId);
	}

	public Event getMission() {
		return realmGet$mission();
	}

	public void setMission(Event mission) {
		realmSet$mission(mission);
	}

	public Site getSite() {
		return realmGet$site();
	}

	public void setSite(Site site) {
		realmSet$site(site);
	}

	// Fluent setters

	public MissionSite missionId(long missionId) {
		realmSet$missionId(missionId);
		return this;
	}

	public MissionSite mission(Event mission) {
		realmSet$mission(mission);
		return this;
	}

	public MissionSite site(Site site) {
		realmSet$site(site);
		return this;
	}

	@Override
	public long realmGet$missionId() {
		return missionId;
	}

	@Override
	public void realmSet$missionId(long missionId) {
		this.missionId = missionId;
	}

	@Override
	public Event realmGet$mission() {
		return mission;
	}

	@Override
	public void realmSet$mission(Event mission) {
		this.mission = mission;
	}

	@Override
	public Site realmGet$site() {
		return site;
	}

	@Override
	public void realmSet$site(Site site) {
		this.site = site;
	}
}
