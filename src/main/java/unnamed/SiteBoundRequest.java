package unnamed;

public class SiteBoundRequest extends BaseModel {

    /**
     * A primitive long, so it defaults to 0 rather than null when never set.
     */
    @Exposed
    @JsonName("site_id")
    public long siteId;

}
