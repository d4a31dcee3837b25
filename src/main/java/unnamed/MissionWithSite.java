package unnamed;

public class MissionWithSite extends Mission {

    @Exposed
    @JsonName("site")
    public Site site;

    /**
     * Returns null when the site is missing, which is why the result is boxed.
     */
    public final Long getSiteId() {
        return site == null ? null : site.getId();
    }
}
