package unnamed;

import java.util.List;

/**
 * Replaces the rows of a section, reporting only the changes.
 */
public final class ItemDiffUtil {

    private ItemDiffUtil() {
    }

    public static <T> void setItems(ListAdapterState<T> section, List<? extends T> items) {
        AdapterDiff.set(section, items);
    }
}
