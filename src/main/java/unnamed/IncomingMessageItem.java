/*
 * Builds the text chat row for a message from another member, taking its fields and body from the
 * ChatMessage. It reuses the text view holder with an avatar helper and its own incoming layout.
 */
package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import dk.torvador.app.R;
import dk.torvador.app.ui.chat.adapters.messages.TextMessageItem;
import dk.torvador.app.ui.chat.adapters.messages.helpers.AvatarHelper;

/** A text from another member; the author shows when it changes, by name only in groups. */
public class IncomingMessageItem extends TextMessageItem {

    public IncomingMessageItem(long key, ChatMessage message, boolean authorChanges, boolean isGroup) {
        // Example: authorChanges true in a direct chat passes true then false; in a group it
        // passes true twice; an unchanged author passes false twice.
        super(key, message.getCreatedAt(), message.getAuthorId(), message.getSid(), message.getLocalUuid(),
                message.getMemberName(), message.getMemberAvatar(), authorChanges, authorChanges && isGroup,
                null, message.getBody());
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View itemView) {
        return new TextMessageItem.ViewHolder(itemView).withHelper(new AvatarHelper(itemView));
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_message_incoming;
    }
}
