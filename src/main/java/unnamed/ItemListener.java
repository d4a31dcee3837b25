package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A click on one view of a row, given by getClickableView; the click goes to onItemClick.
 */
public abstract class ItemListener extends EventHook {

    public View getClickableView(RecyclerView.ViewHolder viewHolder) {
        return null;
    }

    public void onItemClick(View view, int position, RecyclerViewObserver observer, AdapterItem item) {
    }

    @Override
    public final List<View> targetViews(RecyclerView.ViewHolder holder) {
        return single(getClickableView(holder));
    }

    @Override
    public final boolean onTargetClick(View view, int position, RecyclerViewObserver adapter, AdapterItem item) {
        onItemClick(view, position, adapter, item);
        return false;
    }
}
