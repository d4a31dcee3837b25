package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A click handler on some views of a row. When a holder is made, the adapter asks each hook for
 * the views it listens on. A click on such a view goes to the hooks of that view in the order
 * they were added, until one returns true.
 */
public abstract class EventHook {

    /** The views of this holder that the hook listens on; empty or null for none. */
    public abstract List<View> targetViews(RecyclerView.ViewHolder holder);

    public boolean onTargetClick(View view, int position, RecyclerViewObserver adapter, AdapterItem item) {
        return false;
    }

    public boolean onTargetLongClick(View view, int position, RecyclerViewObserver adapter, AdapterItem item) {
        return false;
    }

    static List<View> single(View view) {
        return view == null ? null : java.util.Collections.singletonList(view);
    }
}
