package unnamed;

/** Another name for a list row. */
public interface TypedListItem extends ListItem {
}
