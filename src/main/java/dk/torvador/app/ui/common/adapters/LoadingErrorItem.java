package dk.torvador.app.ui.common.adapters;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import dk.torvador.app.R;

import unnamed.AbstractListItem;
import unnamed.BaseViewHolder;

/**
 * The row shown at the end of a list when the next page failed to load; with retry set, tapping
 * it is meant to load again.
 */
public class LoadingErrorItem<T> extends AbstractListItem {

    public final boolean retry;

    public LoadingErrorItem(boolean retry) {
        this.retry = retry;
        initItem();
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public int getType() {
        return R.id.item_loading_error_type;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_loading_error;
    }

    public static class ViewHolder extends BaseViewHolder {

        @BindView(R.id.constraintLayout)
        public ConstraintLayout constraintLayout;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
