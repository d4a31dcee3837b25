package unnamed;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Setup and position lookups for the post details list.
 */
public final class ContainerHelper {

    private ContainerHelper() {
    }

    /**
     * Rows change in place (likes, translations), so changes are not cross-faded.
     */
    public static void setup(RecyclerView recyclerView) {
        DefaultItemAnimator animator = new DefaultItemAnimator();
        animator.setSupportsChangeAnimations(false);
        recyclerView.setItemAnimator(animator);
    }

    /**
     * The adapter position of the last row on screen, or -1 when none is laid out.
     */
    public static int getCurrentPosition(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        return RecyclerView.NO_POSITION;
    }
}
