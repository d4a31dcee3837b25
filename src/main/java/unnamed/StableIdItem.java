package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A row with a fixed id. Two rows are equal when they are of one class and have the same id.
 */
public abstract class StableIdItem implements AdapterItem {

    private final long id;

    public StableIdItem(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public abstract RecyclerView.ViewHolder createViewHolder(View itemView);

    /** The row's view type: its layout, unless a row names another. */
    public int getItemType() {
        return getLayoutResId();
    }

    public abstract int getLayoutResId();

    @Override
    public final long getIdentifier() {
        return id;
    }

    @Override
    public final int getType() {
        return getItemType();
    }

    @Override
    public final int getLayoutRes() {
        return getLayoutResId();
    }

    @Override
    public final RecyclerView.ViewHolder getViewHolder(View view) {
        return createViewHolder(view);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return id == ((StableIdItem) o).id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }
}
