package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A click on one view of a row. The view is given by onBind or getTargetView, the click goes to
 * either onClick form.
 */
public abstract class ItemClickHook extends EventHook {

    public View onBind(RecyclerView.ViewHolder viewHolder) {
        return getTargetView(viewHolder);
    }

    public View getTargetView(RecyclerView.ViewHolder viewHolder) {
        return null;
    }

    public void onClick(View v, int position, SectionedAdapter adapter, AdapterItem item) {
    }

    public void onClick(View v, int position, RecyclerViewObserver adapter, ListItem item) {
        onClick(v, position, (SectionedAdapter) adapter, (AdapterItem) item);
    }

    @Override
    public final List<View> targetViews(RecyclerView.ViewHolder holder) {
        return single(onBind(holder));
    }

    @Override
    public final boolean onTargetClick(View view, int position, RecyclerViewObserver adapter, AdapterItem item) {
        onClick(view, position, adapter, item);
        return false;
    }
}
