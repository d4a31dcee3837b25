package unnamed;

import androidx.recyclerview.widget.RecyclerView;

/**
 * What the pages of the media viewer ask of their screen.
 */
public interface ContentItemCallback {

    /**
     * A tap on a page: shows or hides the screen's bars.
     */
    void toggleFullscreen(long postId, int contentIndex);

    int getContentFilter(Post.ContentFilter filter);

    TaskExecutor getExecutor();

    RecyclerView.RecycledViewPool getRecycledViewPool();

    final class Filters {
        public static final int DEFAULT = 0;

        private Filters() {
        }
    }
}
