package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A long press on one view of a row. onLongClick returns true when it used the press.
 */
public abstract class ItemLongClickListener extends EventHook {

    public abstract View getClickableView(RecyclerView.ViewHolder holder);

    public abstract boolean onLongClick(View view, int position, RecyclerViewObserver observer, ItemBase item);

    @Override
    public final List<View> targetViews(RecyclerView.ViewHolder holder) {
        return single(getClickableView(holder));
    }

    @Override
    public final boolean onTargetLongClick(View view, int position, RecyclerViewObserver adapter, AdapterItem item) {
        return onLongClick(view, position, adapter, item);
    }
}
