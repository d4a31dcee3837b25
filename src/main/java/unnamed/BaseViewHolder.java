package unnamed;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import java.util.List;

/**
 * Holder of a row's views, bound with ButterKnife. The adapter calls bindView and unbindView;
 * by default they hand over to bindItem and onUnbind, so a holder overrides whichever pair it
 * uses.
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    protected final Context context;

    /** The row last bound, kept for unbinding. */
    AdapterItem boundItem;

    public BaseViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        ButterKnife.bind(this, itemView);
    }

    public void bindView(ListItem item, List<Object> payloads) {
        bindItem((AdapterItem) item, payloads);
    }

    public void unbindView(ListItem item) {
        onUnbind((AdapterItem) item);
    }

    public void bindItem(AdapterItem item, List payloads) {
    }

    public void onUnbind(AdapterItem item) {
    }
}
