/*
 * Shows one image in a content list in one of two modes, chosen by constructor: a form tile built
 * from a local uri, or a viewer page built from a url with a callback. The holder tells the two
 * apart by the callback: only viewer pages get a full-screen layout, fit-centre scaling and a tap
 * that toggles the viewer's bars for that post and index. Both modes load through Glide, from the
 * uri when set and otherwise from the url.
 */
package unnamed;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import dk.torvador.app.R;
import dk.torvador.app.ui.post.adapter.BaseContentItem;

/**
 * An image: either a tile of a form (a picked image, removable), or a full-screen page of the
 * media viewer (an image of a post; a tap toggles the viewer's bars).
 */
public class ImageContentItem extends BaseContentItem<ImageContentItem, ImageContentItem.ViewHolder> implements ContentItem {

    public final Uri imageUri;
    final String url;
    final long issueId;
    final int index;
    final ContentItemCallback callback;

    public ImageContentItem(Uri originalUri, Uri imageUri) {
        // The stable id is the uri's hash, so two tiles of the same uri share an id.
        super(imageUri.hashCode());
        this.imageUri = imageUri;
        this.url = null;
        this.issueId = 0L;
        this.index = 0;
        this.callback = null;
    }

    public ImageContentItem(String url, long issueId, int index, ContentItemCallback callback) {
        // Pages of a post are told apart by their index, which serves as the id.
        super(index);
        this.imageUri = null;
        this.url = url;
        this.issueId = issueId;
        this.index = index;
        this.callback = callback;
        // A viewer page counts as complete and offers no editing, unlike a picked tile.
        this.isComplete = true;
        this.editable = false;
    }

    @Override
    public int getType() {
        return R.id.item_image_content_type;
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(View view) {
        return new ViewHolder(view);
    }

    public static class ViewHolder extends BaseContentItem.ViewHolder<ImageContentItem> {

        public ViewHolder(View itemView) {
            super(itemView);
        }

        public ImageView removeButton() {
            return getMenuImageView();
        }

        public ImageView contentView() {
            return imageView;
        }

        @Override
        public void bindView(ImageContentItem item, List<Object> payloads) {
            super.bindView(item, payloads);
            if (item.callback != null) {
                // A page of the viewer fills the screen and shows the whole image.
                ViewGroup.LayoutParams params = itemView.getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                itemView.setLayoutParams(params);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // The listener captures this item; binding the holder again replaces it.
                imageView.setOnClickListener(v -> item.callback.toggleFullscreen(item.issueId, item.index));
            }
            Glide.with(imageView)
                    .load(item.imageUri != null ? item.imageUri : item.url)
                    .into(imageView);
        }
    }
}
