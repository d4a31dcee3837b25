package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A click on one view of a row. The view is given by getClickableView or findClickView, the click
 * goes to onClick or onItemClick.
 */
public abstract class ItemClickListener extends EventHook {

    public View getClickableView(RecyclerView.ViewHolder holder) {
        return findClickView(holder);
    }

    public View findClickView(RecyclerView.ViewHolder holder) {
        return null;
    }

    public void onClick(View view, int position, RecyclerViewObserver observer, ItemBase item) {
        onItemClick(view, position, observer, (RecyclerItem) item);
    }

    public void onItemClick(View view, int position, RecyclerViewObserver observer, RecyclerItem item) {
    }

    @Override
    public final List<View> targetViews(RecyclerView.ViewHolder holder) {
        return single(getClickableView(holder));
    }

    @Override
    public final boolean onTargetClick(View view, int position, RecyclerViewObserver adapter, AdapterItem item) {
        onClick(view, position, adapter, item);
        return false;
    }
}
