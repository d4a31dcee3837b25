/*
 * Shows a user row built from a ChannelMessage's id, name and avatar. showBadge and badgeText are
 * set afterwards and decide whether a badge is shown. Equality compares all four shown values
 * besides the id, and the hash stays the base one.
 */
package dk.torvador.app.ui.common.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import dk.torvador.app.R;

import java.util.List;
import java.util.Objects;

import unnamed.AdapterItem;
import unnamed.BaseItem;
import unnamed.BaseViewHolder;
import unnamed.ChannelMessage;
import unnamed.StableIdItem;

/** A user row: avatar, name and an optional badge. Its identifier is the user's id. */
public class ShortUserExtendedItem extends StableIdItem implements BaseItem {
    public final String name;
    public final String avatar;
    /**
     * Mutable and not set by the constructor, so showBadge starts false and badgeText starts null
     * until a caller sets them.
     */
    public boolean showBadge;
    public String badgeText;

    public ShortUserExtendedItem(ChannelMessage user) {
        // The row's stable id is taken from the message's getId.
        super(user.getId());
        name = user.getName();
        avatar = user.getAvatar();
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) return false;
        ShortUserExtendedItem that = (ShortUserExtendedItem) o;
        // The badge fields take part in equality, so changing the badge after creation makes the
        // row unequal to its earlier copy.
        return showBadge == that.showBadge && Objects.equals(name, that.name)
                && Objects.equals(avatar, that.avatar) && Objects.equals(badgeText, that.badgeText);
    }

    @Override
    public int hashCode() {
        // Only the base hash is used, so changes to the badge or name do not change the hash.
        return super.hashCode();
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_short_user_extended;
    }

    public static class ViewHolder extends BaseViewHolder {
        @BindView(R.id.constraintLayout)
        public ConstraintLayout constraintLayout;
        @BindView(R.id.avatarImageView)
        ImageView avatarImageView;
        @BindView(R.id.nameTextView)
        TextView nameTextView;
        @BindView(R.id.badgeTextView)
        TextView badgeTextView;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindItem(AdapterItem adapterItem, List payloads) {
            ShortUserExtendedItem item = (ShortUserExtendedItem) adapterItem;
            // The placeholder and error share one drawable, so a null or failing avatar shows the
            // same account icon.
            Glide.with(avatarImageView).load(item.avatar).apply(RequestOptions.circleCropTransform())
                    .placeholder(R.drawable.ic_account_circle_woodsmoke_20dp)
                    .error(R.drawable.ic_account_circle_woodsmoke_20dp).into(avatarImageView);
            nameTextView.setText(item.name);
            // Visibility depends only on showBadge. Text is set even when the badge is hidden, and
            // a null badgeText just leaves it empty.
            badgeTextView.setVisibility(item.showBadge ? View.VISIBLE : View.GONE);
            badgeTextView.setText(item.badgeText);
        }
    }
}
