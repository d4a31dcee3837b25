package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import dk.torvador.app.R;

/**
 * The row at the end of a paged list that spins while the next page loads.
 */
public class FooterItem extends StableIdItem {

    public FooterItem() {
        super(R.id.progress_item);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }

    @Override
    public int getItemType() {
        return R.id.progress_item;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_progress;
    }

    public static class ViewHolder extends BaseViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
