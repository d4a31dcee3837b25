/*
 * Builds the chat row for one of the user's own texts, either from a stored ChatMessage or from an
 * outbox entry not yet sent, with a DeliveryHelper showing its delivery state.
 */
package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import dk.torvador.app.R;
import dk.torvador.app.ui.chat.adapters.messages.TextMessageItem;
import dk.torvador.app.ui.chat.adapters.messages.helpers.DeliveryHelper;

import java.util.Date;

/** An own text: a sent message, or one still waiting in the outbox (by its outbox id). */
public class OutgoingMessageItem extends TextMessageItem {

    public OutgoingMessageItem(long key, ChatMessage message, boolean authorChanges, DeliveryState state) {
        super(key, message.getCreatedAt(), message.getAuthorId(), message.getSid(), message.getLocalUuid(),
                null, null, authorChanges, false, state, message.getBody());
    }

    public OutgoingMessageItem(long key, String id, Date createdAt, String body, DeliveryState state) {
        // An outbox entry has no author (-1) and no sid; its outbox id takes the local uuid slot,
        // and authorChanges is false.
        super(key, createdAt, -1, null, id, null, null, false, false, state, body);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View itemView) {
        return new TextMessageItem.ViewHolder(itemView).withHelper(new DeliveryHelper(itemView));
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_message_outgoing;
    }
}
