/*
 * Shows an image already stored on the server as a form tile. The address is both the content and,
 * through its hash, the item id. The holder loads the address with Glide on each bind, and its
 * menu image view serves as the remove button.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import dk.torvador.app.R;
import dk.torvador.app.ui.post.adapter.BaseContentItem;

import java.util.List;

/**
 * A form tile of an image already stored on the server, given by its address; removable.
 */
public final class TextContentItem extends BaseContentItem<TextContentItem, TextContentItem.ViewHolder> {

    public final String url;

    public TextContentItem(String url) {
        // Tiles of the same address share an id, and different addresses may still collide; a null
        // address throws here.
        super(url.hashCode());
        this.url = url;
    }

    @Override
    public int getType() {
        return R.id.item_text_content_type;
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(View view) {
        return new ViewHolder(view);
    }

    public static class ViewHolder extends BaseContentItem.ViewHolder<TextContentItem> {

        public ViewHolder(View itemView) {
            super(itemView);
        }

        public ImageView removeButton() {
            return getMenuImageView();
        }

        @Override
        public void bindView(TextContentItem item, List<Object> payloads) {
            super.bindView(item, payloads);
            // Glide cancels any earlier request on the same view, so a recycled holder does not
            // show the old tile's image.
            Glide.with(imageView).load(item.url).into(imageView);
        }
    }
}
