/*
 * Wraps a picked media uri as a row of the post editor's list, keeping the uri it was picked as
 * beside the uri it shows. The holder loads the shown uri with Glide and exposes the inherited
 * menu and retry images as the remove and retry buttons.
 */
package unnamed;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import dk.torvador.app.R;
import dk.torvador.app.ui.post.adapter.BaseContentItem;

/**
 * A picked photo or video of a post being written, with its upload progress; it can be removed,
 * and retried after a failed upload. Identified by its media uri.
 */
public class MediaContentItem extends BaseContentItem<MediaContentItem, MediaContentItem.ViewHolder> {

    public final Uri originalUri;
    /**
     * Not final, unlike originalUri, but the id handed to super is the hash of the uri given at
     * construction and does not follow later changes.
     */
    public Uri mediaUri;

    public MediaContentItem(Uri originalUri, Uri mediaUri) {
        super(mediaUri.hashCode());
        this.originalUri = originalUri;
        this.mediaUri = mediaUri;
    }

    @Override
    public boolean equals(Object o) {
        // Two rows match only when the inherited comparison holds and their current media uris are
        // also equal.
        return super.equals(o) && mediaUri.equals(((MediaContentItem) o).mediaUri);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + mediaUri.hashCode();
    }

    @Override
    public int getType() {
        return R.id.item_media_content_type;
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(View view) {
        return new ViewHolder(view);
    }

    public static class ViewHolder extends BaseContentItem.ViewHolder<MediaContentItem> {

        public ViewHolder(View itemView) {
            super(itemView);
        }

        public ImageView getRemoveButton() {
            return getMenuImageView();
        }

        public ImageView getRetryButton() {
            return getRetryImageView();
        }

        @Override
        public void bindView(MediaContentItem item, List<Object> payloads) {
            super.bindView(item, payloads);
            // Loads the current media uri after the inherited binding, so a row whose mediaUri was
            // reassigned shows the new file when it is bound again.
            Glide.with(imageView).load(item.mediaUri).into(imageView);
        }
    }
}
