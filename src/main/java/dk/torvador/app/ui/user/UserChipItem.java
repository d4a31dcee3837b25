/*
 * A chip for one picked user, identified by the user's id and showing the name. equals adds the
 * name to the base comparison, so a chip whose user was renamed no longer equals the old one,
 * while hashCode stays the base hash because equal chips must already pass the base check.
 */
package dk.torvador.app.ui.user;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import dk.torvador.app.R;

import java.util.List;
import java.util.Objects;

import unnamed.AdapterItem;
import unnamed.BaseViewHolder;
import unnamed.ChannelMessage;
import unnamed.StableIdItem;

/** A picked user above the search field; a tap takes the user off the selection. */
public class UserChipItem extends StableIdItem {
    final String name;

    public UserChipItem(ChannelMessage user) {
        // The user's id goes to the base as this item's id.
        super(user.getId());
        name = user.getName();
    }

    @Override
    public boolean equals(Object o) {
        // Equal needs the same base identity and the same name.
        return super.equals(o) && Objects.equals(name, ((UserChipItem) o).name);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_user_chip;
    }

    public static class ViewHolder extends BaseViewHolder {
        @BindView(R.id.chipTextView)
        TextView chipTextView;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindItem(AdapterItem item, List payloads) {
            // Payloads are ignored; every bind sets the full name.
            chipTextView.setText(((UserChipItem) item).name);
        }
    }
}
