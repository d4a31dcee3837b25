package unnamed;

/**
 * A list row with an identifier given by its creator. The type parameters name the row and its
 * holder for subclasses.
 */
public abstract class BaseIdentifiableItem<I extends BaseIdentifiableItem, VH> extends AbstractListItem {

    protected BaseIdentifiableItem(long identifier) {
        super(identifier);
    }
}
