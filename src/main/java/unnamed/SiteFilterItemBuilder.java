package unnamed;

/**
 * Set id, then name builds the row (type 1, a site, unless changed with type).
 */
public final class SiteFilterItemBuilder {

    public long id;

    public SiteFilterItem name(String name) {
        SiteFilterItem item = new SiteFilterItem();
        item.id = id;
        item.name = name;
        item.type = 1L;
        return item;
    }
}
