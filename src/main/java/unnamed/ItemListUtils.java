package unnamed;

import java.util.List;

/** Replaces a section's rows, reporting only what changed. */
public final class ItemListUtils {
    private ItemListUtils() {
    }

    public static <T> void setItems(ListAdapterState<T> section, List<? extends T> items) {
        AdapterDiff.set(section, items);
    }
}
