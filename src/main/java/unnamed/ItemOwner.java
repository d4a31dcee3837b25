package unnamed;

/**
 * A section of rows shown by a {@link RecyclerViewObserver}, which chains its sections one after
 * another.
 */
public interface ItemOwner {

    int getItemCount();

    Object getItem(int index);

    /** Called by the adapter that shows this section, so changes are reported to it. */
    void attach(RecyclerViewObserver<?> adapter);
}
