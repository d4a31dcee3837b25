package unnamed;

/** Another name for the shown post, {@link PostDetails}. */
public class DisplayItem extends PostViewItem {
}
