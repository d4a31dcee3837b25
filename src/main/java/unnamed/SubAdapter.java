package unnamed;

/** Another name for a section of rows; {@link ListAdapterState} is one. */
public interface SubAdapter extends ItemOwner {
}
