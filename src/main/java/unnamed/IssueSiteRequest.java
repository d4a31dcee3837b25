package unnamed;

/**
 * An Issue payload plus its site. PostSiteMapper.create saves both and links them.
 */
public class IssueSiteRequest extends Issue {

    @Exposed
    @JsonName("site")
    public Site site;
}
