package unnamed;

/**
 * A row of the site filter: type 0 is an organisation, type 1 one of its sites.
 */
public class SiteFilterItem extends Choice {

    public long type;

    public final SiteFilterItem type(long type) {
        this.type = type;
        return this;
    }

    /**
     * The pickers offer only rows whose group id is not 0, i.e. the sites.
     */
    public final long getGroupId() {
        return type;
    }
}
