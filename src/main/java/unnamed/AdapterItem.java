package unnamed;

/**
 * A list row. The code names rows by several types; every row implements this one, so it is all
 * of them.
 */
public interface AdapterItem extends ItemBase, ModelAdapterItem, AdapterEntry, RecyclerItem {
}
