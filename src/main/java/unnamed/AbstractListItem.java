package unnamed;

/**
 * Base of a list row. A row that gets no identifier of its own is identified by its view type
 * once initItem has run, so a single fixed row keeps one identity across updates.
 */
public abstract class AbstractListItem implements AdapterItem {

    private long identifier = -1L;
    private boolean identified;

    protected AbstractListItem() {
    }

    protected AbstractListItem(long identifier) {
        this.identifier = identifier;
        this.identified = true;
    }

    protected final void initItem() {
        if (!identified) {
            identifier = getType();
            identified = true;
        }
    }

    @Override
    public long getIdentifier() {
        return identifier;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return identifier == ((AbstractListItem) o).identifier;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(identifier);
    }
}
