/*
 * One switch row in a settings list. The item carries a stable id, a title, an icon and a checked
 * state, and its ViewHolder shows them and reports user toggles to the item's SettingListener.
 * Items compare by value, so a change to checked, icon or title makes an updated item unequal to
 * its old copy.
 */
package dk.torvador.app.ui.settings.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnCheckedChanged;

import com.dummylabs.flexdrawablestextview.views.FlexDrawablesSwitch;

import dk.torvador.app.R;

import java.util.List;

import unnamed.AdapterItem;
import unnamed.BoundViewHolder;
import unnamed.StableIdItem;

public final class SettingItem extends StableIdItem {

    /**
     * The listener is left out of equals and hashCode, so two rows with the same data but
     * different listeners count as equal.
     */
    final SettingListener listener;

    public String title;
    /**
     * Written by the owning screen when settings arrive and by the ViewHolder when the user
     * toggles, so the bound row and the model share this one field.
     */
    public boolean checked;
    public int iconRes;

    public SettingItem(long id, SettingListener listener) {
        super(id);
        this.listener = listener;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Base-class equality, which covers what StableIdItem defines, must hold before the row's
        // own fields are compared.
        if (!super.equals(o)) return false;

        SettingItem that = (SettingItem) o;

        if (checked != that.checked) return false;
        if (iconRes != that.iconRes) return false;
        return title != null ? title.equals(that.title) : that.title == null;

    }

    @Override
    public final int hashCode() {
        // The fields are folded in with the usual multiplier of 31, in step with the fields equals
        // compares.
        int result = super.hashCode();
        result = 31 * result + (checked ? 1 : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + iconRes;
        return result;
    }

    @Override
    public final RecyclerView.ViewHolder createViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }

    @Override
    public final int getItemType() {
        // The view type is the resource id of the setting row, so rows of this kind can share
        // recycled holders.
        return R.id.setting_item;
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_settings_item;
    }

    //-----------------------------------------------------------------------------------------
    // Static Inner Classes
    //-----------------------------------------------------------------------------------------

    public interface SettingListener {
        void onToggled(long id, boolean enabled);
    }

    public static class ViewHolder extends BoundViewHolder {

        @BindView(R.id.aSwitch)
        FlexDrawablesSwitch aSwitch;

        private SettingItem item;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public final void bind(AdapterItem adapterItem, List payloads) {
            item = (SettingItem) adapterItem;

            // The checked state is applied on a later main-thread pass, after the text and icon
            // set here. It reads whichever item is bound when it runs.
            aSwitch.post(this::syncSwitch);
            aSwitch.setText(item.title);
            aSwitch.setLeftDrawable(item.iconRes);
        }

        private void syncSwitch() {
            // A row unbound before this runs has no item left to show.
            if (aSwitch != null && item != null) {
                aSwitch.setChecked(item.checked);
                // Skips the toggle animation so a recycled or rebound row shows its state at once
                // instead of animating from the previous row's state.
                aSwitch.jumpDrawablesToCurrentState();
            }
        }

        @OnCheckedChanged(R.id.aSwitch)
        void onCheckedChanged(boolean checked) {
            // The model is updated before reporting, so a later rebind shows the user's choice,
            // not the old state. syncSwitch setting the model's own state is no change to report.
            if (item.checked == checked) return;
            item.checked = checked;
            item.listener.onToggled(item.getId(), checked);
        }

        @Override
        public final void unbind(AdapterItem item) {
            // Drops the reference so a pending syncSwitch finds no item and leaves the switch
            // alone.
            this.item = null;
        }
    }
}
