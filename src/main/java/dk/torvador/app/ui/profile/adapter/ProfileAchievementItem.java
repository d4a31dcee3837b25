/*
 * Shows one earned achievement's name and image in the item_profile_achievement layout, copying
 * both from the Achievement when the item is built. The holder loads the image with Glide on bind
 * and clears that request on unbind, so recycled rows start empty.
 */
package dk.torvador.app.ui.profile.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.bumptech.glide.Glide;

import dk.torvador.app.R;

import java.util.List;

import unnamed.Achievement;
import unnamed.AdapterItem;
import unnamed.BoundViewHolder;
import unnamed.StableIdItem;

/**
 * An earned achievement of a profile: its image and name.
 */
public final class ProfileAchievementItem extends StableIdItem {

    final String name;
    final String imageUrl;

    public ProfileAchievementItem(Achievement achievement) {
        super(achievement.getId());
        name = achievement.getName();
        imageUrl = achievement.getImageUrl();
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) return false;
        ProfileAchievementItem that = (ProfileAchievementItem) o;
        // Name and image URL are compared null-safely on top of the base check, so a changed name
        // or image makes otherwise equal items unequal.
        return (name != null ? name.equals(that.name) : that.name == null)
                && (imageUrl != null ? imageUrl.equals(that.imageUrl) : that.imageUrl == null);
    }

    @Override
    public int hashCode() {
        // Hashes only what the base hashes. Items that are equal have passed super.equals, so
        // their hashes agree as long as the base hash matches the base equals. Items differing
        // only by name or image simply share a hash.
        return super.hashCode();
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }

    @Override
    public int getItemType() {
        return R.id.item_profile_achievement_type;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_profile_achievement;
    }

    public static class ViewHolder extends BoundViewHolder {

        @BindView(R.id.imageView)
        ImageView imageView;

        @BindView(R.id.nameTextView)
        TextView nameTextView;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(AdapterItem adapterItem, List payloads) {
            ProfileAchievementItem item = (ProfileAchievementItem) adapterItem;
            nameTextView.setText(item.name);
            // No placeholder is set, so the view has no image until the load finishes.
            Glide.with(imageView).load(item.imageUrl).into(imageView);
        }

        @Override
        public void unbind(AdapterItem item) {
            // Clearing cancels a pending load and releases the shown image, so a reused holder
            // never receives the previous achievement's picture.
            Glide.with(imageView).clear(imageView);
        }
    }
}
