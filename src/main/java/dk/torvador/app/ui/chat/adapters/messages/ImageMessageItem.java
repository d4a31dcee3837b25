/*
 * Wraps a photo message's two image URIs around the base message fields, and its view holder loads
 * only the thumbnail into the row through Glide. Equality checks the base fields and then both
 * URIs. The hash is left to the base class, so any two items equal here also share a hash,
 * provided the base pair is consistent.
 */
package dk.torvador.app.ui.chat.adapters.messages;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import dk.torvador.app.R;

import java.util.Date;
import java.util.Objects;

import unnamed.DeliveryState;

/** A photo message row; content is the full image, thumbnail the one shown. */
public abstract class ImageMessageItem extends BaseMessageItem {
    public final Uri content;
    public final Uri thumbnail;

    /**
     * In the parameters, thumbnail comes before content, the reverse of the field order. Both are
     * Uri, so swapped arguments at a call site still compile.
     */
    protected ImageMessageItem(long key, Date date, long userId, String messageSid, String messageUuid,
                               String authorName, String authorAvatar, boolean showAvatar, boolean showAuthor,
                               DeliveryState state, Uri thumbnail, Uri content) {
        super(key, date, userId, messageSid, messageUuid, authorName, authorAvatar, showAvatar, showAuthor, state);
        this.thumbnail = thumbnail;
        this.content = content;
    }

    @Override
    public boolean equals(Object o) {
        // The cast below is reached only after the base check passes, so it relies on super.equals
        // rejecting objects of other types.
        if (!super.equals(o)) return false;
        ImageMessageItem that = (ImageMessageItem) o;
        return Objects.equals(content, that.content) && Objects.equals(thumbnail, that.thumbnail);
    }

    @Override
    public int hashCode() {
        // The URIs are left out of the hash, which is allowed because equal items already agree on
        // the base fields that the base hash covers.
        return super.hashCode();
    }

    public static class ViewHolder extends BaseMessageItem.ViewHolder<ImageMessageItem> {
        public final ImageView imageView;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
        }

        @Override
        protected void bindMessage(ImageMessageItem message) {
            // content is never read here. The divider colour fills the view until the load
            // finishes, and centerCrop fills the view's bounds and trims any overflow.
            Glide.with(imageView).load(message.thumbnail).placeholder(R.color.chat_divider).centerCrop().into(imageView);
        }
    }
}
