/*
 * Shows a post's preview image in a square card, using the post id as the item's stable id. The
 * holder loads the preview through Glide and asks the item for an optional label. It clears the
 * load on unbind. Subclasses add a label by overriding getLabel; the base shows none.
 */
package dk.torvador.app.ui.common.adapters;

import android.net.Uri;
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
 * A square preview of a post's first image.
 */
public class ImageCardItem extends StableIdItem {

    /**
     * May be null; the holder then shows the placeholder drawable set as the error image.
     */
    final Uri preview;

    public ImageCardItem(long postId, Uri preview) {
        super(postId);
        this.preview = preview;
    }

    public final long getPostId() {
        // The stable id passed to super is the post id, so this only reads it back.
        return getId();
    }

    /**
     * The label shown over the image; null for none.
     */
    protected String getLabel(View view) {
        // Returning null hides the label view. Subclasses override this to put text over the
        // image.
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) return false;
        ImageCardItem that = (ImageCardItem) o;
        // Only the id and the preview are compared. The label is computed at bind time and is not
        // part of equality.
        return preview != null ? preview.equals(that.preview) : that.preview == null;
    }

    @Override
    public int hashCode() {
        // The preview is left out of the hash; equal cards already share an id.
        return super.hashCode();
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }

    @Override
    public int getItemType() {
        return R.id.item_image_card_type;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_image_card;
    }

    public static class ViewHolder extends BoundViewHolder {

        @BindView(R.id.imageView)
        ImageView imageView;

        @BindView(R.id.labelTextView)
        TextView labelTextView;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(AdapterItem adapterItem, List payloads) {
            ImageCardItem item = (ImageCardItem) adapterItem;
            // centerCrop fills the square. The same drawable serves while loading and on failure,
            // so a bad URI still shows a placeholder.
            Glide.with(imageView)
                    .load(item.preview)
                    .apply(RequestOptions.centerCropTransform()
                            .placeholder(R.drawable.ic_add_image_placeholder_128)
                            .error(R.drawable.ic_add_image_placeholder_128))
                    .into(imageView);
            // The label is asked for with the row's view, so an override can use that view's
            // context, for example to load string resources.
            String label = item.getLabel(itemView);
            labelTextView.setText(label);
            // Only null hides the label. An empty string keeps the view visible but blank.
            labelTextView.setVisibility(label != null ? View.VISIBLE : View.GONE);
        }

        @Override
        public void unbind(AdapterItem item) {
            // Clearing cancels a pending load when the row is recycled, so a late image does not
            // appear in a holder that is now showing another card.
            Glide.with(imageView).clear(imageView);
        }
    }
}
