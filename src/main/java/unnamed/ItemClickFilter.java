package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Sits in front of the click hooks of one view of a row: when canClick returns true the click is
 * taken here and the hooks added after this one do not see it.
 */
public abstract class ItemClickFilter extends EventHook {

    public abstract View getClickableView(RecyclerView.ViewHolder holder);

    public abstract boolean canClick(int position, RecyclerViewObserver observer, ItemBase item);

    @Override
    public final List<View> targetViews(RecyclerView.ViewHolder holder) {
        return single(getClickableView(holder));
    }

    @Override
    public final boolean onTargetClick(View view, int position, RecyclerViewObserver adapter, AdapterItem item) {
        return canClick(position, adapter, item);
    }
}
