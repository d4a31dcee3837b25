/*
 * Builds the image chat row for a message from another member. The constructor takes time, author,
 * ids, name and avatar from the ChatMessage and passes thumbnail and full media URIs. The view
 * holder is the shared image holder with an avatar helper attached.
 */
package unnamed;

import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import dk.torvador.app.R;
import dk.torvador.app.ui.chat.adapters.messages.ImageMessageItem;
import dk.torvador.app.ui.chat.adapters.messages.helpers.AvatarHelper;

/** A photo from another member. */
public class IncomingMediaItem extends ImageMessageItem {

    public IncomingMediaItem(long key, ChatMessage message, boolean authorChanges, boolean isGroup) {
        // The argument after authorChanges is true only for a changed author in a group; for
        // example, authorChanges true with isGroup false passes false.
        super(key, message.getCreatedAt(), message.getAuthorId(), message.getSid(), message.getLocalUuid(),
                message.getMemberName(), message.getMemberAvatar(), authorChanges, authorChanges && isGroup,
                null, Uri.parse(thumbnailOf(message)), Uri.parse(message.getMediaUrl()));
    }

    /**
     * Uses the full media URL whenever the thumbnail URL is null, so the preview then loads the
     * full image.
     */
    static String thumbnailOf(ChatMessage message) {
        return message.getMediaThumbnailUrl() != null ? message.getMediaThumbnailUrl() : message.getMediaUrl();
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View itemView) {
        return new ImageMessageItem.ViewHolder(itemView).withHelper(new AvatarHelper(itemView));
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_message_incoming_media;
    }
}
