/*
 * Data-free list item that shows the fixed "add content" tile in the post creation list. Its
 * holder binds nothing, so everything it shows comes from its layout, and taps are handled by
 * whatever listens for clicks on the list.
 */
package dk.torvador.app.ui.post.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import dk.torvador.app.R;

import java.util.List;

import unnamed.AbstractListItem;
import unnamed.BaseViewHolder;
import unnamed.ListItem;

public final class CreatePostAddContentItem extends AbstractListItem {
    public CreatePostAddContentItem() {
        // Initialised with no fields, so every instance looks and compares the same apart from
        // whatever initItem sets.
        initItem();
    }

    @Override
    public final RecyclerView.ViewHolder getViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public final int getType() {
        // Has its own type id, so the adapter gives it its own layout and never reuses another
        // item's holder.
        return R.id.item_create_post_add_content_type;
    }

    @Override
    public final int getLayoutRes() {
        return R.layout.item_create_post_add_content;
    }

    public static class ViewHolder extends BaseViewHolder {

        @BindView(R.id.constraintLayout)
        public ConstraintLayout constraintLayout;
        @BindView(R.id.imageView)
        ImageView imageView;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Nothing to bind, because the tile's image and layout are fixed.
         */
        @Override
        public final void bindView(ListItem item, List<Object> payloads) {

        }

        @Override
        public final void unbindView(ListItem item) {

        }
    }
}
