package unnamed;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls onLoadMore once the last row before the footer section is on screen. loading stays true
 * until the caller clears it after the page arrives; finished stops paging.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    public boolean loading;
    public boolean finished;

    private final ItemOwner footer;

    public EndlessScrollListener(ItemOwner footer) {
        this.footer = footer;
    }

    public abstract void onLoadMore();

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (loading || finished) return;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (!(layoutManager instanceof LinearLayoutManager) || adapter == null) return;
        int rows = adapter.getItemCount() - (footer != null ? footer.getItemCount() : 0);
        int lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        if (rows > 0 && lastVisible >= rows - 1) {
            loading = true;
            onLoadMore();
        }
    }
}
