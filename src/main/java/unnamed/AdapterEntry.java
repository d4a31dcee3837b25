package unnamed;

/** Another name for a list row; every {@link AdapterItem} is one. */
public interface AdapterEntry extends ListItem {
}
