/*
 * Forwards list setup and row counting to RecyclerViews; applyDefaults and setup do exactly the
 * same thing.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The shared list setup, see {@link RecyclerViews}.
 */
public final class RecyclerViewUtils {

    private RecyclerViewUtils() {
    }

    public static void applyDefaults(RecyclerView recyclerView) {
        RecyclerViews.setup(recyclerView);
    }

    public static void setup(RecyclerView recyclerView) {
        RecyclerViews.setup(recyclerView);
    }

    /**
     * Gives 0 when the list has no adapter yet, instead of failing.
     */
    public static int getItemCount(RecyclerView recyclerView) {
        return RecyclerViews.itemCount(recyclerView);
    }
}
