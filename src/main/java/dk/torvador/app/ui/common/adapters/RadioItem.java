/*
 * Holds a titled radio row with two separate flags, checked and selected. The button shows on when
 * either flag is set. Both setters return the item so calls can be chained. Equality covers id,
 * both flags and title, while the hash covers only id and title.
 */
package dk.torvador.app.ui.common.adapters;

import android.view.View;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import dk.torvador.app.R;

import java.util.List;

import unnamed.AdapterItem;
import unnamed.BoundViewHolder;
import unnamed.StableIdItem;

/**
 * A row with a radio button and a title. The button shows checked when the row is checked or
 * selected.
 */
public class RadioItem extends StableIdItem {

    public final String title;
    /**
     * Set through setChecked. Either this flag or selected turns the button on.
     */
    private boolean checked;
    private boolean selected;

    /** A row that stands for no particular id, such as "All". */
    public RadioItem(String title) {
        // -1 is used as the id for rows without their own id, so two such rows share that stable
        // id.
        this(-1L, title);
    }

    public RadioItem(long id, String title) {
        super(id);
        this.title = title;
    }

    public RadioItem setChecked(boolean checked) {
        // Returns this, so it can be chained, e.g. new RadioItem(id, title).setChecked(true).
        this.checked = checked;
        return this;
    }

    public boolean isChecked() {
        return checked;
    }

    public RadioItem withSelected(boolean selected) {
        // Returns this like setChecked; the flag is kept apart from checked but drawn the same
        // way.
        this.selected = selected;
        return this;
    }

    public boolean isSelected() {
        return selected;
    }

    public RadioItem asSelectable() {
        // Returns the same instance unchanged.
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) return false;
        RadioItem that = (RadioItem) o;
        // Both flags take part in equality, so changing either makes the row unequal to its
        // earlier copy.
        return checked == that.checked && selected == that.selected
                && (title != null ? title.equals(that.title) : that.title == null);
    }

    @Override
    public int hashCode() {
        // The flags are left out, so toggling them does not change the hash.
        return 31 * super.hashCode() + (title != null ? title.hashCode() : 0);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }

    @Override
    public int getItemType() {
        return R.id.radio_item;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_radio;
    }

    public static class ViewHolder extends BoundViewHolder {

        @BindView(R.id.radioButton)
        public RadioButton radioButton;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(AdapterItem adapterItem, List payloads) {
            RadioItem item = (RadioItem) adapterItem;
            radioButton.setText(item.title);
            // Example: checked false and selected true still show the button on; only both false
            // shows it off.
            radioButton.setChecked(item.checked || item.selected);
        }

        /**
         * Nothing is held per row, so there is nothing to release.
         */
        @Override
        public void unbind(AdapterItem item) {
        }
    }
}
