/*
 * Gathers the views a long-press hook listens on and passes a long press to onClick. Subclasses
 * override onBindView, onBindManyViews or both. targetViews merges their results, and
 * onTargetLongClick returns whatever onClick returns.
 */
package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A long press on one or more views of a row (onBindView and onBindManyViews). onClick returns
 * true when it handled the press.
 */
public abstract class ClickEventHook extends EventHook {

    public View onBindView(RecyclerView.ViewHolder viewHolder) {
        return null;
    }

    public List<View> onBindManyViews(RecyclerView.ViewHolder viewHolder) {
        return null;
    }

    public abstract boolean onClick(View view, int position, RecyclerViewObserver adapter, ItemBase item);

    @Override
    public final List<View> targetViews(RecyclerView.ViewHolder holder) {
        // The single view goes first. Nulls are skipped, and a view already in the list is not
        // added again, so a view returned by both methods appears once.
        List<View> views = new ArrayList<>();
        View view = onBindView(holder);
        if (view != null) views.add(view);
        List<View> many = onBindManyViews(holder);
        if (many != null) {
            for (View v : many) {
                if (v != null && !views.contains(v)) views.add(v);
            }
        }
        return views;
    }

    @Override
    public final boolean onTargetLongClick(View view, int position, RecyclerViewObserver adapter, AdapterItem item) {
        return onClick(view, position, adapter, item);
    }
}
