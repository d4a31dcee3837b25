/*
 * Static shortcuts: replaceItems and setItems both hand a section and its new rows to
 * AdapterDiff.set, and applyDefaults passes a RecyclerView to RecyclerViews.setup.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Section and list shortcuts.
 */
public final class ListUtils {

    private ListUtils() {
    }

    public static <T> void replaceItems(ListAdapterState<T> section, List<? extends T> items) {
        AdapterDiff.set(section, items);
    }

    public static <T> void setItems(ListAdapterState<T> section, List<? extends T> items) {
        AdapterDiff.set(section, items);
    }

    public static void applyDefaults(RecyclerView recyclerView) {
        RecyclerViews.setup(recyclerView);
    }
}
