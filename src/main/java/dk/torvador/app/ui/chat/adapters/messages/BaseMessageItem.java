/*
 * Data shared by every message row, and a view holder that binds what all rows have, the time,
 * then hands the item to each registered helper and finally to bindMessage for subclasses. Helpers
 * are kept one per class, in the order they were first added. A row is outgoing when its state is
 * set and incoming when it is null; only outgoing rows count as deletable.
 */
package dk.torvador.app.ui.chat.adapters.messages;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import dk.torvador.app.R;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import unnamed.AdapterItem;
import unnamed.BaseViewHolder;
import unnamed.DeliveryState;
import unnamed.MessageItem;

/**
 * A message row. Incoming rows show the author (avatar when the author changes, name too in
 * groups); outgoing rows show how far the message got and can be deleted.
 */
public abstract class BaseMessageItem extends MessageItem {
    public final long userId;
    public final String messageSid;
    public final String messageUuid;
    public final String authorName;
    public final String authorAvatar;
    /**
     * Both flags are fixed by whoever builds the item; the row only shows what they say.
     */
    public final boolean showAvatar;
    public final boolean showAuthor;
    /** Null for incoming messages. */
    public final DeliveryState state;

    protected BaseMessageItem(long key, Date date, long userId, String messageSid, String messageUuid,
                              String authorName, String authorAvatar, boolean showAvatar, boolean showAuthor,
                              DeliveryState state) {
        super(key, date);
        this.userId = userId;
        this.messageSid = messageSid;
        this.messageUuid = messageUuid;
        this.authorName = authorName;
        this.authorAvatar = authorAvatar;
        this.showAvatar = showAvatar;
        this.showAuthor = showAuthor;
        this.state = state;
    }

    /** Own messages can be deleted. */
    public boolean isDeletable() {
        return state != null;
    }

    @Override
    protected int rank() {
        return 1;
    }

    @Override
    public boolean equals(Object o) {
        // messageUuid is not compared, so two items that differ only in it are equal. key and date
        // are left to super.
        if (!super.equals(o)) return false;
        BaseMessageItem that = (BaseMessageItem) o;
        return userId == that.userId && showAvatar == that.showAvatar && showAuthor == that.showAuthor
                && Objects.equals(messageSid, that.messageSid) && Objects.equals(authorName, that.authorName)
                && Objects.equals(authorAvatar, that.authorAvatar) && state == that.state;
    }

    @Override
    public int hashCode() {
        // Kept as super's hash, which stays consistent because equals only adds conditions on top
        // of super's.
        return super.hashCode();
    }

    /** Binds the message's frame and time, then each helper. */
    public static class ViewHolder<T extends BaseMessageItem> extends BaseViewHolder {
        public final ConstraintLayout messageContainerConstraintLayout;
        final TextView timeTextView;
        /** Parts of the row that not every kind of message has, by their class. */
        public final Map<Class<?>, Object> helpers = new LinkedHashMap<>();

        public ViewHolder(View itemView) {
            super(itemView);
            messageContainerConstraintLayout = itemView.findViewById(R.id.messageContainerConstraintLayout);
            timeTextView = itemView.findViewById(R.id.timeTextView);
        }

        public ViewHolder<T> withHelper(Helper helper) {
            // Keyed by the helper's class: adding a second helper of the same class replaces the
            // first, and LinkedHashMap keeps the first one's place in the order.
            helpers.put(helper.getClass(), helper);
            return this;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void bindItem(AdapterItem item, List payloads) {
            T message = (T) item;
            // Formatted with the device's 12- or 24-hour setting.
            timeTextView.setText(android.text.format.DateFormat.getTimeFormat(context).format(message.date));
            // Helpers run in the order they were added, all before bindMessage, so a subclass can
            // still change what a helper set.
            for (Object helper : helpers.values()) ((Helper) helper).bind(message);
            bindMessage(message);
        }

        /**
         * Does nothing by default; subclasses bind their own content here.
         */
        protected void bindMessage(T message) {
        }
    }

    /** One part of a message row. */
    public interface Helper {
        void bind(BaseMessageItem message);
    }
}
