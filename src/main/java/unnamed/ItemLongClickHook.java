package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A long press on one view of a row, given by getTargetView. onLongClick returns true when it
 * handled the press.
 */
public abstract class ItemLongClickHook extends EventHook {

    public View getTargetView(RecyclerView.ViewHolder viewHolder) {
        return null;
    }

    public abstract boolean onLongClick(View v, int position, RecyclerViewObserver adapter, ListItem item);

    @Override
    public final List<View> targetViews(RecyclerView.ViewHolder holder) {
        return single(getTargetView(holder));
    }

    @Override
    public final boolean onTargetLongClick(View view, int position, RecyclerViewObserver adapter, AdapterItem item) {
        return onLongClick(view, position, adapter, item);
    }
}
