package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A click on one view of a row, given by getClickView; the click goes to onItemClick.
 */
public abstract class ItemHandler extends EventHook {

    public View getClickView(RecyclerView.ViewHolder viewHolder) {
        return null;
    }

    public void onItemClick(View view, int position, RecyclerViewObserver adapter, AdapterItem item) {
    }

    @Override
    public final List<View> targetViews(RecyclerView.ViewHolder holder) {
        return single(getClickView(holder));
    }

    @Override
    public final boolean onTargetClick(View view, int position, RecyclerViewObserver adapter, AdapterItem item) {
        onItemClick(view, position, adapter, item);
        return false;
    }
}
