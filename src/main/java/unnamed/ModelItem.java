package unnamed;

/** Another name for a list row; the chat's message rows are these. */
public interface ModelItem extends ListItem {
}
