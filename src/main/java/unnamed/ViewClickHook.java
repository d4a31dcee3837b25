/*
 * Narrows the general click hook to one target view per row. A subclass names that view and
 * handles its click. The final overrides wrap the view in a single-element list and pass each
 * click on.
 */
package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A click on one view of a row, given by getTargetView.
 */
public abstract class ViewClickHook extends EventHook {

    public abstract View getTargetView(RecyclerView.ViewHolder viewHolder);

    public abstract void onClick(View v, int pos, RecyclerViewObserver adapter, ListItem item);

    @Override
    public final List<View> targetViews(RecyclerView.ViewHolder holder) {
        return single(getTargetView(holder));
    }

    @Override
    public final boolean onTargetClick(View view, int position, RecyclerViewObserver adapter, AdapterItem item) {
        onClick(view, position, adapter, item);
        // Returns false after every click, whatever onClick did.
        return false;
    }
}
