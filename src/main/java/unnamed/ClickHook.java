package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A click on one view of a row, given by onBindView or getTargetView. The click goes to either
 * onClick form and then on to the next hook of that view.
 */
public abstract class ClickHook extends EventHook {

    public View onBindView(RecyclerView.ViewHolder viewHolder) {
        return getTargetView(viewHolder);
    }

    public View getTargetView(RecyclerView.ViewHolder viewHolder) {
        return null;
    }

    public void onClick(View view, int position, RecyclerViewObserver adapter, ItemBase item) {
    }

    public void onClick(View view, int position, RecyclerViewObserver adapter, AdapterItem item) {
        onClick(view, position, adapter, (ItemBase) item);
    }

    @Override
    public final List<View> targetViews(RecyclerView.ViewHolder holder) {
        return single(onBindView(holder));
    }

    @Override
    public final boolean onTargetClick(View view, int position, RecyclerViewObserver adapter, AdapterItem item) {
        onClick(view, position, adapter, item);
        return false;
    }
}
