package unnamed;

import androidx.recyclerview.widget.RecyclerView;

/**
 * What the rows of a post's details ask of their screen.
 */
public interface PostItemListener {

    /**
     * How media of a post with this status are shown, one of {@link ContentFilter}.
     */
    int getContentFilter(Post.Status type);

    TaskExecutor getExecutor();

    RecyclerView.RecycledViewPool getRecycledViewPool();

    /**
     * A tap on the media at index of the post with this row identifier.
     */
    void onContentClicked(long id, int index);

    final class ContentFilter {
        public static final int ALL = 0;
        public static final int SKIPPED = 1;

        private ContentFilter() {
        }
    }
}
