/*
 * A list row for one post, whose stable id is the post's id, so PostListFragment can match
 * selection to the same post after a reload. The row holds the post and whether it shows a check
 * box; the screen sets selected before the row is bound. Its ViewHolder fills in the author name,
 * the text, the check box and the first picture on bind, and stops the picture load on unbind.
 */
package unnamed;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import dk.torvador.app.R;

import java.util.List;

/**
 * A post in a list: its first image, author and text. A selectable row shows a check box that
 * follows selected.
 */
public final class PostListItem extends StableIdItem {

    private final Post post;
    private final boolean selectable;
    public boolean selected;

    public PostListItem(Post post, boolean selectable) {
        // The post id becomes the row identifier that selection and position lookups go by.
        super(post.getId());
        this.post = post;
        this.selectable = selectable;
    }

    public Post getPost() {
        return post;
    }

    @Override
    public boolean equals(Object o) {
        return this == o;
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
    public int getItemType() {
        return R.id.item_post_list_type;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_post_list;
    }

    public static class ViewHolder extends BoundViewHolder {

        @BindView(R.id.constraintLayout)
        ConstraintLayout constraintLayout;

        @BindView(R.id.imageView)
        ImageView imageView;

        @BindView(R.id.nameTextView)
        TextView nameTextView;

        @BindView(R.id.textTextView)
        TextView textTextView;

        @BindView(R.id.checkBox)
        CheckBox checkBox;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(AdapterItem adapterItem, List payloads) {
            PostListItem item = (PostListItem) adapterItem;
            Post post = item.post;
            // A post without a user shows an empty name.
            nameTextView.setText(post.getUser() != null ? post.getUser().getName() : null);
            textTextView.setText(post.getText());
            // GONE takes the check box out of the layout, so a row that is not selectable leaves
            // no room for it.
            checkBox.setVisibility(item.selectable ? View.VISIBLE : View.GONE);
            // The check box only shows selected as it was at bind time; a later change needs a
            // rebind to appear.
            checkBox.setChecked(item.selected);
            // The same drawable is shown while the picture loads and when loading fails.
            Glide.with(imageView)
                    .load(post.getFirstContentPreviewUrl())
                    .apply(RequestOptions.centerCropTransform()
                            .placeholder(R.drawable.ic_add_image_placeholder_128)
                            .error(R.drawable.ic_add_image_placeholder_128))
                    .into(imageView);
        }

        @Override
        public void unbind(AdapterItem item) {
            // Clearing the request stops a load that is still running, so a recycled view does not
            // later receive this post's picture.
            Glide.with(imageView).clear(imageView);
        }
    }
}
