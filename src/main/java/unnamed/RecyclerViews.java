package unnamed;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The list setup every screen shares.
 */
public final class RecyclerViews {

    private RecyclerViews() {
    }

    /** Rows updated in place are not cross-faded. */
    public static void setup(RecyclerView recyclerView) {
        DefaultItemAnimator animator = new DefaultItemAnimator();
        animator.setSupportsChangeAnimations(false);
        recyclerView.setItemAnimator(animator);
    }

    public static void configure(RecyclerView recyclerView) {
        setup(recyclerView);
    }

    /** Rows of the list's adapter, 0 without one. */
    public static int itemCount(RecyclerView recyclerView) {
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        return adapter != null ? adapter.getItemCount() : 0;
    }
}
