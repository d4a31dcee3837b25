/*
 * Copies the user id, name and avatar of one like from an IssueComment and binds them into the
 * item_like layout as a name and a circular avatar. equals adds these fields to the base item's
 * check, and hashCode extends the base hash in the same way.
 */
package dk.torvador.app.ui.post.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import dk.torvador.app.R;

import java.util.List;

import unnamed.BaseIdentifiableItem;
import unnamed.BaseViewHolder;
import unnamed.IssueComment;
import unnamed.ListItem;

/**
 * Row of one user who liked a post.
 */
public final class LikeItem extends BaseIdentifiableItem {

    /**
     * Public so callers can read the liker's id. The name and avatar are package-private and read
     * only by the holder.
     */
    public final long userId;
    final String userName;
    final String userAvatar;

    public LikeItem(IssueComment like) {
        super(like.getId());
        userId = like.userId;
        userName = like.userName;
        userAvatar = like.userAvatar;
    }

    @Override
    public boolean equals(Object o) {
        // The cast runs only once the base equals has passed. Each field is then compared
        // null-safely, so a null name or avatar equals only another null.
        if (!super.equals(o)) return false;
        LikeItem that = (LikeItem) o;
        return userId == that.userId
                && (userName != null ? userName.equals(that.userName) : that.userName == null)
                && (userAvatar != null ? userAvatar.equals(that.userAvatar) : that.userAvatar == null);
    }

    @Override
    public int hashCode() {
        // Leaves out userAvatar. Equal rows still share every hashed field, so the hash stays
        // consistent with equals, and rows that differ only by avatar merely collide.
        int result = super.hashCode();
        result = 31 * result + Long.hashCode(userId);
        result = 31 * result + (userName != null ? userName.hashCode() : 0);
        return result;
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public int getType() {
        return R.id.item_like_type;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_like;
    }

    public static class ViewHolder extends BaseViewHolder {

        @BindView(R.id.avatarImageView)
        ImageView avatarImageView;

        @BindView(R.id.nameTextView)
        TextView nameTextView;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindView(ListItem item, List<Object> payloads) {
            LikeItem like = (LikeItem) item;
            nameTextView.setText(like.userName);
            // One drawable serves as both placeholder and error image, so a slow, failed or null
            // avatar URL all end on the same circle-cropped placeholder.
            Glide.with(avatarImageView)
                    .load(like.userAvatar)
                    .apply(RequestOptions.circleCropTransform()
                            .placeholder(R.drawable.ic_photo_avatar_placeholder_black_24dp)
                            .error(R.drawable.ic_photo_avatar_placeholder_black_24dp))
                    .into(avatarImageView);
        }
    }
}
