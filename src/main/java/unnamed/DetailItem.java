package unnamed;

/** Another name for the shown post, {@link PostDetails}. */
public class DetailItem extends PostDetails {
}
