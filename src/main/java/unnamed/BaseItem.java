package unnamed;

/** Another name for a list row; the rows of a group's info screen are these. */
public interface BaseItem extends ListItem {
}
