/*
 * Shows a user as a round avatar with the name, using the user id as the stable id. The holder
 * sets the name, loads the avatar circle-cropped through Glide and clears that load on unbind.
 * Equality covers id, name and avatar URL, while the hash covers only id and name.
 */
package dk.torvador.app.ui.common.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import dk.torvador.app.R;

import java.util.List;

import unnamed.AdapterItem;
import unnamed.BoundViewHolder;
import unnamed.StableIdItem;

/**
 * A user as a round avatar with the name below.
 */
public class ShortUserItem extends StableIdItem {

    final String name;
    final String avatarUrl;

    public ShortUserItem(long userId, String name, String avatarUrl) {
        super(userId);
        this.name = name;
        this.avatarUrl = avatarUrl;
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) return false;
        ShortUserItem that = (ShortUserItem) o;
        // Both name and avatar URL are compared, so a new avatar URL counts as a change to the
        // row.
        return (name != null ? name.equals(that.name) : that.name == null)
                && (avatarUrl != null ? avatarUrl.equals(that.avatarUrl) : that.avatarUrl == null);
    }

    @Override
    public int hashCode() {
        // avatarUrl is left out, so two rows that differ only in avatar hash alike, which equals
        // allows. Example: id hash h and name "Ann" give 31*h + "Ann".hashCode().
        return 31 * super.hashCode() + (name != null ? name.hashCode() : 0);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }

    @Override
    public int getItemType() {
        return R.id.short_user_item_type;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_short_user;
    }

    public static class ViewHolder extends BoundViewHolder {

        @BindView(R.id.avatarImageView)
        ImageView avatarImageView;

        @BindView(R.id.nameTextView)
        TextView nameTextView;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(AdapterItem adapterItem, List payloads) {
            ShortUserItem item = (ShortUserItem) adapterItem;
            nameTextView.setText(item.name);
            // circleCrop gives the round shape. The same drawable serves while loading and on
            // failure.
            Glide.with(avatarImageView)
                    .load(item.avatarUrl)
                    .apply(RequestOptions.circleCropTransform()
                            .placeholder(R.drawable.ic_photo_avatar_placeholder_black_24dp)
                            .error(R.drawable.ic_photo_avatar_placeholder_black_24dp))
                    .into(avatarImageView);
        }

        @Override
        public void unbind(AdapterItem item) {
            // Clearing cancels a pending avatar load when the row is recycled, so a late image
            // does not appear in a reused holder.
            Glide.with(avatarImageView).clear(avatarImageView);
        }
    }
}
