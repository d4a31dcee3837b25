/*
 * Adds the message text to the base message fields and shows it in the row's body text view.
 * Equality adds the text to the base comparison, and the hash stays the base one.
 */
package dk.torvador.app.ui.chat.adapters.messages;

import android.view.View;
import android.widget.TextView;

import dk.torvador.app.R;

import java.util.Date;
import java.util.Objects;

import unnamed.DeliveryState;

/** A text message row. */
public abstract class TextMessageItem extends BaseMessageItem {
    public final String content;

    protected TextMessageItem(long key, Date date, long userId, String messageSid, String messageUuid,
                              String authorName, String authorAvatar, boolean showAvatar, boolean showAuthor,
                              DeliveryState state, String content) {
        super(key, date, userId, messageSid, messageUuid, authorName, authorAvatar, showAvatar, showAuthor, state);
        this.content = content;
    }

    @Override
    public boolean equals(Object o) {
        // The cast runs only when super.equals has already passed, so it relies on the base check
        // rejecting other types.
        return super.equals(o) && Objects.equals(content, ((TextMessageItem) o).content);
    }

    @Override
    public int hashCode() {
        // The text is left out of the hash; items equal here already agree on the base fields.
        return super.hashCode();
    }

    public static class ViewHolder extends BaseMessageItem.ViewHolder<TextMessageItem> {
        final TextView bodyTextView;

        public ViewHolder(View itemView) {
            super(itemView);
            bodyTextView = itemView.findViewById(R.id.bodyTextView);
        }

        @Override
        protected void bindMessage(TextMessageItem message) {
            // The text is set unchanged on every bind, because holders are reused and must
            // overwrite the previous row's text. A null content gives an empty body.
            bodyTextView.setText(message.content);
        }
    }
}
