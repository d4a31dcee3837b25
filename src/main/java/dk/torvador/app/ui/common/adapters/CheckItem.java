/*
 * Lets a list show a titled check box whose checked flag lives on the item. Binding copies the
 * title and flag into the reused box. Equality covers id, checked and title, while the hash covers
 * only id and title.
 */
package dk.torvador.app.ui.common.adapters;

import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import dk.torvador.app.R;

import java.util.List;

import unnamed.AdapterItem;
import unnamed.BoundViewHolder;
import unnamed.StableIdItem;

/**
 * A row with a check box and a title; the box follows checked.
 */
public class CheckItem extends StableIdItem {

    public final String title;
    /**
     * Mutable and public. Callers change it directly, and the box shows the new value on the next
     * bind.
     */
    public boolean checked;

    /** A row that stands for no particular id, such as "All". */
    public CheckItem(String title) {
        // -1 is used as the id for rows without their own id, so two such rows share that stable
        // id.
        this(-1L, title);
    }

    public CheckItem(String title, long id) {
        // Only swaps the argument order; both forms end in the two-argument constructor below.
        this(id, title);
    }

    public CheckItem(long id, String title) {
        super(id);
        this.title = title;
    }

    /** The row itself. */
    public Object getItem() {
        // Returns the row itself, so callers get the item rather than some wrapped value.
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) return false;
        CheckItem that = (CheckItem) o;
        // checked is part of equality, so toggling it makes a row unequal to its earlier copy.
        return checked == that.checked && (title != null ? title.equals(that.title) : that.title == null);
    }

    @Override
    public int hashCode() {
        // checked is left out, so toggling it does not change the hash; equal rows still hash
        // alike. Example: id hash h and title "All" give 31*h + "All".hashCode().
        return 31 * super.hashCode() + (title != null ? title.hashCode() : 0);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }

    @Override
    public int getItemType() {
        return R.id.check_item_type;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_check;
    }

    public static class ViewHolder extends BoundViewHolder {

        @BindView(R.id.checkBox)
        public CheckBox checkBox;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(AdapterItem adapterItem, List payloads) {
            CheckItem item = (CheckItem) adapterItem;
            checkBox.setText(item.title);
            // Both values are set on every bind, because a reused box would otherwise keep the
            // previous row's state.
            checkBox.setChecked(item.checked);
        }

        /**
         * Nothing is held per row, so there is nothing to release.
         */
        @Override
        public void unbind(AdapterItem item) {
        }
    }
}
