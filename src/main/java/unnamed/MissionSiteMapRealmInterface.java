package unnamed;

/**
 * Accessors copyOrUpdate reads through, whether the source is managed or not.
 */
public interface MissionSiteMapRealmInterface {
    public long realmGet$missionId();
    public Event realmGet$mission();
    public Site realmGet$site();
}
