package unnamed;

public final class SiteRequest {

    /**
     * The site is sent here as a bare long, not as a Site object.
     */
    @Exposed
    @JsonName("site")
    public long site;
}
