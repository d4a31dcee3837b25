package unnamed;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Setup of the full-screen media pager.
 */
public final class ContainerConfigurator {

    private ContainerConfigurator() {
    }

    /**
     * Pages are swapped, not animated, and several pages are kept around while swiping.
     */
    public static void configure(RecyclerView recyclerView) {
        recyclerView.setItemAnimator(null);
        recyclerView.setItemViewCacheSize(2);
    }
}
