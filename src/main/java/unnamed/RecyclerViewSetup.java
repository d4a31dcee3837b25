/*
 * Both entry points forward to RecyclerViews.setup, so a list gets the same item animator
 * whichever of the two names a caller uses.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The shared list setup, see {@link RecyclerViews}.
 */
public final class RecyclerViewSetup {

    private RecyclerViewSetup() {
    }

    public static void configure(RecyclerView recyclerView) {
        RecyclerViews.setup(recyclerView);
    }

    public static void apply(RecyclerView recyclerView) {
        RecyclerViews.setup(recyclerView);
    }
}
