/*
 * Getter and setter pairs for a mission-to-site record keyed by a long mission id.
 */
package unnamed;

public interface MissionSiteMapRealmInterface {
    public long realmGet$missionId();
    public Event realmGet$mission();
    public Site realmGet$site();
    public void realmSet$missionId(long missionId);
    public void realmSet$mission(Event mission);
    public void realmSet$site(Site site);
}
