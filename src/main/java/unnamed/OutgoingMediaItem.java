/*
 * Builds the chat row for one of the user's own photos, either from a stored ChatMessage or from
 * an outbox entry not yet sent, and shows it with a DeliveryHelper for its delivery state.
 */
package unnamed;

import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import dk.torvador.app.R;
import dk.torvador.app.ui.chat.adapters.messages.ImageMessageItem;
import dk.torvador.app.ui.chat.adapters.messages.helpers.DeliveryHelper;

import java.util.Date;

/** An own photo: a sent one, or one still waiting in the outbox (by its outbox id). */
public class OutgoingMediaItem extends ImageMessageItem {

    public OutgoingMediaItem(long key, ChatMessage message, boolean authorChanges, DeliveryState state) {
        // The thumbnail comes from IncomingMediaItem.thumbnailOf and the full content from the
        // message's media URL.
        super(key, message.getCreatedAt(), message.getAuthorId(), message.getSid(), message.getLocalUuid(),
                null, null, authorChanges, false, state,
                Uri.parse(IncomingMediaItem.thumbnailOf(message)), Uri.parse(message.getMediaUrl()));
    }

    public OutgoingMediaItem(long key, String id, Date createdAt, Uri thumbnail, Uri content, DeliveryState state) {
        // An outbox entry has no author (-1) and no sid; its outbox id takes the local uuid slot,
        // and authorChanges is false.
        super(key, createdAt, -1, null, id, null, null, false, false, state, thumbnail, content);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View itemView) {
        return new ImageMessageItem.ViewHolder(itemView).withHelper(new DeliveryHelper(itemView));
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_message_outgoing_media;
    }
}
